/*
 * Contact record that is Serializable and is stored as a database table through BoxContactDao.
 * Setting the name also derives sortLetter, the index letter A to Z or "#", from the name's
 * spelling. Because setName and setSortLetter both write that field, whichever runs last wins. The
 * unread count starts at 0 and contactType at "0", and the other fields are stored as given.
 */
package com.drasalor.tdwt.entity;

import com.drasalor.tdwt.util.CharacterParser;

import java.io.Serializable;
import java.util.Locale;

/**
 * 联系人实体类
 */
public class BoxContact implements Serializable {
    /**
     * Only stored and printed here; nothing in this class reads it to choose between showing the
     * name or the boxId.
     */
    public enum ShowIndex {
        NAME, BOXID
    }
    private long id; //联系人id

    /**
     * 显示的标题。
     */
    private String name;
    private String boxId;   //联系人黑匣子号

    /**
     * 显示的拼音索引。A-Z，其他为 #
     */
    private String sortLetter;

    //最近一次通话时间
    private String recentCommunicationTime;

    //最近一条通话内容
    private String lastTimeContent;

    //未读信息数
    private int unReadNewsNum = 0;

    // 联系人类型，1：好友
    private String contactType = "0";

    private String chatboxContent;
    private ShowIndex showIndex;

    public ShowIndex getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(ShowIndex showIndex) {
        this.showIndex = showIndex;
    }

    public void setName(String name) {
        this.name = name;
        // Takes the first character of the spelling from CharacterParser and upper-cases it with
        // Locale.ENGLISH, so the result does not vary with the device locale; the spelling must be
        // non-empty, since substring(0, 1) throws otherwise.
        String sortStr = CharacterParser.getInstance().getSpelling(name);
        String str = sortStr.substring(0, 1).toUpperCase(Locale.ENGLISH);
        // Only a single letter from A to Z becomes the index, and any other first character gives
        // "#".
        if (str.matches("[A-Z]")) {
            sortLetter = str;
        } else {
            sortLetter = "#";
        }
    }

    @Override
    public String toString() {
        return "BoxContact{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", boxId='" + boxId + '\'' +
                ", sortLetter='" + sortLetter + '\'' +
                ", recentCommunicationTime='" + recentCommunicationTime + '\'' +
                ", lastTimeContent='" + lastTimeContent + '\'' +
                ", unReadNewsNum=" + unReadNewsNum +
                ", contactType='" + contactType + '\'' +
                ", chatboxContent='" + chatboxContent + '\'' +
                ", showIndex=" + showIndex +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        // Runs the given value through the same spelling conversion as setName, so callers may
        // pass either a whole name or a letter.
        String sortStr = CharacterParser.getInstance().getSpelling(sortLetter);
        String str = sortStr.substring(0, 1).toUpperCase(Locale.ENGLISH);
        // Unlike setName, a leading "+" is also kept as the index instead of falling back to "#".
        if (str.matches("[A-Z]") || str.equals("+")) {
            this.sortLetter = str;
        } else {
            this.sortLetter = "#";
        }
    }

    public String getRecentCommunicationTime() {
        return recentCommunicationTime;
    }

    public void setRecentCommunicationTime(String recentCommunicationTime) {
        this.recentCommunicationTime = recentCommunicationTime;
    }

    public String getLastTimeContent() {
        return lastTimeContent;
    }

    public void setLastTimeContent(String lastTimeContent) {
        this.lastTimeContent = lastTimeContent;
    }

    public int getUnReadNewsNum() {
        return unReadNewsNum;
    }

    public void setUnReadNewsNum(int unReadNewsNum) {
        this.unReadNewsNum = unReadNewsNum;
    }

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }


    public String getChatboxContent() {
        return chatboxContent;
    }

    public void setChatboxContent(String chatboxContent) {
        this.chatboxContent = chatboxContent;
    }
}
