/*
 * Singleton giving database access to RecentContact rows: listing, saving, updating and deleting
 * them, plus lookups and deletes by phone number. Phone values are put into quoted where clauses
 * with single quotes doubled, and a null phone becomes the text 'null'.
 */
package com.drasalor.tdwt.entity;

import com.drasalor.tdwt.MainApp;

import java.util.List;

/**
 * 最近联系人列表数据库操作类
 */
public class RecentContactDao {

    private static RecentContactDao recentContactDao;

    /**
     * Creates the instance lazily on first call and runs the table existence check only at that
     * point, so each later call returns the same object.
     */
    public static RecentContactDao getInstance() {
        if (recentContactDao == null) {
                recentContactDao = new RecentContactDao();
                MainApp.getInstance().getDb().checkTableExist(RecentContact.class);
        }
        return recentContactDao;
    }

    /**
     * 获取所有最近联系人
     */
    public List<RecentContact> getRecentContacts() {
        List<RecentContact> recentContacts = null;
        // Descending order puts the most recent recentCommunicationTime first, the reverse of the
        // ascending order BoxContactDao uses.
        recentContacts = MainApp.getInstance().getDb().findAllByWhere(RecentContact.class, "1=1 order by " + "recentCommunicationTime desc");
        return recentContacts;
    }

    /**
     * 保存一个最近联系人
     */
    public RecentContact saveRecentContact(RecentContact recentContact) {
        MainApp.getInstance().getDb().saveBindId(recentContact);
        return recentContact;
    }

    /**
     * 更新一个最近联系人
     */
    public void updateRecentContact(RecentContact recentContact) {
        MainApp.getInstance().getDb().update(recentContact);
    }

    /**
     * 删除指定最近联系人
     */
    public void deleteRecentContact(RecentContact recentContact) {
        MainApp.getInstance().getDb().delete(recentContact);
    }

    /**
     * 删除指定号码的最近联系人
     */
    public void deleteRecentContactByPhone(String phoneNumber) {
        // Removes every row whose phone matches, not just one.
        MainApp.getInstance().getDb().deleteByWhere(RecentContact.class, "phone=\'" + String.valueOf(phoneNumber).replace("'", "''") + "\'");
    }

    /**
     * 删除所有最近联系人
     */
    public void deleteAllRecentContacts() {
        MainApp.getInstance().getDb().deleteAll(RecentContact.class);
    }

    /**
     * 根据id获取一个最近联系人
     */
    public RecentContact getRecentContactById(long id) {
        return MainApp.getInstance().getDb().findById(id, RecentContact.class);
    }

    /**
     * 根据phone 获取最近联系人，没有则返回 null
     */
    public RecentContact getRecentContactByPhone(String phone) {
        RecentContact recentContact = null;
        // No ordering is given, so when several rows share a phone, which one is returned depends
        // on the database. An empty or null result gives null.
        List<RecentContact> recentContacts = MainApp.getInstance().getDb().findAllByWhere(RecentContact.class, "phone=\'" + String.valueOf(phone).replace("'", "''") + "\'");
        if (recentContacts != null && recentContacts.size() > 0) {
            recentContact = recentContacts.get(0);
        }
        return recentContact;
    }
}
