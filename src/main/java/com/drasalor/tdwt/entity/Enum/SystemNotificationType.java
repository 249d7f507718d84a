/*
 * Links each notification type text to a list view type index, with a lookup that falls back to
 * ARTICLE.
 */
package com.drasalor.tdwt.entity.Enum;

/**
 * Kinds of system notification. getValue() is the type text a notification carries and getIndex()
 * is the list view type used for it (0 activity, 1 reward, 2 article).
 */
public enum SystemNotificationType {
    ACTIVITY("ACTIVITY", 0), //活动
    REWARD("REWARD", 1),     //奖励
    ARTICLE("ARTICLE", 2),   //文章
    ;

    private String value;
    private int index;

    SystemNotificationType(String value, int index) {
        this.value = value;
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    /**
     * The indices run 0, 1, 2 with no gaps, so an adapter can use them directly as view types
     * counted from zero.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Exact match on the type text. A null or unknown type gives ARTICLE, the list's fallback
     * layout, so this never returns null.
     */
    public static SystemNotificationType getFromValue(String value) {
        for (SystemNotificationType type : values()) {
            // Case-sensitive: "reward" does not match REWARD and ends up as ARTICLE.
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return ARTICLE;
    }
}
