/*
 * Holds one forecast day as int fields plus a date string. The constructor copies the block's
 * values and works out day from the current clock; the getters only read them back.
 */
package com.drasalor.tdwt.entity.weather;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 天气预报信息（一天）
 *
 * Built from one block of the forecast message; a list of them is kept as JSON in
 * WeatherInfo.jsonInfo. condCodeD/condCodeN are WeatherCodeType codes, windDir a WindDirType
 * value and uvIndex the ultraviolet index. day is the forecast date, taken as today plus the
 * block's day count, written as "yyyy-MM-dd 00:00:00". The message has no rain probability, so
 * pop stays 0; its average temperature and night wind values are not kept.
 */
public class WeatherForecast {
    private String day; //日期
    private int condCodeD; //白天天气
    private int condCodeN; //夜间天气
    private int tmpMax; //最高温度
    private int tmpMin; //最低温度
    private int windDir; //风向
    private int windSpd; //风速
    private int pop; //降雨概率
    private int pcpn; //降雨量
    private int pres; //大气压强
    private int uvIndex; //紫外线
    private int vis; //能见度

    /**
     * Of the day values, forecastWindPower is stored in windSpd and forecastWindDirection in
     * windDir. forecastTemperature, nightForecastWindDirection and nightForecastWindPower are
     * taken but not stored; nightForecastWeather is the only night value kept, as condCodeN.
     */
    public WeatherForecast(int forecastWeather, int forecastTemperature, int forecastRainfall,
                           int forecastMaxTemperature, int forecastMinTemperature, int forecastUltraviolet,
                           int forecastWindDirection, int forecastWindPower, int forecastVisibility,
                           int forecastPressure, int nightForecastWeather, int nightForecastWindDirection,
                           int nightForecastWindPower, int totalDays) {
        this.condCodeD = forecastWeather;
        this.pcpn = forecastRainfall;
        this.tmpMax = forecastMaxTemperature;
        this.tmpMin = forecastMinTemperature;
        this.uvIndex = forecastUltraviolet;
        this.windDir = forecastWindDirection;
        this.windSpd = forecastWindPower;
        this.vis = forecastVisibility;
        this.pres = forecastPressure;
        this.condCodeN = nightForecastWeather;

        // The date comes from the device clock and time zone when the object is built, not from
        // the message, so the same block built on a later day gives a later date.
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries over month and year ends. For example, totalDays 3 on the 30th of a
        // 31-day month gives the 2nd of the next month, and 0 gives today.
        calendar.add(Calendar.DAY_OF_MONTH, totalDays);
        // Digits and colons are not pattern letters in SimpleDateFormat, so the time part is
        // always the literal 00:00:00, whatever the current hour.
        this.day = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.CHINA).format(calendar.getTime());
    }

    public String getDay() {
        return day;
    }

    public int getCondCodeD() {
        return condCodeD;
    }

    public int getCondCodeN() {
        return condCodeN;
    }

    public int getTmpMax() {
        return tmpMax;
    }

    public int getTmpMin() {
        return tmpMin;
    }

    public int getWindDir() {
        return windDir;
    }

    public int getWindSpd() {
        return windSpd;
    }

    public int getPop() {
        return pop;
    }

    public int getPcpn() {
        return pcpn;
    }

    public int getPres() {
        return pres;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public int getVis() {
        return vis;
    }
}
