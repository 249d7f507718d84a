/*
 * Lazily creates one shared data-access object, calling checkTableExist for WeatherInfo on that
 * first creation. Saves and queries then go through the app database.
 */
package com.drasalor.tdwt.entity.weather;

import com.drasalor.tdwt.MainApp;

import java.util.List;

public class WeatherInfoDao {
	
	private static WeatherInfoDao weatherInfoDao;
    
    public static WeatherInfoDao getInstance(){
    	if(null == weatherInfoDao){
    		weatherInfoDao = new WeatherInfoDao();
    		MainApp.getInstance().getDb().checkTableExist(WeatherInfo.class);
    	}
    	
    	return weatherInfoDao;
    }
	
	public WeatherInfo save(WeatherInfo data){
		MainApp.getInstance().getDb().saveBindId(data);
		return data;
	}
	
	public List<WeatherInfo> getAllWeatherInfo(){
		// The condition 1=1 matches every row, so this returns all stored records ordered by id.
		return MainApp.getInstance().getDb().findAllByWhere(WeatherInfo.class, "1=1 order by id");
	}
}
