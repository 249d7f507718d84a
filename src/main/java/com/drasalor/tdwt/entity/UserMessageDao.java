/*
 * Queries, saves, updates and deletes UserMessage rows through the MainApp database handle,
 * building each WHERE clause as a string. Messages are split by ioType IN or OUT and matched on
 * sendNumber, fromNumber, toWho, msgType, msgId and status columns, usually ordered by
 * createdTime. String arguments pass through escapeSql before going inside quotes, while int and
 * long ids are concatenated as numbers. Single-row lookups return the first match or null; some
 * list lookups return null when nothing matches, and others return an empty list.
 */
package com.drasalor.tdwt.entity;

import android.util.Log;

import com.drasalor.tdwt.MainApp;

import java.util.ArrayList;
import java.util.List;

public class UserMessageDao {
    private static UserMessageDao userMessageDao;

    /**
     * Only the first call creates the instance and checks the UserMessage table; later calls
     * return the stored instance.
     */
    public static UserMessageDao getInstance() {
        if (userMessageDao == null) {
            userMessageDao = new UserMessageDao();
            MainApp.getInstance().getDb().checkTableExist(UserMessage.class);
        }
        return userMessageDao;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // For example it's becomes it''s, keeping the quote inside the literal; null returns null.
        return value == null ? null : value.replace("'", "''");
    }

    public List<UserMessage> getAllUserMessage() {
        String sql = "1=1 order by createdTime desc";
        return MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
    }

    public List<UserMessage> getAllInUserMessage() {
        String sql = "ioType='IN' order by createdTime desc";
        return MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
    }

    public List<UserMessage> getAllOutUserMessage() {
        String sql = "ioType='OUT' order by createdTime desc";
        return MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
    }

    /**
     * 根据用户id，获取该用户的所有聊天信息
     */
    public List<UserMessage> getTargetUserMessageListByCardId(String str) {
        // Only OUT messages whose sendNumber equals the argument, oldest first.
        String sql = "sendNumber='" + escapeSql(str) + "' and ioType='OUT' order by createdTime asc";
        return MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
    }
    /**
     * 根据用户id，获取该用户的聊天信息
     */
    public UserMessage getTargetByCardId(String cardId) {
        // Rows are sorted newest first, so the row returned is the latest IN message with that
        // sendNumber; no match gives null.
        String sql = "sendNumber='" + escapeSql(cardId) + "' and ioType='IN' order by createdTime desc";
        List<UserMessage> tmp = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
        if (tmp == null || tmp.size() == 0) {
            return null;
        }
        return tmp.get(0);
    }

    /**
     * 根据id删除该用户的聊天信息
     */
    public void deletTargetChatMessages(String cardId) {
        String content = "'" + escapeSql(cardId) + "'";
        // Removes matching rows in either column, whatever their ioType. For example, cardId 123
        // gives sendNumber='123' or fromNumber='123'.
        String sql = "sendNumber=" + content + " or fromNumber=" + content;
        MainApp.getInstance().getDb().deleteByWhere(UserMessage.class, sql);
    }
    /**
     * 根据Phone，获取该用户的聊天信息
     */
    public List<UserMessage> getTargetUserMessagesBySendNumber(String phone) {
        String content = "'" + escapeSql(phone) + "'";
        String sql = "sendNumber=" + content + " or fromNumber=" + content +
                "order by createdTime asc";
        return MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
    }

    /**
     * 根据Phone，获取该用户的聊天信息
     */
    public List<UserMessage> getTargetUserMessagesByToWho(String phone) {
        // Same query as getTargetUserMessagesBySendNumber, except that toWho replaces sendNumber.
        String content = "'" + escapeSql(phone) + "'";
        String sql = "toWho=" + content + " or fromNumber=" + content +
                "order by createdTime asc";
        return MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
    }

    /**
     * 根据传回的消息类型，获取聊天信息
     */
    public List<UserMessage> getTargetUserMessagesByMsgType(String type) {
        String content = "'" + escapeSql(type) + "'";
        // All messages of one msgType in either direction, oldest first.
        String sql = "msgType=" + content + " order by createdTime asc";
        return MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
    }
    /**
     * 根据Phone，获取该用户的聊天信息
     */
    public List<UserMessage> getTargetChatMessagesByPhone(String phone) {
        // Builds the same query as getTargetUserMessagesByToWho, so both return the same rows.
        String content = "'" + escapeSql(phone) + "'";
        // Matches messages where either toWho or fromNumber equals the phone.
        String sql = "toWho=" + content + " or fromNumber=" + content +
                "order by createdTime asc";
        return MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
    }

    public List<UserMessage> getOutUserMessages() {
        // Equivalent to getAllOutUserMessage; the always-true 1=1 does not change which rows
        // match.
        String sql = "1=1 and ioType='OUT' order by createdTime desc ";
        return MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
    }

    public List<UserMessage> getInUserMessages() {
        String sql = "1=1 and ioType='IN' order by createdTime desc ";
        return MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
    }

    public List<UserMessage> getTargetAllMessage(String sendNumber) {
        // AND binds tighter than OR, so this matches IN messages whose fromNumber is the number
        // plus OUT messages whose sendNumber is it, newest first.
        String sql = "ioType='IN' AND fromNumber='" + escapeSql(sendNumber) + "' or ioType='OUT' AND sendNumber='" +
                escapeSql(sendNumber) + "' order by createdTime desc";
        return MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
    }

