/*
 * Immutable warning set once through its constructor; it has no setters.
 */
package com.drasalor.tdwt.entity.weather;

/**
 * 灾害预警信息
 *
 * Built from the warning message and kept as JSON in WeatherInfo.jsonInfo. type is the
 * DisasterWarnType code of the message's warning byte and level the DisasterLevelType code of its
 * tips byte; status is the description text.
 */
public class DisasterEarlyWarning {
    private String title; //灾害标题
    private String status; //预警状态（描述）
    private int level; //预警等级
    private int type; //预警类型

    /**
     * The parameter order differs from the field order: warn goes to type and tips goes to level.
     * Swapping the two ints still compiles but mislabels the warning.
     */
    public DisasterEarlyWarning(int warn, String title, int tips, String description) {
        this.type = warn;
        this.title = title;
        this.level = tips;
        this.status = description;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }
}
