/*
 * Chat message that exists both as a database row and as an in-memory object passed between
 * screens and the DAO. Direction and type are held as strings but also have enum-typed setters,
 * and getIoType turns the stored text back into an IOType. getMsgType/getMessageType and
 * setMsgType(String)/setMessageType are two names for one field, so a column mapped under either
 * name reaches msgType. Location, blog and receipt fields are plain strings that are never checked
 * for format.
 */
package com.drasalor.tdwt.entity;

import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Enum.MsgType;

/**
 * 聊天消息实体类
 *
 * Stored in the UserMessage table (UserMessageDao); every column is read and written through the
 * getter and setter of the same name, so the enum values are kept as text:
 * ioType holds the IOType name ("IN"/"OUT"), msgType the MsgType name (e.g. "微博"), isRead
 * "true"/"false". The receipt flags isNeedHZ/isNeedReadHZ ("01" = needed) and
 * receiverSend/readSend ("00" = not sent yet) are only read by the DAO queries.
 */
public class UserMessage {
    /**
     * The local row key, 0 until the DAO assigns one; msgId is a separate numeric id.
     */
    private long id;
    private int msgId; //盒子消息id
    private String ioType; //IN 收到 / OUT 发出
    private String msgType; //消息类型，MsgType 的名称
    /**
     * Kept as text, so sorting by it only orders correctly when every value shares one format.
     */
    private String createdTime;
    private String fromNumber; //发送方号码
    private String sendNumber; //目标号码
    private String toWho; //公网目标（手机号、邮箱等）
    private String content;
    private String dataStatusType; //发送状态
    /**
     * Text, not a boolean: setIsRead(boolean) writes "true" or "false", while setIsRead(String)
     * stores whatever it is given.
     */
    private String isRead;
    /**
     * Coordinates and altitude are strings here, unlike the doubles in Position, so moving values
     * between the two needs an explicit conversion.
     */
    private String longitude;
    private String latitude;
    private String altitude;
    private String tmpId; //公网发送时的本地临时id
    private String userBlogName;
    private String userBlogHeadImg;
    private String isNeedHZ; //是否需要回执
    private String receiverSend; //回执是否已发
    private String isNeedReadHZ; //是否需要阅读回执
    private String readSend; //阅读回执是否已发

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    /**
     * null while no direction is set.
     */
    public IOType getIoType() {
        // Converts the stored text on every call, so a value passed to setIoType(String) is only
        // interpreted when it is read back.
        return IOType.getFromString(ioType);
    }

    public void setIoType(IOType ioType) {
        // A null constant stores null; otherwise it stores the constant's toString() text, which
        // getIoType later turns back into an IOType.
        this.ioType = ioType == null ? null : ioType.toString();
    }

    public void setIoType(String ioType) {
        // Takes the text as is, with no check that it names an IOType.
        this.ioType = ioType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        // Stores the text unchecked; it shares its field with setMessageType.
        this.msgType = msgType;
    }

    public void setMsgType(MsgType msgType) {
        // Uses getName(), unlike setIoType which uses toString(), so msgType holds the type's name
        // text; a null constant clears the field.
        this.msgType = msgType == null ? null : msgType.getName();
    }

    /**
     * Same value as getMsgType(): the message type text, which UserMessageDao queries as msgType
     * (e.g. getTargetUserMessagesByMsgType(MsgType.MSG_BLOG.getName())).
     */
    public String getMessageType() {
        return msgType;
    }

    public void setMessageType(String messageType) {
        // Writes the same field as setMsgType(String), so whichever of the two is called last
        // wins.
        this.msgType = messageType;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getFromNumber() {
        return fromNumber;
    }

    public void setFromNumber(String fromNumber) {
        this.fromNumber = fromNumber;
    }

    public String getSendNumber() {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber) {
        this.sendNumber = sendNumber;
    }

    public String getToWho() {
        return toWho;
    }

    public void setToWho(String toWho) {
        this.toWho = toWho;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDataStatusType() {
        return dataStatusType;
    }

    public void setDataStatusType(String dataStatusType) {
        this.dataStatusType = dataStatusType;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setIsRead(boolean isRead) {
        // String.valueOf yields exactly "true" or "false", e.g. setIsRead(false) stores "false".
        this.isRead = String.valueOf(isRead);
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getTmpId() {
        return tmpId;
    }

    public void setTmpId(String tmpId) {
        this.tmpId = tmpId;
    }

    public String getUserBlogName() {
        return userBlogName;
    }

    public void setUserBlogName(String userBlogName) {
        this.userBlogName = userBlogName;
    }

    public String getUserBlogHeadImg() {
        return userBlogHeadImg;
    }

    public void setUserBlogHeadImg(String userBlogHeadImg) {
        this.userBlogHeadImg = userBlogHeadImg;
    }

    public String getIsNeedHZ() {
        return isNeedHZ;
    }

    public void setIsNeedHZ(String isNeedHZ) {
        this.isNeedHZ = isNeedHZ;
    }

    public String getReceiverSend() {
        return receiverSend;
    }

    public void setReceiverSend(String receiverSend) {
        this.receiverSend = receiverSend;
    }

    public String getIsNeedReadHZ() {
        return isNeedReadHZ;
    }

    public void setIsNeedReadHZ(String isNeedReadHZ) {
        this.isNeedReadHZ = isNeedReadHZ;
    }

    public String getReadSend() {
        return readSend;
    }

    public void setReadSend(String readSend) {
        this.readSend = readSend;
    }

    @Override
    public String toString() {
        // Leaves out the coordinates, temp id, blog fields and receipt flags, so logs show only
        // the core message fields.
        return "UserMessage{" +
                "id=" + id +
                ", msgId=" + msgId +
                ", ioType='" + ioType + '\'' +
                ", msgType='" + msgType + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", fromNumber='" + fromNumber + '\'' +
                ", sendNumber='" + sendNumber + '\'' +
                ", toWho='" + toWho + '\'' +
                ", content='" + content + '\'' +
                ", dataStatusType='" + dataStatusType + '\'' +
                ", isRead='" + isRead + '\'' +
                '}';
    }
}
