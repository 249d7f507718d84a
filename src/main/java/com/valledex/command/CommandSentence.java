package com.valledex.command;

import android.util.Log;

import com.valledex.util.DataConverter;

/**
 * <p>
 * Description: 北斗命令语句
 * </p>
 */
public class CommandSentence {

    /**
     * Shared singleton. The constructor is private, so getInstance is the only way to obtain it.
     */
    private static CommandSentence instance;

    /**
     * 单例获取
     *
     * @return CommandSentence 实例
     */
    public static CommandSentence getInstance() {
        if (instance == null) {
            instance = new CommandSentence();
        }
        return instance;
    }

    /**
     * 单例构造器
     */
    private CommandSentence() {

    }

    /**
     * 差分定位数据
     *
     * @param clientNo    用户机索引号
     * @param isAuto      是否自动返回,1表示自动返回
     * @param interval    文件
     * @param isSmoothing 是否平滑
     * @return 命令语句
     */
    public String buildDwa(String clientNo, String isAuto, String interval,
                           String isSmoothing) {
        // The trailing four zeros and "000" are fixed fields sent with every request. Only the
        // first four fields vary.
        String temp = "CCDWA," + clientNo + "," + isAuto + "," + interval + ","
                + isSmoothing + ",0.0,0.0,0.0,0.0,000";
        // 转换成hex
        String tempToHex = DataConverter.textToHex(temp);
        // 校验
        String source = DataConverter.xorChecksum(tempToHex);
        // 组装
        // 换行最后转成hex
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 发送通报
     *
     * @param clientNo 用户机索引号
     * @param cardId   卡id
     * @param message  消息
     * @return 命令语句
     */
    public String buildTxa(String clientNo, String cardId, String message) {
        // The second field is always "1", and the cardId argument fills the third.
        String temp = "CCTXA," + clientNo + "," + "1" + "," + cardId
                + "," + message;
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 终端模式设置
     *
     * @param mode 0:精简模式，1:定位定时发送模式
     * @param fre  频度，单位：s
     * @return 命令语句
     */
    public String buildMds(String mode, String fre) {
        String temp = "CCMDS," + mode + "," + fre;
        // The trailing comma is inside the checksum. Because of that, it must also appear in the
        // sent text before "*", which line 704 adds separately.
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp + ","));
        return DataConverter.textToHex("$" + temp + "," + "*" + source)
                + "0D0A";
    }

    /**
     * 获取握手命令
     *
     * @return 命令语句
     */
    public String getHandshake() {
        // Fixed sentences like this already include their checksum and "0D0A", so they are
        // returned without being rebuilt.
        String handShakeCommand = "2443434D44512C2A37340D0A";
        DataConverter.hexToBytes(handShakeCommand);
        return handShakeCommand;
    }

    /**
     * 通信参数设置
     *
     * @param bitrate 波特率
     * @param dbits   数据位
     * @param parity  校验位
     * @param sbits   停止位：1、1.5、2
     * @return 命令语句
     */
    public String buildPrs(String bitrate, String dbits, String parity,
                           String sbits) {
        // Most sentences end with a comma before "*", and the checksum must include it. Removing
        // it from temp would change both the text and the checksum.
        String temp = "CCPRS" + "," + bitrate + "," + dbits + "," + parity
                + "," + sbits + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        String command = DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";

        DataConverter.hexToBytes(command);
        return command;
    }

    /**
     * 终端参数查询
     *
     * @return 命令语句
     */
    public String getPrqCommand() {
        String handShakeCommand = "2443435052512C2A37460D0A";
        DataConverter.hexToBytes(handShakeCommand);
        return handShakeCommand;
    }

    /**
     * 软件版本查询
     *
     * @return 命令语句
     */
    public String getVrqCommand() {
        String handShakeCommand = "2443435652512C2A37390D0A";
        DataConverter.hexToBytes(handShakeCommand);
        return handShakeCommand;
    }

