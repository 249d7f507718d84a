/*
 * A plain row object with a getter and setter for each column and no logic of its own. Readers
 * must check weatherMode before parsing jsonInfo, because the same column holds different JSON
 * shapes, or no JSON at all, depending on that value.
 */
package com.drasalor.tdwt.entity.weather;

/**
 * One entry of the weather helper list, stored in the WeatherInfo table. weatherMode is a
 * WeatherModeType value and selects what jsonInfo holds: the JSON of a RealTimeWeather, of a
 * List<WeatherForecast> or of a DisasterEarlyWarning, or plain text for other entries. ioType is
 * IOType.str() of the direction.
 */
public class WeatherInfo {
    private long id;
    private String ioType;
    private int weatherMode;
    private String jsonInfo;
    /**
     * createTime is kept as the text stored; nothing here parses or checks its format.
     */
    private String createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIoType() {
        return ioType;
    }

    public void setIoType(String ioType) {
        this.ioType = ioType;
    }

    public int getWeatherMode() {
        return weatherMode;
    }

    public void setWeatherMode(int weatherMode) {
        this.weatherMode = weatherMode;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