    /**
     * The explicit null test is needed because an SQL comparison with NULL is never true, so rows
     * with no isRead value would otherwise be skipped.
     */
    public List<UserMessage> getInAndNotReadUserMessages() {
        // Matches received messages whose isRead is not 'true'.
        String sql = "1=1 and (isRead is null or isRead<>'true') and ioType='IN' order by createdTime desc";
        return MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
    }

    public UserMessage saveUserMessage(UserMessage object) {
        // Returns the database call's result cast to UserMessage, while the other DAOs return
        // their argument.
        return (UserMessage) MainApp.getInstance().getDb().saveBindId(object);
    }

    public void deleteUserMessage(UserMessage obj) {
        MainApp.getInstance().getDb().delete(obj);
    }

    public void deleteAll() {
        MainApp.getInstance().getDb().deleteAll(UserMessage.class);
    }

    public void deleteAllInUserMessage() {
        MainApp.getInstance().getDb().deleteByWhere(UserMessage.class, "1=1 and ioType='IN'");
    }

    public void deleteAllOutUserMessage() {
        MainApp.getInstance().getDb().deleteByWhere(UserMessage.class, "1=1 and ioType='OUT'");
    }

    public UserMessage getUserMessageRecentSent() {
        // The newest OUT message whose status is exactly SENT, or null when there is none.
        String sql = " ioType='OUT' and dataStatusType='SENT'  order by createdTime desc ";
        List<UserMessage> tmp = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
        if (tmp == null || tmp.size() == 0) {
            return null;
        }
        return tmp.get(0);
    }

    public UserMessage getUserMessageByMsgId(int msgId) {
        // Matches only the uppercase status SENT; getUserMessageSuccessByMsgId also accepts Sent.
        String sql = "ioType='OUT' and dataStatusType='SENT' and msgId=" + msgId;
        List<UserMessage> tmp = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
        if (tmp == null || tmp.size() == 0) {
            return null;
        }
        return tmp.get(0);
    }

    public List<UserMessage> getUserMessageSuccessByMsgId(int msgId) {
        // Both spellings, SENT and Sent, are listed; returns null rather than an empty list when
        // nothing matches.
        String sql = "ioType='OUT' and (dataStatusType='SENT' or dataStatusType='Sent') and msgId=" + msgId;
        List<UserMessage> tmp = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
        // Logs the whole list, or the text null, under the userMessages---> tag before the empty
        // check.
        Log.i("userMessages--->", String.valueOf(tmp));
        if (tmp == null || tmp.size() == 0) {
            return null;
        }
        return tmp;
    }

    public List<UserMessage> getUserMessageSentOrSuccess() {
        // Same status filter as getUserMessageSuccessByMsgId but across all msgIds, with the same
        // null result when empty.
        String sql = "ioType='OUT' and (dataStatusType='SENT' or dataStatusType='Sent')";
        List<UserMessage> tmp = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
        Log.i("userMessages--->", String.valueOf(tmp));
        if (tmp == null || tmp.size() == 0) {
            return null;
        }
        return tmp;
    }

    public UserMessage getUserMessageByMsgId2(int msgId) {
        // Ignores ioType and status and takes the first row with that msgId in the database's
        // order.
        String sql = "1=1 and msgId=" + msgId;
        List<UserMessage> tmp = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
        Log.i("userMessages--->", String.valueOf(tmp));
        if (tmp == null || tmp.size() == 0) {
            return null;
        }
        return tmp.get(0);
    }

    public List<UserMessage> getUserMessagesByMsgId(int msgId) {
        String sql = "1=1 and msgId=" + msgId;
        List<UserMessage> tmp = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
        Log.i("userMessages--->", String.valueOf(tmp));
        if (tmp == null || tmp.size() == 0) {
            // Returns an empty list instead of null, so callers can iterate without a check.
            return new ArrayList<UserMessage>();
        }
        return tmp;
    }

    public UserMessage getUserMessageById(long id) {
        // Only OUT messages are found, so the id of an IN message gives null.
        String sql = " ioType='OUT'  and id=" + id;
        List<UserMessage> tmp = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
        if (tmp == null || tmp.size() == 0) {
            return null;
        }
        return tmp.get(0);
    }

    public List<UserMessage> getReciverUserMessageHZId() {
        // The newest six rows with isNeedHZ 01 and receiverSend 00; an empty ArrayList replaces a
        // null or empty result.
        String sql = "1=1 and isNeedHZ='01' and receiverSend='00' order by createdTime desc limit 6";
        List<UserMessage> tmp = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
        if (tmp == null || tmp.size() <= 0) {
            return new ArrayList<UserMessage>();
        }
        return tmp;
    }

    public List<UserMessage> getReadUserMessageHZId() {
        // Same shape as getReciverUserMessageHZId, using the isNeedReadHZ and readSend columns.
        String sql = "1=1 and isNeedReadHZ='01' and readSend='00' order by createdTime desc limit 6";
        List<UserMessage> tmp = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
        if (tmp == null || tmp.size() <= 0) {
            return new ArrayList<UserMessage>();
        }
        return tmp;
    }


    public void updateUserMessage(UserMessage userMessage) {
        MainApp.getInstance().getDb().update(userMessage);
    }
    public UserMessage getTheLatestByTargetNumber(String number) {
        // The number is escaped and quoted once and reused for both columns; the newest match by
        // createdTime is returned, or null when nothing matches.
        String content = "'" + escapeSql(number) + "'";
        String sql =
                "fromNumber=" + content + "or toWho=" +
                        content + " and ioType='IN' order by createdTime desc";
        List<UserMessage> tmp = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, sql);
        if (tmp == null || tmp.size() == 0) {
            return null;
        }
        return tmp.get(0);
    }

}
