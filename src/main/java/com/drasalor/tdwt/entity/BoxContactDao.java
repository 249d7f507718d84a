/*
 * Singleton that reads and writes BoxContact rows through the application database object. Lookups
 * build where clauses with single quotes doubled inside the quoted boxId. The cacheFromBoxId
 * family each look a contact up by boxId, insert a new row when none is found or update the found
 * one, and set the last content, the time and the unread count. The variants differ mainly in how
 * they treat that count. getUnReadNum reads all rows to count the contacts that have anything
 * unread.
 */
package com.drasalor.tdwt.entity;

import com.valledex.util.GeoTimeUtils;
import com.drasalor.tdwt.MainApp;

import java.util.Calendar;
import java.util.List;

/**
 * 联系人数据库操作类
 */
public class BoxContactDao {

    private static BoxContactDao contactDao;

    /**
     * Double-checked locking creates the single instance, and the table existence check runs once,
     * inside the lock, when that instance is first made.
     */
    public static BoxContactDao getInstance() {
        if (contactDao == null) {
            synchronized (BoxContactDao.class) {
                if (contactDao == null) {
                    contactDao = new BoxContactDao();
                    MainApp.getInstance().getDb().checkTableExist(BoxContact.class);
                }
            }
        }
        return contactDao;
    }

    /**
     * 获取所有联系人
     */
    public List<BoxContact> getBoxContacts() {
        List<BoxContact> boxContacts = null;
        // "1=1" lets the clause carry only the ordering, so every contact is returned sorted
        // ascending by recentCommunicationTime.
        boxContacts = MainApp.getInstance().getDb().findAllByWhere(BoxContact.class, "1=1 order by recentCommunicationTime");
        return boxContacts;
    }

    /**
     * 获取搜索页面的所有联系人。
     */
    public List<BoxContact> getSearchContacts() {
        List<BoxContact> boxContacts = null;
        // Same ordering as getBoxContacts, but leaves out rows whose boxId is one of two fixed
        // values.
        boxContacts = MainApp.getInstance().getDb().findAllByWhere(BoxContact.class, "boxId!='110110110' and boxId!='120120120' order by recentCommunicationTime");
        return boxContacts;
    }

    /**
     * 获取所有好友联系人
     */
    public List<BoxContact> getFriendContacts() {
        List<BoxContact> boxContacts = null;
        // Keeps only rows with contactType '1', the friend type noted on BoxContact.
        boxContacts = MainApp.getInstance().getDb().findAllByWhere(BoxContact.class, "1=1 and  contactType=\'1\' " + "order by recentCommunicationTime");
        return boxContacts;
    }

    /**
     * 获取数据库中对应黑匣子号的联系人数据
     */
    public List<BoxContact> getBoxContact(String boxId) {
        List<BoxContact> boxContactList = null;
        // Doubling single quotes keeps a quote in boxId inside the literal, so "a'b" becomes
        // boxId='a''b'; a null boxId turns into the text 'null' through String.valueOf.
        boxContactList = MainApp.getInstance().getDb().findAllByWhere(BoxContact.class, "boxId=\'" + String.valueOf(boxId).replace("'", "''") + "\'");
        return boxContactList;
    }

    /**
     * 保存一个联系人
     */
    public BoxContact saveBoxContact(BoxContact boxContact) {
        MainApp.getInstance().getDb().saveBindId(boxContact);
        return boxContact;
    }

    /**
     * 更新一个联系人
     */
    public void updateBoxContact(BoxContact boxContact) {
        MainApp.getInstance().getDb().update(boxContact);
    }

    /**
     * 删除指定联系人
     */
    public void deleteBoxContact(BoxContact boxContact) {
        MainApp.getInstance().getDb().delete(boxContact);
    }

    /**
     * 根据id获取一个联系人
     */
    public BoxContact getBoxContactById(long id) {
        return MainApp.getInstance().getDb().findById(id, BoxContact.class);
    }

    /**
     * 根据boxId 获取联系人，没有则返回 null
     */
    public BoxContact getBoxContactByBoxId(String boxId) {
        BoxContact boxContact = null;
        // When several rows share a boxId, the first by ascending recentCommunicationTime is
        // returned, and an empty or null result gives null.
        List<BoxContact> boxContacts = MainApp.getInstance().getDb().findAllByWhere(BoxContact.class, "boxId=\'" + String.valueOf(boxId).replace("'", "''") + "\'" + " order by recentCommunicationTime");
        if (boxContacts != null && boxContacts.size() > 0) {
            boxContact = boxContacts.get(0);
        }
        return boxContact;
    }

