/*
 * Connects the Beidou box link to the rest of the app. As the listener installed on
 * BeidouConnector, it receives parsed device frames and card events, copies signal, battery,
 * identity and feedback values into MainApp's shared fields, and saves incoming messages and
 * contact summaries through the DAOs. It then passes each event on to every AgentListener in the
 * static agentListeners list. Outgoing requests take the reverse path: a DeviceCommandBuilder or
 * QueryCommandBuilder string goes through sendCommand to the connector. getInstance has to run
 * before any callback can arrive, and onConnectBleSuccess sets the box type that later decides
 * which builder the SOS and tracking commands use.
 */
package com.drasalor.tdwt.valledex;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.valledex.ValleDexState;
import com.valledex.command.DeviceCommandBuilder;
import com.valledex.command.QueryCommandBuilder;
import com.valledex.dto.CardFkxxDto;
import com.valledex.dto.CardGlzkDto;
import com.valledex.dto.CardInfoDto;
import com.valledex.dto.CardLocationDto;
import com.valledex.dto.CardMessageDto;
import com.valledex.dto.CardZdxxDto;
import com.valledex.dto.CardZdxxDto2;
import com.valledex.link.BeidouConnector;
import com.valledex.link.LinkType;
import com.valledex.listener.BeidouListener;
import com.valledex.types.CardTypeConverter;
import com.valledex.types.FeedbackCode;
import com.valledex.util.ParamEncoder;
import com.valledex.util.TimeFormatUtil;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.Enum.DataStatusType;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.util.CardMessageFactory;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.MediaHelper;
import com.drasalor.tdwt.util.PreferenceHelper;
import com.drasalor.tdwt.util.TimeFormat;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BeidouHandler implements BeidouListener {
    private static final String TAG = "BeidouHandler";
    /**
     * Created lazily by getInstance. Being static, it gives the connector and all callers one
     * shared handler, and so one shared lastConten.
     */
    private static BeidouHandler beidouHandler;
    // 观察者集合
    public static List<AgentListener> agentListeners = new ArrayList<AgentListener>();
    /**
     * Content of the last message seen by onBeidouCardMessageReceived. It starts empty, so the
     * first message is never treated as a repeat.
     */
    private String lastConten="";

    /**
     * Inserts or updates the contact row keyed by msg.getFromNumber(), setting the last content
     * and the current time (formatted with a null pattern). The user's own message sets the unread
     * count to 0, and a received one adds 1. For example, an existing count of 2 becomes 3 on an
     * incoming message and 0 on an outgoing one. A new contact starts from a fresh BoxContact's
     * count before that rule is applied.
     */
    public static void cacheFromBoxId(UserMessage msg, boolean isSelf) {
        BoxContact boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(msg.getFromNumber());
        if (boxContact == null) {
            BoxContact contact = new BoxContact();
            contact.setBoxId(msg.getFromNumber());
            contact.setLastTimeContent(msg.getContent());
            contact.setRecentCommunicationTime(TimeFormatUtil.format(Calendar.getInstance(), (String) null));
            if (isSelf) {
                contact.setUnReadNewsNum(0);
            } else {
                // 收到未读消息
                contact.setUnReadNewsNum(contact.getUnReadNewsNum() + 1);
            }
            BoxContactDao.getInstance().saveBoxContact(contact);
        } else {
            boxContact.setLastTimeContent(msg.getContent());
            boxContact.setRecentCommunicationTime(TimeFormatUtil.format(Calendar.getInstance(), (String) null));
            if (isSelf) {
                boxContact.setUnReadNewsNum(0);
            } else {
                // 收到未读消息
                boxContact.setUnReadNewsNum(boxContact.getUnReadNewsNum() + 1);
            }
            BoxContactDao.getInstance().updateBoxContact(boxContact);
        }
    }

    /**
     * Same insert-or-update as the UserMessage overload, but the caller supplies the sender and
     * the text. Here a received message writes the current unread count back unchanged, and only
     * isSelf resets it to 0.
     */
    public static void cacheFromBoxId(String fromNumber, String subStingContent, boolean isSelf) {
        BoxContact boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(fromNumber);
        if (boxContact == null) {
            BoxContact contact = new BoxContact();
            contact.setBoxId(fromNumber);
            contact.setLastTimeContent(subStingContent);
            contact.setRecentCommunicationTime(TimeFormatUtil.format(Calendar.getInstance(), (String) null));
            if (isSelf) {
                contact.setUnReadNewsNum(0);
            } else {
                // 收到未读消息
                contact.setUnReadNewsNum(contact.getUnReadNewsNum());
            }
            BoxContactDao.getInstance().saveBoxContact(contact);
        } else {
            boxContact.setLastTimeContent(subStingContent);
            boxContact.setRecentCommunicationTime(TimeFormatUtil.format(Calendar.getInstance(), (String) null));
            if (isSelf) {
                boxContact.setUnReadNewsNum(0);
            } else {
                // 收到未读消息
                boxContact.setUnReadNewsNum(boxContact.getUnReadNewsNum());
            }
            BoxContactDao.getInstance().updateBoxContact(boxContact);
        }
    }


    /**
     * Lazy singleton. The first call creates the handler and makes it the connector's listener,
     * and later calls return the same object.
     */
    public static BeidouHandler getInstance() {
        if (beidouHandler == null) {
            beidouHandler = new BeidouHandler();
            // BeidouConnector delivers its callbacks through this static field, so none of the
            // onXxx methods below run until getInstance has been called once.
            com.valledex.link.BeidouConnector.listener = beidouHandler;
        }
        return beidouHandler;
    }

    //获取mac
    public static String getMacAddress(Context context) {
        String mac = "000000000000";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = (wifiManager == null ? null : wifiManager.getConnectionInfo());
            if (wifiInfo == null) {
                mac = "000000000000";
            } else {
                if (!TextUtils.isEmpty(wifiInfo.getMacAddress())) {
                    mac = wifiInfo.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * Recomputes the global unread total from scratch: it resets GlobalParams.unReadNewsNum to 0,
     * then adds each contact's positive count. For example, counts 2, 0 and 3 give 5, and a
     * negative count is skipped.
     */
    public static void getUnReadNum() {
        List<BoxContact> unReadNum = BoxContactDao.getInstance().getBoxContacts();
        GlobalParams.unReadNewsNum = 0;
        for (BoxContact boxContact : unReadNum) {
            if (boxContact.getUnReadNewsNum() > 0) {
                GlobalParams.unReadNewsNum = GlobalParams.unReadNewsNum + boxContact.getUnReadNewsNum();
            }
        }
    }

    /**
     * Scans every stored contact and returns true if any boxId equals fromCardNumber. The loop
     * does not stop at the first match, so the cost is always the full list.
     */
    public static boolean isHadContactBoxId(String fromCardNumber, String no) {
        boolean isContain = false;
        List<BoxContact> all = BoxContactDao.getInstance().getBoxContacts();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getBoxId().equals(fromCardNumber)) {
                isContain = true;
            }
        }
        return isContain;
    }

    /**
     * Creates or updates a contact with a name and type. A new row also takes lastContent. An
     * existing row gets a new name, type and time but keeps its previous last content. In both
     * branches the unread count is written back as it was.
     */
    public static void saveContactFromBoxId(String fromCardNumber, String name, String lastContent, String contactType) {
        BoxContact boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(fromCardNumber);
        if (boxContact == null) {
            BoxContact contact = new BoxContact();
            contact.setBoxId(fromCardNumber);
            contact.setName(name);
            contact.setLastTimeContent(lastContent);
            contact.setContactType(contactType);
            contact.setUnReadNewsNum(contact.getUnReadNewsNum());
            contact.setRecentCommunicationTime(TimeFormatUtil.format(Calendar.getInstance(), (String) null));
            BoxContactDao.getInstance().saveBoxContact(contact);
        } else {
            boxContact.setName(name);
            boxContact.setContactType(contactType);
            boxContact.setUnReadNewsNum(boxContact.getUnReadNewsNum());
            boxContact.setRecentCommunicationTime(TimeFormatUtil.format(Calendar.getInstance(), (String) null));
            BoxContactDao.getInstance().updateBoxContact(boxContact);
        }
    }

    /**
     * Marks a contact as fully read by zeroing its unread count and saving the row.
     */
    public static void updateContactFromBoxId(BoxContact boxContact) {
        boxContact.setUnReadNewsNum(0);
        BoxContactDao.getInstance().updateBoxContact(boxContact);
    }



    /**
     * Builds the ICA command and sends it, returning whatever the connector's send returns. Any
     * exception from building or sending is printed and yields an empty string. onBleBDZDXReceived
     * calls this with "0","0" when the serial or command-machine number is missing.
     */
    public String CCICA(String mode, String AA) {
        String result = "";
        String message;
        try {
            message = DeviceCommandBuilder.getInstance().ccica(mode, AA);
            result = sendCommand(message);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    /**
     * Same build-then-send pattern for the password-change command, returning the send result or
     * an empty string on exception.
     */
    public String CCPWD(String oldPwd, String newPwd) {
        String result = "";
        String message = "";
        try {
            message = DeviceCommandBuilder.getInstance().ccpwd(oldPwd, newPwd);
            result = sendCommand(message);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    /**
     * Builds the TXA text command from the target number, message and flag, and returns the send
     * result, or an empty string if an exception occurs.
     */
    public String CCTXA(String RXXXXXX, String message, String flag) {
        String result = "";
        String command = "";
        try {
            command = DeviceCommandBuilder.getInstance().cctxa(RXXXXXX, message, flag);
            result = sendCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }


    /**
     * Builds and sends the ZDC command, returning the send result or an empty string on exception.
     */
    public String CCZDC(String message) {
        String result = "";
        String command = "";
        try {
            command = DeviceCommandBuilder.getInstance().cczdc(message);
            result = sendCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    /**
     * Sends the card-info query. The reply arrives asynchronously through
     * onBeidouCardInfoReceived, and failures go to the crash reporter.
     */
    public void checkCardInfo() {
        try {
            sendCommand(QueryCommandBuilder.getInstance().cardInfoQuery());
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }


    public void checkSosParams() {
        try {
            // Box type 1 (set for V1 links) uses the query builder, and every other type sends the
            // device SOS command with mode "0" and empty fields. setSosParams uses mode "1" for
            // writing.
            if (ValleDexState.boxType == 1) {
                sendCommand(QueryCommandBuilder.getInstance().sosParamsQuery());
            } else {
                sendCommand(DeviceCommandBuilder.getInstance().sosCommand("0", "", "", ""));
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Sends the user-id query, whose reply is handled by onBeidouUserIdReceived.
     */
    public void checkUserId() {
        try {
            sendCommand(QueryCommandBuilder.getInstance().userIdQuery());
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * Sends the signal query. Unlike its neighbours, a failure here is only printed and not
     * reported.
     */
    public void checkXHDQ() {
        try {
            sendCommand(QueryCommandBuilder.getInstance().signalQuery());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the terminal-info query, whose reply arrives in one of the onBeidouCardZdxxReceived
     * overloads.
     */
    public void checkZdxx() {
        try {
            sendCommand(QueryCommandBuilder.getInstance().zdxxQuery());
            // Set only after sendCommand returns without throwing, so a failed send leaves
            // settingFlag unchanged.
            com.valledex.ValleDexState.settingFlag = 2;
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Sends the second terminal-info query, with failures going to the crash reporter.
     */
    public void checkZdxx2() {
        try {
            sendCommand(QueryCommandBuilder.getInstance().zdxx2Query());
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * Sends listeners the same "Dlxx not received" notice that onBeidouDlxxReceived sends on a
     * false result, without contacting the device.
     */
    public void getBluetoothCode() {
        for (AgentListener l : agentListeners) {
            l.onReceiveBeidouDlxxNotReceived();
        }
    }

    @Override
    public void onBDNWSReceived(String command, String[] datas) {


    }

    @Override
    public void onBeidouBleSetResultReceived(boolean arg0) {


    }

    @Override
    public void onBeidouBluetoothPassNumber(int arg0, int arg1) {


    }

    @Override
    public void onBeidouBluetoothPassword(String arg0) {


    }

    @Override
    public void onBeidouCardGlzkReceived(CardGlzkDto cardGlzkDto) {
        // Only refreshes the last-data timestamp. The signal values in this DTO are not copied
        // here.
        MainApp.getInstance().lastBeidouDataUpdateTime = Calendar.getInstance();
    }

    @Override
    public void onBeidouCardInfoReceived(CardInfoDto cardInfoDto) {
        // Copies card identity and settings into MainApp and timestamps the update before
        // notifying listeners.
        MainApp.getInstance().lastBeidouDataUpdateTime = Calendar.getInstance();
        MainApp.getInstance().sendFreq = cardInfoDto.getSendFreq();//汇报频度
        MainApp.getInstance().userCardNumber = cardInfoDto.getCardNumber();
        // Keeps the card number in three places: userCardNumber, the "last_connect_box_id"
        // preference and bdBoxId.
        PreferenceHelper.putString(MainApp.getInstance(), "last_connect_box_id", cardInfoDto.getCardNumber());
        MainApp.getInstance().bdBoxId = cardInfoDto.getCardNumber();//盒id
        MainApp.getInstance().commandMachineNumber = cardInfoDto.getCommandMachineNumber();
        MainApp.getInstance().cardType = cardInfoDto.getCardType();//卡类型

        for (AgentListener l : agentListeners) {
            l.onReceiveBeidouCardInfo(cardInfoDto);
        }
    }

    @Override
    public void onBeidouCardLocationReceived(CardLocationDto arg0) {


    }

    @Override
    public void onBeidouCardMessageReceived(final CardMessageDto message) {
        // Drops a message whose content equals the previous one when ClickUtils.isFastClick(1000)
        // returns true. isFastClick is called only when the content matches, because of the
        // short-circuit &&.
        if (lastConten.equals(message.getContent())&&ClickUtils.isFastClick(1000)){
            return;
        }
        // Recorded before parsing, so even a message that later fails to parse counts for the
        // repeat check.
        lastConten=message.getContent();
        MainApp.getInstance().lastBeidouDataUpdateTime = Calendar.getInstance();
        UserMessage unReadMsg = null;
        try {
            // Content shorter than two characters makes substring throw. The exception is
            // reported, unReadMsg stays null, and the method returns without storing anything.
            if (message.getContent().substring(0, 2).equals("1F")) {
                unReadMsg = CardMessageFactory.getInstance().parse1F(message);
            } else if (message.getContent().substring(0, 2).equals("2F")) {
                unReadMsg = CardMessageFactory.getInstance().parse2F(message);
            } else if (message.getContent().substring(0, 2).equals("12")) {
                unReadMsg = CardMessageFactory.getInstance().parse12(message);
            } else if (message.getContent().substring(0, 2).equals("22")) {
                unReadMsg = CardMessageFactory.getInstance().parse22(message);
            } else if (message.getContent().substring(0, 2).equals("1D")) {
                // 1D and 1B messages are passed to the factory and the method returns at once, so
                // nothing is cached, saved or broadcast for them.
                CardMessageFactory.getInstance().handle1D(message);
                return;
            } else if (message.getContent().substring(0, 2).equals("1E")) {
                unReadMsg = CardMessageFactory.getInstance().parse1E(message);
            } else if (message.getContent().substring(0, 2).equals("1B")) {
                CardMessageFactory.getInstance().handle1B(message);
                return;
            } else {
                unReadMsg = CardMessageFactory.getInstance().parseMessage(message);
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        // 解析失败时不再处理
        if (unReadMsg == null) {
            return;
        }
        // Order: the contact summary is cached first, then the message is saved, then the notice
        // and custom processing run, and only then are listeners told.
        cacheFromBoxId(unReadMsg, false);
        UserMessageDao.getInstance().saveUserMessage(unReadMsg);
        updateRecentChatTable(unReadMsg);

        for (AgentListener l : agentListeners) {
            l.onReceiveUserMessage(unReadMsg);
        }
    }

    /**
     * Stores a message already parsed from offline storage. It follows the same cache, save and
     * notice steps as live messages but calls onReceiveOfflineMessage instead.
     */
    public void onBeidouCardMessageReceivedOffline(UserMessage unReadMsg) {
        cacheFromBoxId(unReadMsg, false);
        UserMessageDao.getInstance().saveUserMessage(unReadMsg);
        updateRecentChatTable(unReadMsg);

        for (AgentListener l : agentListeners) {
            l.onReceiveOfflineMessage(unReadMsg);
        }
    }


    /**
     * Marks messages to cardNumber as sent when their created timestamp is close to confirmTime.
     * Confirmation after the message counts when the gap is under 10, and confirmation at or
     * before it counts when the gap is at most 10. For example, confirm 1005 and message 1000
     * gives a gap of 5, so it succeeds, while a gap of 10 succeeds only in the second case.
     */
    public void onBeidouCardMessageReceivedReceipt(String cardNumber, long confirmTime) {
        for (UserMessage temp : UserMessageDao.getInstance().getTargetUserMessageListByCardId(cardNumber)) {
            // A created time that TimeFormat cannot turn into a numeric string makes parseLong
            // throw out of the method, skipping the remaining messages and the listener notice.
            long messageTime = Long.parseLong(TimeFormat.toTimestamp(temp.getCreatedTime(), null));
            if (confirmTime > messageTime) {
                if (confirmTime - messageTime < 10) {
                    temp.setDataStatusType(DataStatusType.SENDSUCCESS.str());
                    UserMessageDao.getInstance().updateUserMessage(temp);
                }
            } else {
                if (messageTime - confirmTime <= 10) {
                    temp.setDataStatusType(DataStatusType.SENDSUCCESS.str());
                    UserMessageDao.getInstance().updateUserMessage(temp);
                }
            }

        }

        for (AgentListener l : agentListeners) {
            l.onBeidouReceived();
        }
    }


    @Override
    public void onBeidouCardZdxxReceived(CardZdxxDto2 cardZdxxDto) {
        MainApp.getInstance().lastBeidouDataUpdateTime = Calendar.getInstance();
        // Copies the six beam signal values from the nested Glzk DTO into MainApp.
        MainApp.getInstance().beidouSignal1 = cardZdxxDto.getCardGlzkDto().getBs1();
        MainApp.getInstance().beidouSignal2 = cardZdxxDto.getCardGlzkDto().getBs2();
        MainApp.getInstance().beidouSignal3 = cardZdxxDto.getCardGlzkDto().getBs3();
        MainApp.getInstance().beidouSignal4 = cardZdxxDto.getCardGlzkDto().getBs4();
        MainApp.getInstance().beidouSignal5 = cardZdxxDto.getCardGlzkDto().getBs5();
        MainApp.getInstance().beidouSignal6 = cardZdxxDto.getCardGlzkDto().getBs6();
        /**
         *        取公共值 value1=max{BS1，BS2} 
                取公共值 value2=max{BS3，BS4} 
                取公共值 value3=max{BS5，BS6}  
         */
        MainApp.getInstance().beidouSignalCompare1 = cardZdxxDto.getCardGlzkDto().getBs1() > cardZdxxDto.getCardGlzkDto().getBs2() ? cardZdxxDto.getCardGlzkDto().getBs1() : cardZdxxDto.getCardGlzkDto().getBs2();
        // Each compare value is the larger of a pair. For example, bs3=2 and bs4=5 give 5, and on
        // a tie either value is the same.
        MainApp.getInstance().beidouSignalCompare2 = cardZdxxDto.getCardGlzkDto().getBs3() > cardZdxxDto.getCardGlzkDto().getBs4() ? cardZdxxDto.getCardGlzkDto().getBs3() : cardZdxxDto.getCardGlzkDto().getBs4();
        MainApp.getInstance().beidouSignalCompare3 = cardZdxxDto.getCardGlzkDto().getBs5() > cardZdxxDto.getCardGlzkDto().getBs6() ? cardZdxxDto.getCardGlzkDto().getBs5() : cardZdxxDto.getCardGlzkDto().getBs6();

        MainApp.getInstance().kwh = cardZdxxDto.getkWh(); //电量
        // Receiving terminal info ends the loading indicator and starts the heartbeat. The same
        // two calls appear on a true Dlxx result and on a parsed ZDX frame.
        MainApp.getInstance().hideLoading();
        MainApp.getInstance().startHeartBeat();
        for (AgentListener l : agentListeners) {
            l.onReceiveBeidouZdxx(cardZdxxDto);
        }
    }

    @Override
    public void onBeidouCardZdxxReceived(CardZdxxDto cardZdxxDto) {
        MainApp.getInstance().lastBeidouDataUpdateTime = Calendar.getInstance();
        MainApp.getInstance().beidouSignal1 = cardZdxxDto.getCardGlzkDto().getBs1();
        MainApp.getInstance().beidouSignal2 = cardZdxxDto.getCardGlzkDto().getBs2();
        MainApp.getInstance().beidouSignal3 = cardZdxxDto.getCardGlzkDto().getBs3();
        MainApp.getInstance().beidouSignal4 = cardZdxxDto.getCardGlzkDto().getBs4();
        MainApp.getInstance().beidouSignal5 = cardZdxxDto.getCardGlzkDto().getBs5();
        MainApp.getInstance().beidouSignal6 = cardZdxxDto.getCardGlzkDto().getBs6();
        /**
         *        取公共值 value1=max{BS1，BS2} 
         取公共值 value2=max{BS3，BS4} 
         取公共值 value3=max{BS5，BS6}  
         */
        MainApp.getInstance().beidouSignalCompare1 = cardZdxxDto.getCardGlzkDto().getBs1() > cardZdxxDto.getCardGlzkDto().getBs2() ? cardZdxxDto.getCardGlzkDto().getBs1() : cardZdxxDto.getCardGlzkDto().getBs2();
        MainApp.getInstance().beidouSignalCompare2 = cardZdxxDto.getCardGlzkDto().getBs3() > cardZdxxDto.getCardGlzkDto().getBs4() ? cardZdxxDto.getCardGlzkDto().getBs3() : cardZdxxDto.getCardGlzkDto().getBs4();
        MainApp.getInstance().beidouSignalCompare3 = cardZdxxDto.getCardGlzkDto().getBs5() > cardZdxxDto.getCardGlzkDto().getBs6() ? cardZdxxDto.getCardGlzkDto().getBs5() : cardZdxxDto.getCardGlzkDto().getBs6();

        MainApp.getInstance().kwh = cardZdxxDto.getkWh(); //电量
        MainApp.getInstance().hideLoading();
        MainApp.getInstance().startHeartBeat();
        for (AgentListener l : agentListeners) {
            l.onReceiveBeidouZdxx(cardZdxxDto);
        }
    }

    @Override
    public void onBeidouCloseReceived(boolean arg0) {

    }

    @Override
    public void onBeidouCwxxReceived(String arg0) {


    }

    @Override
    public void onBeidouDlxxReceived(boolean result, int arg1) {
        if (result) {
            MainApp.getInstance().hideLoading();
            MainApp.getInstance().startHeartBeat();
        } else {
            for (AgentListener l : agentListeners) {
                l.onReceiveBeidouDlxxNotReceived();
            }
        }
    }


    @Override
    public void onBeidouErrorReceived(String arg0, String arg1) {

    }


    @Override
    public void onBeidouFkxxReceived(CardFkxxDto cardFkxxDto) {
        MainApp.getInstance().hideLoading();
        MainApp.getInstance().lastBeidouDataUpdateTime = Calendar.getInstance();
        // Only SUCCESS leaves sentWaitSec as it is, and every listed failure code resets it to 0.
        // SENDRETAIN and FREQ show the same text. A code that matches no branch shows nothing and
        // does not touch sentWaitSec.
        if (cardFkxxDto.getFkxxType() == FeedbackCode.SUCCESS) {
            MainApp.getInstance().showMsg("发送成功");
            if (MainApp.getInstance().lastMsg != null)
                MainApp.getInstance().lastMsg.setDataStatusType(DataStatusType.SUCCESS.str());
        } else if (cardFkxxDto.getFkxxType() == FeedbackCode.FAIL) {
            MainApp.getInstance().showMsg("发送失败");
            MainApp.getInstance().sentWaitSec = 0;
            if (MainApp.getInstance().lastMsg != null)
                MainApp.getInstance().lastMsg.setDataStatusType(DataStatusType.FAIL.str());
        } else if (cardFkxxDto.getFkxxType() == FeedbackCode.SIGNLOCK) {
            MainApp.getInstance().showMsg("信号未锁定");
            MainApp.getInstance().sentWaitSec = 0;
            if (MainApp.getInstance().lastMsg != null)
                MainApp.getInstance().lastMsg.setDataStatusType(DataStatusType.FAIL.str());
        } else if (cardFkxxDto.getFkxxType() == FeedbackCode.SENDRETAIN) {
            MainApp.getInstance().showMsg("发送频度未到");
            MainApp.getInstance().sentWaitSec = 0;
            if (MainApp.getInstance().lastMsg != null)
                MainApp.getInstance().lastMsg.setDataStatusType(DataStatusType.FAIL.str());
        } else if (cardFkxxDto.getFkxxType() == FeedbackCode.FREQ) {
            MainApp.getInstance().showMsg("发送频度未到");
            MainApp.getInstance().sentWaitSec = 0;
            if (MainApp.getInstance().lastMsg != null)
                MainApp.getInstance().lastMsg.setDataStatusType(DataStatusType.FAIL.str());
        } else if (cardFkxxDto.getFkxxType() == FeedbackCode.FAIL_SECURITY) {
            MainApp.getInstance().showMsg("加解密错误");
            MainApp.getInstance().sentWaitSec = 0;
            if (MainApp.getInstance().lastMsg != null)
                MainApp.getInstance().lastMsg.setDataStatusType(DataStatusType.FAIL.str());
        } else if (cardFkxxDto.getFkxxType() == FeedbackCode.CRC) {
            MainApp.getInstance().showMsg("CRC错误");
            MainApp.getInstance().sentWaitSec = 0;
            if (MainApp.getInstance().lastMsg != null)
                MainApp.getInstance().lastMsg.setDataStatusType(DataStatusType.FAIL.str());
        } else if (cardFkxxDto.getFkxxType() == FeedbackCode.ZDRETAIN) {
            MainApp.getInstance().showMsg("北斗系统繁忙，请稍后再试");
            MainApp.getInstance().sentWaitSec = 0;
            if (MainApp.getInstance().lastMsg != null)
                MainApp.getInstance().lastMsg.setDataStatusType(DataStatusType.FAIL.str());
        } else if (cardFkxxDto.getFkxxType() == FeedbackCode.RETAINPASS) {
            MainApp.getInstance().showMsg("抑制解除");
            MainApp.getInstance().sentWaitSec = 0;
            if (MainApp.getInstance().lastMsg != null)
                MainApp.getInstance().lastMsg.setDataStatusType(DataStatusType.FAIL.str());
        }

        // Runs for every feedback code, including unmatched ones. A pending lastMsg is always
        // saved with whatever status it now has and then cleared, so one feedback frame settles at
        // most one message.
        if (MainApp.getInstance().lastMsg != null) {
            UserMessageDao.getInstance().updateUserMessage(MainApp.getInstance().lastMsg);
            MainApp.getInstance().lastMsg = null;
        }
        for (AgentListener l : agentListeners) {
            l.onBeidouReceived();
        }
    }


    @Override
    public void onBeidouJsxxReceived(String arg0, int arg1, int arg2, String arg3) {
        MainApp.getInstance().lastBeidouDataUpdateTime = Calendar.getInstance();
        MainApp.getInstance().isSOSOpen=true;
        System.out.println(MainApp.getInstance().isSOSOpen);
        for (AgentListener l : agentListeners) {
            l.onReceiveBeidouJsxx();
        }
    }

    @Override
    public void onBeidouLocationReceived(final String lonlat, final String height) {
        MainApp.getInstance().lastBeidouDataUpdateTime = Calendar.getInstance();
        for (AgentListener l : agentListeners) {
            l.onBeidouLocationReceived(lonlat, height);
        }
    }


    @Override
    public void onBeidouLzReceived(String arg0) {


    }

    @Override
    public void onBeidouOpenSosReceived(boolean arg0) {


    }


    @Override
    public void onBeidouSOSReceived(String arg0, String arg1) {
        for (AgentListener l : agentListeners) {
            l.onReceiveBeidouSOSCS(arg0, arg1);
        }

    }

    @Override
    public void onBeidouUserIdReceived(String bdBoxId) {
        MainApp.getInstance().lastBeidouDataUpdateTime = Calendar.getInstance();
        MainApp.getInstance().bdBoxId = bdBoxId;
        for (final AgentListener l : agentListeners) {
            l.onReceiveBeidouUserId(bdBoxId);
        }
    }

    @Override
    public void onBeidouVersionReceived(String arg0) {


    }

    @Override
    public void onBeidouXhxxReceived(String xhh) {
        MainApp.getInstance().serialNum = xhh;
    }

    @Override
    public void onBleBDBSIReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleBDBSIReceived(command, datas);
        }
    }

    @Override
    public void onBleBDDLCReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleBDDLCReceived(command, datas);
        }
    }

    @Override
    public void onBleBDDLXReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleBDDLXReceived(command, datas);
        }
    }

    @Override
    public void onBleBDDWRReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleBDDWRReceived(command, datas);
        }
    }

    @Override
    public void onBleBDFKIReceived(String command, String[] datas) {

        MainApp.getInstance().hideLoading();
        MainApp.getInstance().lastBeidouDataUpdateTime = Calendar.getInstance();
        // Index 2 carries Y or N. It is replaced in the array with readable text, and the pending
        // lastMsg gets a matching status. Other values leave both unchanged.
        switch (datas[2]) {
            case "Y":
                datas[2] = "指令执行成功";
                MainApp.getInstance().showMsg("发送成功");
                if (MainApp.getInstance().lastMsg != null)
                    MainApp.getInstance().lastMsg.setDataStatusType(DataStatusType.SUCCESS.str());

                break;
            case "N":
                datas[2] = "指令执行失败";
                MainApp.getInstance().showMsg("发送失败");
                MainApp.getInstance().sentWaitSec = 0;
                if (MainApp.getInstance().lastMsg != null)
                    MainApp.getInstance().lastMsg.setDataStatusType(DataStatusType.FAIL.str());
                break;
            default:
                break;
        }
        // Index 3 codes 0 to 3 are replaced with their text and shown to the user. Other values
        // stay as the raw code.
        switch (datas[3]) {
            case "0":
                datas[3] = "RDSS入站申请频度设置超出本机授权服务频度";
                MainApp.getInstance().showMsg("RDSS入站申请频度设置超出本机授权服务频度");
                break;
            case "1":
                datas[3] = "接收到系统的抑制指令，入站申请被抑制";
                MainApp.getInstance().showMsg("接收到系统的抑制指令，入站申请被抑制");
                break;
            case "2":
                datas[3] = "当前设置为无线电静默状态，入站申请被抑制";
                MainApp.getInstance().showMsg("当前设置为无线电静默状态，入站申请被抑制");
                break;
            case "3":
                datas[3] = "当前入站申请距离上次入站申请的时间间隔小于授权的服务频度";
                MainApp.getInstance().showMsg("当前入站申请距离上次入站申请的时间间隔小于授权的服务频度");
                break;
            default:
                break;
        }

        // Listeners get the rewritten array, so they see text rather than codes at indexes 2 and
        // 3. This happens before lastMsg is saved and cleared.
        for (AgentListener l : agentListeners) {
            l.onBleBDFKIReceived(command, datas);
        }

        if (MainApp.getInstance().lastMsg != null) {
            UserMessageDao.getInstance().updateUserMessage(MainApp.getInstance().lastMsg);
            MainApp.getInstance().lastMsg = null;
        }
        for (AgentListener l : agentListeners) {
            l.onBeidouReceived();
        }
    }

    @Override
    public void onBleBDFMXReceived(String command, String[] datas) {


    }

    @Override
    public void onBleBDFNXReceived(String command, String[] datas) {


    }

    @Override
    public void onBleBDFRXReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleBDFRXReceived(command, datas);
        }
    }


    @Override
    public void onBleBDHMXReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleBDHMXReceived(command, datas);
        }
    }


    @Override
    public void onBleBDICIReceived(String command, String[] datas) {
        MainApp.getInstance().serialNum = datas[2];
        MainApp.getInstance().commandMachineNumber = datas[3];
    }

    @Override
    public void onBleBDIDXReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleBDIDXReceived(command, datas);
        }
    }

    @Override
    public void onBleBDMDXReceived(String command, String[] datas) {
        switch (datas[1]) {
            case "0":
                datas[1] = "关闭RDSS";
                break;
            case "1":
                datas[1] = "打开RDSS";
                break;
            default:
                datas[1] = "非法参数";
                break;
        }
        switch (datas[2]) {
            case "0":
                datas[2] = "关闭RNSS";
                break;
            case "1":
                datas[2] = "单RNSS定位";
                break;
            case "2":
                datas[2] = "单GPS定位";
                break;
            case "3":
                datas[2] = "RNSS/GPS联合定位";
                break;
            default:
                datas[2] = "非法参数";
                break;
        }
        if (datas[2].equals("关闭RNSS")) {
        }
        for (AgentListener l : agentListeners) {
            l.onBleBDMDXReceived(command, datas);
        }
    }


    @Override
    public void onBleBDMSHReceived(String command, String[] datas) {


    }


    @Override
    public void onBleBDMSXReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleBDMSXReceived(command, datas);
        }
    }

    @Override
    public void onBleBDOKXReceived(String command, String[] datas) {


    }

    @Override
    public void onBleBDPOSReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleBDPOSReceived(command, datas);
        }
    }


    @Override
    public void onBleBDPRXReceived(String command, String[] datas) {
        switch (datas[2]) {
            case "0":
                datas[2] = "关闭远程上报";
                break;
            case "1":
                datas[2] = "通过WAA上报RNSS定位数据，单次一组";
                break;
            case "2":
                datas[2] = "通过WBA上报RDSS定位数据，单次一组";
                break;
            case "3":
                datas[2] = "通过TXA上报RNSS定位数据，单次多组";
                break;
            case "4":
                datas[2] = "极限追踪模式";
                break;
            default:
                datas[2] = "非法参数";
                break;
        }

        // t is whole minutes by integer division. For example, 300 gives 5, 90 gives 1 and 120
        // gives 2, while 62 or less, or an empty field, keeps 1.
        int t = 1;
        if (!TextUtils.isEmpty(datas[3])) {
            // A non-numeric index 3 makes Integer.valueOf throw out of the method. The frequency
            // is then not saved and listeners are not notified.
            int seconds = Integer.valueOf(datas[3]);
            // 超过62秒时换算为分钟，否则保持1
            if (seconds > 62) {
                t = seconds / 60;
            }
        }

        // Saved as a string under "uploadFreq" in MainApp's config preferences. apply() writes it
        // asynchronously.
        MainApp.getInstance().getConfig().edit().putString("uploadFreq", String.valueOf(t)).apply();

        for (AgentListener l : agentListeners) {
            l.onBleBDPRXReceived(command, datas);
        }
    }


    @Override
    public void onBleBDPWXReceived(String command, String[] datas) {


    }


    @Override
    public void onBleBDQDXReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleBDQDXReceived(command, datas);
        }
    }

    @Override
    public void onBleBDQZXReceived(String command, String[] datas) {

    }

    @Override
    public void onBleBDRNXReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleBDRNXReceived(command, datas);
        }
    }


    @Override
    public void onBleBDRSXReceived(String command) {
        for (AgentListener l : agentListeners) {
            l.onBleBDRSXReceived(command);
        }
    }

    @Override
    public void onBleBDTXRReceived(String command, String[] datas) {
        // Compares against the content last recorded by onBeidouCardMessageReceived. This method
        // itself does not update lastConten.
        if (lastConten.equals(datas[5])&&ClickUtils.isFastClick(1000)){
            return;
        }
        MainApp.getInstance().lastBeidouDataUpdateTime = Calendar.getInstance();
        CardMessageDto dto = new CardMessageDto();
        dto.setContent(datas[5]);
        // The sender is round-tripped through int, which strips leading zeros, so "0012345"
        // becomes "12345". parseInt sits outside the try, so a non-numeric field throws out of the
        // method.
        dto.setFromCardNumber(String.valueOf(Integer.parseInt(datas[2])));
        dto.setCreatedTime(Calendar.getInstance());

        UserMessage unReadMsg = null;
        try {
            // Same prefix dispatch as the card-message path: 1D and 1B return early, and a failed
            // parse leaves unReadMsg null.
            if (dto.getContent().substring(0, 2).equals("1F")) {
                unReadMsg = CardMessageFactory.getInstance().parse1F(dto);
            } else if (dto.getContent().substring(0, 2).equals("2F")) {
                unReadMsg = CardMessageFactory.getInstance().parse2F(dto);
            } else if (dto.getContent().substring(0, 2).equals("12")) {
                unReadMsg = CardMessageFactory.getInstance().parse12(dto);
            } else if (dto.getContent().substring(0, 2).equals("22")) {
                unReadMsg = CardMessageFactory.getInstance().parse22(dto);
            } else if (dto.getContent().substring(0, 2).equals("1D")) {
                CardMessageFactory.getInstance().handle1D(dto);
                return;
            } else if (dto.getContent().substring(0, 2).equals("1B")) {
                CardMessageFactory.getInstance().handle1B(dto);
                return;
            } else if (dto.getContent().substring(0, 2).equals("1E")) {
                unReadMsg = CardMessageFactory.getInstance().parse1E(dto);
            } else {
                unReadMsg = CardMessageFactory.getInstance().parseMessage(dto);
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }

        // 解析失败时不再处理
        if (unReadMsg == null) {
            return;
        }
        cacheFromBoxId(unReadMsg, false);
        UserMessageDao.getInstance().saveUserMessage(unReadMsg);
        updateRecentChatTable(unReadMsg);

        for (AgentListener l : agentListeners) {
            l.onReceiveUserMessage(unReadMsg);
        }



    }

    @Override
    public void onBleBDVRXReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleBDVRXReceived(command, datas);
        }
    }


    @Override
    public void onBleBDZDXReceived(String command, String[] datas) {
        try {
            MainApp.getInstance().lastBeidouDataUpdateTime = Calendar.getInstance();
            MainApp.getInstance().beidouSignal1 = Integer.valueOf(datas[3]);
            MainApp.getInstance().beidouSignal2 = Integer.valueOf(datas[4]);
            MainApp.getInstance().beidouSignal3 = Integer.valueOf(datas[5]);
            MainApp.getInstance().beidouSignal4 = Integer.valueOf(datas[6]);
            MainApp.getInstance().beidouSignal5 = Integer.valueOf(datas[7]);
            MainApp.getInstance().beidouSignal6 = Integer.valueOf(datas[8]);
            MainApp.getInstance().beidouSignal7 = Integer.valueOf(datas[9]);
            MainApp.getInstance().beidouSignal8 = Integer.valueOf(datas[10]);
            MainApp.getInstance().beidouSignal9 = Integer.valueOf(datas[11]);
            MainApp.getInstance().beidouSignal10 = Integer.valueOf(datas[12]);
            /*
            取公共值 value1=max{BS1，BS2}
            取公共值 value2=max{BS3，BS4}
            取公共值 value3=max{BS5，BS6}
            */
            MainApp.getInstance().beidouSignalCompare1 = MainApp.getInstance().beidouSignal1 > MainApp.getInstance().beidouSignal2 ? MainApp.getInstance().beidouSignal1 : MainApp.getInstance().beidouSignal2;
            MainApp.getInstance().beidouSignalCompare2 = MainApp.getInstance().beidouSignal3 > MainApp.getInstance().beidouSignal4 ? MainApp.getInstance().beidouSignal3 : MainApp.getInstance().beidouSignal4;
            MainApp.getInstance().beidouSignalCompare3 = MainApp.getInstance().beidouSignal5 > MainApp.getInstance().beidouSignal6 ? MainApp.getInstance().beidouSignal5 : MainApp.getInstance().beidouSignal6;
            // Extends the pairwise maximum to the two extra pairs that only this frame carries,
            // 7/8 and 9/10.
            MainApp.getInstance().beidouSignalCompare4 = MainApp.getInstance().beidouSignal7 > MainApp.getInstance().beidouSignal8 ? MainApp.getInstance().beidouSignal7 : MainApp.getInstance().beidouSignal8;
            MainApp.getInstance().beidouSignalCompare5 = MainApp.getInstance().beidouSignal9 > MainApp.getInstance().beidouSignal10 ? MainApp.getInstance().beidouSignal9 : MainApp.getInstance().beidouSignal10;
            // If ICI data has not been received since the last disconnect, this asks the box for
            // it. The reply fills the fields through onBleBDICIReceived.
            if (MainApp.getInstance().serialNum == null || MainApp.getInstance().commandMachineNumber == null) {
                getInstance().CCICA("0", "0");
            }
            // Card number normalized through int. For example, "0012345" becomes "12345" and is
            // saved in the same three places as the card-info path.
            MainApp.getInstance().userCardNumber = String.valueOf(Integer.valueOf(datas[1]));
            PreferenceHelper.putString(MainApp.getInstance(), "last_connect_box_id", String.valueOf(Integer.valueOf(datas[1])));
            MainApp.getInstance().bdBoxId = String.valueOf(Integer.valueOf(datas[1]));//盒id
            MainApp.getInstance().kwh = Integer.valueOf(datas[2]); //电量
            MainApp.getInstance().sendFreq = Integer.valueOf(datas[13]);//汇报频度
            MainApp.getInstance().cardType = CardTypeConverter.fromCode(Integer.valueOf(datas[14]));//卡类型
            MainApp.getInstance().hideLoading();
            MainApp.getInstance().startHeartBeat();

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Listeners are notified even when parsing failed above, so they may receive a frame whose
        // values were only partly applied.
        for (AgentListener l : agentListeners) {
            l.onBleBDZDXReceived(command, datas);
        }
    }


    @Override
    public void onBleBDZTXReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleBDZTXReceived(command, datas);
        }
    }


    @Override
    public void onBleBDZZXReceived(String command, String[] datas) {


    }


    @Override
    public void onBleCCTXAReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleCCTXAReceived(command, datas);
        }
    }


    public void onBleDataReceived(String command) {

    }

    public void onBleDataReceived(String data, String address) {
        for (AgentListener l : agentListeners) {
            l.onBleDataReceive(data, address);
        }

    }

    @Override
    public void onBleErrorReceived(String command) {
    }

    @Override
    public void onBleGGAReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleGGAReceived(command, datas);
        }
    }

    @Override
    public void onBleGLLReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleGLLReceived(command, datas);
        }
    }

    @Override
    public void onBleGSAReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleGSAReceived(command, datas);
        }
    }

    @Override
    public void onBleGSVReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleGSVReceived(command, datas);
        }
    }

    @Override
    public void onBleRMCReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleRMCReceived(command, datas);
        }
    }


    @Override
    public void onBleZDAReceived(String command, String[] datas) {
        for (AgentListener l : agentListeners) {
            l.onBleZDAReceived(command, datas);
        }
    }

    @Override
    public void onConnectBleSuccess(String connType) {
        com.valledex.ValleDexState.linkType = connType;
        MainApp.getInstance().macAddress = getMacAddress(MainApp.getInstance().getApplicationContext());
        MainApp.getInstance().lastBeidouDataUpdateTime = Calendar.getInstance();
        // V1 gives type 1, and V2 or any other string gives type 2. The comparison ignores case.
        // checkSosParams, setSosParams and starLimitTracking choose their builder from this value.
        if (connType.equalsIgnoreCase(LinkType.V1.toString())) {
            com.valledex.ValleDexState.boxType = 1;
        } else if (connType.equalsIgnoreCase(LinkType.V2.toString())) {
            com.valledex.ValleDexState.boxType = 2;
        } else {
            com.valledex.ValleDexState.boxType = 2;
        }
        for (AgentListener l : agentListeners) {
            l.onBeidouConnectSuccess();
        }

    }

    @Override
    public void onDataReceived(String command) {

    }

    @Override
    public void onDisConnectBleSuccess() {
        MainApp.getInstance().sentWaitSec = 0;
        MainApp.getInstance().isBoxConnectNormal = false;
        MainApp.getInstance().bdBoxId = null;
        MainApp.getInstance().userCardNumber = null;
        MainApp.getInstance().serialNum = null;
        MainApp.getInstance().commandMachineNumber = null;
        MainApp.getInstance().beidouSignal1 = 0;
        MainApp.getInstance().beidouSignal2 = 0;
        MainApp.getInstance().beidouSignal3 = 0;
        MainApp.getInstance().beidouSignal4 = 0;
        MainApp.getInstance().beidouSignal5 = 0;
        MainApp.getInstance().beidouSignal6 = 0;
        MainApp.getInstance().beidouSignal7 = 0;
        MainApp.getInstance().beidouSignal8 = 0;
        MainApp.getInstance().beidouSignal9 = 0;
        MainApp.getInstance().beidouSignal10 = 0;

        // Static flags on MainApp, cleared so that the storage location and messages are treated
        // as not yet fetched.
        MainApp.isGetStorageLocation = false;
        MainApp.isGetStorageMessage = false;
        MainApp.getInstance().hideLoading();

        for (AgentListener l : agentListeners) {
            l.onBeidouDisconnectSuccess();
        }
    }

    @Override
    public void onEntryBootloaderReceived(String arg0) {


    }

    @Override
    public void onFlashErrorReceived(String arg0) {


    }

    @Override
    public void onFlashStopReceived(String arg0, String[] arg1) {


    }

    /**
     * Forwards offline-fetch progress and error codes to listeners unchanged.
     */
    public void onGetOfflineStatuChange(int errorCode, int progress) {
        for (AgentListener l : agentListeners) {
            l.onGetOfflineStateChange(errorCode, progress);
        }
    }


    /**
     * Sends the Bluetooth password command built by the query builder, reporting any failure.
     */
    public void sendBluetoothPassword(String message) {
        try {
            sendCommand(QueryCommandBuilder.getInstance().bluetoothPasswordCommand(message));
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Sends a card message through the query builder. The result of the send is discarded, and
     * feedback arrives later through the Fkxx or FKI callbacks.
     */
    public void sendCardMessage(CardMessageDto cardMessageDto) {
        try {
            sendCommand(QueryCommandBuilder.getInstance().cardMessageCommand(cardMessageDto));
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Single exit point for all outgoing commands. It returns the connector's send result
     * directly, with no exception handling of its own.
     */
    public String sendCommand(String command) {
        return BeidouConnector.getInstance().send(command);
    }

    /**
     * Type 1 boxes receive only IMSI and phone1 through the query builder. Other types receive
     * mode "1", the IMSI passed through ParamEncoder.encode, and both phones.
     */
    public void setSosParams(String IMSI, String phone1, String phone2) {
        try {
            if (com.valledex.ValleDexState.boxType == 1) {
                sendCommand(QueryCommandBuilder.getInstance().sosParamsCommand(IMSI, phone1));
            } else {
                sendCommand(DeviceCommandBuilder.getInstance().sosCommand("1", com.valledex.util.ParamEncoder.encode(IMSI), phone1, phone2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the tracking settings through the device builder, passing the four arguments
     * unchanged.
     */
    public void settingLimitTracking(String fx, String jg, String fz, String fz2) {
        try {
            sendCommand(DeviceCommandBuilder.getInstance().limitTrackingCommand(fx, jg, fz, fz2));
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * Sends the OK-setting command with password, state and type, reporting any failure.
     */
    public void settingOk(String pwd, String state, String type) {
        try {
            sendCommand(DeviceCommandBuilder.getInstance().okCommand(pwd, state, type));
        } catch (Exception e) {

            CrashReport.postCatchedException(e);
        }
    }


    /**
     * Starts tracking through the query builder for type 1 boxes, and through the device builder
     * with "1" for all others.
     */
    public void starLimitTracking() {
        try {
            if (com.valledex.ValleDexState.boxType == 1) {
                sendCommand(QueryCommandBuilder.getInstance().limitTrackingCommand());
            } else {
                sendCommand(DeviceCommandBuilder.getInstance().startTrackingCommand("1"));
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Plays the notice sound with a completion listener that does nothing, then passes the message
     * on for custom processing.
     */
    public void updateRecentChatTable(UserMessage msg) {
        MediaHelper.playNotice(new MediaHelper.PlaybackCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });



            // Custom processing is skipped while ClickUtils reports suppression, but the notice
            // sound above still plays.
            if (!ClickUtils.isSuppressed()) {
                MainApp.getInstance().processCustomMessage(msg);
            }
    }
}
