/*
 * Names the mode in which weather data is published (live conditions, three-day forecast, disaster
 * warning or other), keyed by values 0–3.
 */
package com.drasalor.tdwt.entity.weather;

/**
 * 数据发布模式
 * 
 *
 */
public enum WeatherModeType {

	RealTime(0,"实况天气预报"),
	Forecast(1,"未来3天天气预报"),
	Warning(2,"灾害预警"),
	Other(3,"其他");

	WeatherModeType (int value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * An unmatched value or name returns null here, whereas WindDirType and WeatherCodeType fall
	 * back to a default constant.
	 */
	public static WeatherModeType get(int value) {
		for (WeatherModeType v : WeatherModeType.values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		return null;
	}

	public static WeatherModeType get (String name) {
		for (WeatherModeType v : WeatherModeType.values()) {
			if (v.getName().equals(name)) {
				return v;
			}
		}
		return null;
	}

	public int getValue () {
		return value;
	}

	public void setValue (int value) {
		this.value = value;
	}

	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}

	private int value;
	private String name;
}