    /**
     * 根据 boxId 保存联系人信息
     *
     * @param isDetailPage 是否是详情页
     */
    public void cacheFromBoxId(UserMessage userMessage, boolean isDetailPage) {
        // A new contact starts with 0 unread, so off the detail page it gets 1. An existing
        // contact with 3 unread goes to 4 off the detail page and to 0 on it. New rows get no
        // name, so their sortLetter stays null.
        BoxContact boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(userMessage.getFromNumber());
        if (boxContact == null) {
            boxContact = new BoxContact();
            boxContact.setBoxId(userMessage.getFromNumber());
            boxContact.setLastTimeContent(userMessage.getContent());
            boxContact.setRecentCommunicationTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(), null));
            if (isDetailPage) {
                boxContact.setUnReadNewsNum(0);
            } else {
                boxContact.setUnReadNewsNum(boxContact.getUnReadNewsNum() + 1);
            }
            BoxContactDao.getInstance().saveBoxContact(boxContact);
        } else {
            boxContact.setLastTimeContent(userMessage.getContent());
            boxContact.setRecentCommunicationTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(), null));
            if (isDetailPage) {
                boxContact.setUnReadNewsNum(0);
            } else {
                boxContact.setUnReadNewsNum(boxContact.getUnReadNewsNum() + 1);
            }
            BoxContactDao.getInstance().updateBoxContact(boxContact);
        }
    }

    /**
     * 根据 boxId 保存联系人信息，未读数不增加
     *
     * @param isDetailPage 是否是详情页
     */
    public void cacheFromBoxId(String boxId, String content, boolean isDetailPage) {
        // The unread count is never raised: off the detail page it is written back unchanged, and
        // on the detail page it is reset to 0. New rows start at 0.
        BoxContact boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(boxId);
        if (boxContact == null) {
            boxContact = new BoxContact();
            boxContact.setBoxId(boxId);
            boxContact.setLastTimeContent(content);
            boxContact.setRecentCommunicationTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(), null));
            if (isDetailPage) {
                boxContact.setUnReadNewsNum(0);
            } else {
                boxContact.setUnReadNewsNum(boxContact.getUnReadNewsNum());
            }
            BoxContactDao.getInstance().saveBoxContact(boxContact);
        } else {
            boxContact.setLastTimeContent(content);
            boxContact.setRecentCommunicationTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(), null));
            if (isDetailPage) {
                boxContact.setUnReadNewsNum(0);
            } else {
                boxContact.setUnReadNewsNum(boxContact.getUnReadNewsNum());
            }
            BoxContactDao.getInstance().updateBoxContact(boxContact);
        }
    }

    /**
     * 根据 boxId 和 name 更新联系人信息
     */
    public void saveContactFromBoxId(String fromNumber,String name,String content){
        // Sets the name, and with it sortLetter, on both paths. content is stored only when a new
        // row is created, while an existing row keeps its last content. The unread count is left
        // as it was, and the time is set to now.
        BoxContact boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(fromNumber);
        if (boxContact == null) {
            boxContact = new BoxContact();
            boxContact.setBoxId(fromNumber);
            boxContact.setName(name);
            boxContact.setLastTimeContent(content);
            boxContact.setUnReadNewsNum(boxContact.getUnReadNewsNum());
            boxContact.setRecentCommunicationTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(), null));
            BoxContactDao.getInstance().saveBoxContact(boxContact);
        } else {
            boxContact.setName(name);
            boxContact.setUnReadNewsNum(boxContact.getUnReadNewsNum());
            boxContact.setRecentCommunicationTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(), null));
            BoxContactDao.getInstance().updateBoxContact(boxContact);
        }
    }

    /**
     * 根据 boxId 保存联系人信息
     *
     * @param fromBoxId          消息来源的黑匣子号
     * @param isDetailPage       是否是详情页
     */
    public void cacheFromBoxId(SystemNotification systemNotification, String fromBoxId, boolean isDetailPage) {
        // Takes the time from the notification, not from the clock. Off the detail page a new
        // contact starts at 1 unread and an existing one is incremented, so 2 becomes 3. On the
        // detail page the count is left untouched, 0 for a new row, unlike the UserMessage
        // variant, which zeroes it.
        BoxContact boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(fromBoxId);
        if (boxContact == null) {
            boxContact = new BoxContact();
            boxContact.setBoxId(fromBoxId);
            boxContact.setLastTimeContent(systemNotification.getContent());
            boxContact.setRecentCommunicationTime(systemNotification.getTime());
            if (!isDetailPage) {
                boxContact.setUnReadNewsNum(1);
            }
            BoxContactDao.getInstance().saveBoxContact(boxContact);
        } else {
            boxContact.setLastTimeContent(systemNotification.getContent());
            boxContact.setRecentCommunicationTime(systemNotification.getTime());
            if (!isDetailPage) {
                boxContact.setUnReadNewsNum(boxContact.getUnReadNewsNum() + 1);
            }
            BoxContactDao.getInstance().updateBoxContact(boxContact);
        }
    }

    /**
     * 根据 boxId 更新联系人信息，未读数清零
     */
    public void updateFromBoxId(SystemNotification systemNotification, String fromBoxId) {
        // Same insert-or-update as the notification variant of cacheFromBoxId, but the unread
        // count is always set to 0 on both paths.
        BoxContact boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(fromBoxId);
        if (boxContact == null) {
            boxContact = new BoxContact();
            boxContact.setBoxId(fromBoxId);
            boxContact.setLastTimeContent(systemNotification.getContent());
            boxContact.setRecentCommunicationTime(systemNotification.getTime());
            boxContact.setUnReadNewsNum(0);
            BoxContactDao.getInstance().saveBoxContact(boxContact);
        } else {
            boxContact.setLastTimeContent(systemNotification.getContent());
            boxContact.setRecentCommunicationTime(systemNotification.getTime());
            boxContact.setUnReadNewsNum(0);
            BoxContactDao.getInstance().updateBoxContact(boxContact);
        }
    }
    /**
     * 获取有未读信息的联系人数
     */
    public int getUnReadNum() {
        // Counts contacts, not messages: three contacts with 5, 0 and 2 unread give 2.
        List<BoxContact> oldSync = BoxContactDao.getInstance().getBoxContacts();
        int size = 0;
        for (BoxContact contact : oldSync) {
            if(contact.getUnReadNewsNum()>0){
                size++;
            }
        }
        return size;
    }
    /**
     * Zeroes the unread count on the object passed in and writes it back, without looking the
     * contact up again.
     */
    public void updateContactFromBoxId(BoxContact contact){
        contact.setUnReadNewsNum(0);
        BoxContactDao.getInstance().updateBoxContact(contact);
    }

}
