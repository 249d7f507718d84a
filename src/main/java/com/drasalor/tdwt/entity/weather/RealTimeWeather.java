/*
 * Holds one real-time weather reading as plain int fields plus the address text. The constructor
 * fills the fields once from the message values, and the getters only read them back, so an
 * instance never changes after it is built.
 */
package com.drasalor.tdwt.entity.weather;

/**
 * 实时天气信息
 *
 * Built from the real-time weather message and kept as JSON in WeatherInfo.jsonInfo. The values
 * are the raw numbers of the message: condCode is a WeatherCodeType code and windDir a
 * WindDirType value. The message carries no wind speed and no cloud cover, so windSpd and cloud
 * stay 0; its place code and ultraviolet index are not kept, since nothing shows them.
 */
public class RealTimeWeather {
    private int condCode; //天气现象
    private String adress; //地址（附加信息）
    private int windDir; //风向
    private int windSc; //风力
    private int windSpd; //风速
    private int tmp; //温度
    private int hum; //相对湿度
    private int pcpn; //降雨量
    private int pres; //大气压强
    private int visable; //能见度
    private int cloud; //云量

    /**
     * Arguments map by position: weather goes to condCode, windDirection to windDir, windPower to
     * windSc, temperature to tmp, humidity to hum, rainfall to pcpn, pressure to pres, visibility
     * to visable, and the last argument, additionInfo, to adress. Callers must keep this order,
     * because all arguments but the last are int and a swap still compiles.
     */
    public RealTimeWeather(int weather, int place, int windDirection, int windPower, int temperature,
                           int humidity, int rainfall, int pressure, int ultraviolet, int visibility,
                           String additionInfo) {
        this.condCode = weather;
        this.adress = additionInfo;
        this.windDir = windDirection;
        this.windSc = windPower;
        this.tmp = temperature;
        this.hum = humidity;
        this.pcpn = rainfall;
        this.pres = pressure;
        this.visable = visibility;
    }

    public int getCondCode() {
        return condCode;
    }

    public String getAdress() {
        return adress;
    }

    public int getWindDir() {
        return windDir;
    }

    public int getWindSc() {
        return windSc;
    }

    public int getWindSpd() {
        return windSpd;
    }

    public int getTmp() {
        return tmp;
    }

    public int getHum() {
        return hum;
    }

    public int getPcpn() {
        return pcpn;
    }

    public int getPres() {
        return pres;
    }

    public int getVisable() {
        return visable;
    }

    public int getCloud() {
        return cloud;
    }
}
