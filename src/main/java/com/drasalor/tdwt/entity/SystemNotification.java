/*
 * Mutable notification with nine fields, each with a getter and a setter, so it can be filled
 * either from JSON or field by field from a stored row.
 */
package com.drasalor.tdwt.entity;

/**
 * System notification, from the server JSON and stored in the SystemNotification table. id is the
 * server id (text key); account is the account it was received for, or "All". The setters are
 * used when a row is read back from the database.
 */
public class SystemNotification {
    /**
     * Held as text, so compare ids with equals, not ==.
     */
    private String id;
    private String account;
    /**
     * Kept as raw text; SystemNotificationType.getFromValue turns it into a constant and maps
     * anything unknown, including null, to ARTICLE.
     */
    private String type; //see SystemNotificationType
    private String title;
    private String content;
    private String time;
    /**
     * image and link may be null; this class supplies no default.
     */
    private String image;
    private String link;
    /**
     * An int, so it reads 0, not null, for a notification that carries no reward.
     */
    private int number; //奖励星豆数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