    /**
     * 时间设置
     *
     * @param btString 2位年份(00~99)，月份(1~12)，日期(1~31)，小时(0~23)，分钟(0~59)，秒(0~59)
     * @return 命令语句
     */
    public String buildBti(String btString) {
        String temp = "CCBTI" + "," + btString + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 中国军号设置
     *
     * @param zgString 中国军号
     * @return 命令语句
     */
    public String buildZgj(String zgString) {
        String temp = "CCZGJ,"  + zgString + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 收号模式设置
     *
     * @param posPos  位置报文模式,0：按频度发送,1：按分钟发送,2：按小时发送
     * @param serPos  服务应答模式,0：缺省,1：按频度发送,2：按分钟发送,3：按小时发送,4：立即发送,5：主动查询,6：跟位置报文同步,7：按日发送
     * @param mssPos  短报文模式,0：缺省,1：按频度发送,2：按分钟发送,3：按小时发送,4：立即发送,5：主动查询,6：跟位置报文同步,7：按日发送
     * @param timeGrn 时码模式,0：按频度发送,1：按分钟发送,3：按小时发送,6：跟位置报文同步
     * @return 命令语句
     */
    public String buildShm(String posPos, String serPos, String mssPos,
                           String timeGrn) {
        String temp = "CCSHM" + "," + posPos + "," + serPos + "," + mssPos
                + "," + timeGrn + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 位置更新报告设置
     *
     * @param qjString 0：系统缺省方式位置更新,1～10分钟：定时位置更新
     * @return 命令语句
     */
    public String buildQjy(String qjString) {
        String temp = "CCQJY" + "," + qjString + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 本振设置
     *
     * @param in    采用模式
     * @param rfGAI rf增益
     * @param ifGAI if增益
     * @return 命令语句
     */
    public String buildBtc(String in, String rfGAI, String ifGAI) {
        String temp = "CCBTC" + "," + in + "," + rfGAI + "," + ifGAI + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 设置系统报文信道
     *
     * @param xjNo 序计号：新用户机号
     * @return 命令语句
     */
    public String buildMsq(String xjNo) {
        String temp = "CCMSQ" + "," + xjNo + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 设置系统报文信道
     *
     * @param xjNo 序计号：新用户机号
     * @param xjdj 序计等级：新用户机等级,0~255
     * @return 命令语句
     */
    public String buildMsqPair(String xjNo, String xjdj) {
        String temp = "CCMSQ" + "," + xjNo + "," + xjdj + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 设置系统报文信道
     *
     * @param xjNo  序计号：新用户机号
     * @param xjdj  序计等级：新用户机等级,0~255
     * @param isMsq 序计等级：不接收报文,0：缺省,1:不接收,0～100报文,277~511报文
     * @return 命令语句
     */
    public String buildMsqTriple(String xjNo, String xjdj, String isMsq) {
        String temp = "CCMSQ" + "," + xjNo + "," + xjdj + "," + isMsq + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 频点设置
     *
     * @param isAuto 0表示单频点，1表示3个频点频繁。
     * @param main   主频点
     * @param sub    副频点1
     * @param sub2   副频点2
     * @return 命令语句
     */
    public String buildZzm(String isAuto, String main, String sub, String sub2) {
        String temp = "CCZZM" + "," + isAuto + "," + main + "," + sub + ","
                + sub2 + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 定点设置
     *
     * @param ff
     * @return 命令语句
     */
    public String buildFto(String ff) {
        String temp = "CCFTO" + "," + ff + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 自动抑制和抑制解除
     *
     * @param mode 0：立即抑制  5：主动查询
     * @return 命令语句
     */
    public String buildZdc(String mode) {
        String temp = "CCZDC" + "," + mode + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        String temp2 = DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
        Log.i("InfoMessage", "commadn" + temp2);
        return temp2;
    }

    /**
     * 密码输入
     *
     * @param init_psw 初始密码：不固定形式：两个字母+6个数字,当前密码：与初始密码保持一致
     * @param dwpsw    单位密码：6字节
     * @return 命令语句
     */
    public String buildPwd(String init_psw, String dwpsw) {
        String temp = "CCPWD" + "," + init_psw + "," + dwpsw + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        String temp2 = DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
        return temp2;
    }

    /**
     * 一次密钥设置
     *
     * @param key 密碳值：8字节
     * @return 命令语句
     */
    public String buildFns(String key) {
        String temp = "CCFNS" + "," + key + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 内部加密算法调用
     *
     * @return 命令语句
     */
    public String buildFnc() {
        String temp = "CCFNC" + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 公钥更新设置
     *
     * @param md_id 主控模块号
     * @param did   用户机索引号
     * @param xwj
     * @return 命令语句
     */
    public String buildOks(String md_id, String did, String xwj) {
        String temp = "CCOKS" + "," + md_id + "," + did + "," + xwj + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 公钥更新要求
     *
     * @param md_id 主空模块号
     * @return 命令语句
     */
    public String buildQzz(String md_id) {
        String temp = "CCQZZ" + "," + md_id + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 系统终端自检命令
     *
     * @return 命令语句
     */
    public String buildMsc() {
        String temp = "CCMSC" + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 仪器配置自动检查设置命令
     *
     * @param mode   0：自动检测禁止 1：自动检测允许
     * @param period 自动检测周期
     * @return 命令语句
     */
    public String buildIca(String mode, String period) {
        // Any mode other than 1 forces the period to "0", because the period only applies when
        // auto-check is allowed. parseInt throws NumberFormatException when mode is null or not
        // numeric.
        if ((Integer.parseInt(mode)) != 1) {
            period = "0";
        }
        // Unlike most sentences, this one has no trailing comma before "*".
        String temp = "CCICA"  + "," + mode + "," + period;
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 双系统设置，指定主用机抑制逻辑（DSGC）
     *
     * @param type      主备用机状态
     * @param sendFre   允许发送的频度(单位0.1s)
     * @param posP      信号精度（单位0.1s）
     * @param locationP 定位精度（单位 米）
     * @param posHeight 定位高度（单位 百米）
     * @param speed     定位速度（单位 节）
     * @return 命令语句
     */
    public String buildRns(String type, String sendFre,
                           String posP, String locationP, String posHeight, String speed) {
        String temp = "CCRNS" + "," + type + "," + sendFre
                + "," + posP + "," + locationP + "," + posHeight + "," + speed
                + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * DSGF抑制解除信令上报
     *
     * @return 命令语句
     */
    public String getRnsAck() {
        String handShakeCommand = "244343524E512C2A36310D0A";
        DataConverter.hexToBytes(handShakeCommand);
        return handShakeCommand;
    }

    /**
     * DSGR抑制解除信令结果返回
     *
     * @param data 控制信宇：---为保留位
     * @return 命令语句
     */
    public String buildRnr(String data) {
        String temp = "CCRNR" + "," + data + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * USB连接状态查询
     *
     * @return 命令语句
     */
    public String getUsboCommand() {
        // Sent as a fixed hex string with no "$", checksum or CR LF framing.
        String handShakeCommand = "245553424F000C0000000122";
        return handShakeCommand;
    }

    /**
     * 为给定语句体加上起始符、校验和结束符
     *
     * @param command 命令
     * @return 命令语句
     */
    public String buildRaw(String command) {
        // The caller supplies the address and all fields without "$", "*" or a line ending, since
        // these are added here. Any trailing comma must already be in the command.
        String temp = command;
        String source = DataConverter.xorChecksum(DataConverter.textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 密钥清除命令
     *
     * @return 命令语句
     */
    public String getDeletePswCommand() {
        // A plain hex command ending in "0D0A", with no "$" prefix or checksum.
        String command = "44656C6574655053570D0A";
        return command;
    }

    /**
     * 读取密钥命令
     *
     * @return 命令语句
     */
    public String getRspwdCommand() {
        String handShakeCommand = "52535057440D0A";
        return handShakeCommand;
    }

    /**
     * 70C设置
     *
     * @param sfxj 0表示是一块fpga 1表示两块fpga
     * @return 命令语句
     */
    public String buildFms(String sfxj) {

        String temp = "CCFMS" + "," + sfxj + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 设置eb/df是否输出93信息
     *
     * @param enable 是否输出
     * @return 命令语句
     */
    public String buildQok(String enable) {
        String temp = "CCQOK" + "," + enable + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * 信号锁紧状态查询
     *
     * @param mode 查询字段
     * @return 命令语句
     */
    public String buildLct(String mode) {
        String temp = "CCLCT" + "," + mode + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }

    /**
     * JDCT设置
     *
     * @param mode 模式
     * @return 命令语句
     */
    public String buildJdct(String mode) {
        // Uses the "BD" talker prefix instead of "CC". The checksum still covers the full text
        // between "$" and "*".
        String temp = "BDJDCT" + "," + mode + ",";
        String source = DataConverter.xorChecksum(DataConverter
                .textToHex(temp));
        return DataConverter.textToHex("$" + temp + "*" + source)
                + "0D0A";
    }
}
