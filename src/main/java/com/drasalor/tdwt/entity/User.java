/*
 * Logged-in user profile parsed from JSON, covering identity, bound terminal, star bean balance,
 * package end time, social and email bindings, invite counts, emergency contacts and company
 * accounts. Some fields have setters and others have only getters, so only part of the profile can
 * be changed after parsing.
 */
package com.drasalor.tdwt.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user, read from the server JSON. emergencyContacts starts empty, so a fresh User
 * reads as having no emergency contact. bdServiceEndTime is the month package end time as a
 * number.
 */
public class User {
    private String account;
    private String authCode;
    private String name;
    private String terminalAddr; //绑定的终端号
    /**
     * setStarBeans replaces the balance outright, so callers work out the new total themselves.
     */
    private int starBeans; //星豆余额
    /**
     * Getter only, so code outside the class cannot update it through User.
     */
    private long bdServiceEndTime; //包月到期时间
    /**
     * bindWechat has no setter while bindMicroblog has both, so only the microblog flag can be
     * changed after parsing.
     */
    private boolean bindWechat;
    private boolean bindMicroblog;
    /**
     * email, numOfInvite and inviteAward have getters only.
     */
    private String email; //绑定邮箱，未绑定为空
    private int numOfInvite; //邀请人数
    private int inviteAward; //邀请奖励星豆
    /**
     * setEmergencyContacts(null) replaces this list with null, so the non-null default lasts only
     * until that setter is called with null.
     */
    private List<ContactDto> emergencyContacts = new ArrayList<>();
    /**
     * No initializer, so it is null until set or parsed; check it before iterating.
     */
    private List<UserEntInfo> userEntInfos;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTerminalAddr() {
        return terminalAddr;
    }

    public void setTerminalAddr(String terminalAddr) {
        this.terminalAddr = terminalAddr;
    }

    public int getStarBeans() {
        return starBeans;
    }

    public void setStarBeans(int starBeans) {
        this.starBeans = starBeans;
    }

    public long getBdServiceEndTime() {
        return bdServiceEndTime;
    }

    public boolean getBindWechat() {
        return bindWechat;
    }

    public boolean getBindMicroblog() {
        return bindMicroblog;
    }

    public void setBindMicroblog(boolean bindMicroblog) {
        this.bindMicroblog = bindMicroblog;
    }

    public String getEmail() {
        return email;
    }

    public int getNumOfInvite() {
        return numOfInvite;
    }

    public int getInviteAward() {
        return inviteAward;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this user directly.
     */
    public List<ContactDto> getEmergencyContacts() {
        return emergencyContacts;
    }

    public void setEmergencyContacts(List<ContactDto> emergencyContacts) {
        this.emergencyContacts = emergencyContacts;
    }

    public List<UserEntInfo> getUserEntInfos() {
        return userEntInfos;
    }

    public void setUserEntInfos(List<UserEntInfo> userEntInfos) {
        this.userEntInfos = userEntInfos;
    }
}
