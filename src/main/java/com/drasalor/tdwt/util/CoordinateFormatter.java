/*
 * Converts a decimal-degree value into a signed degree, minute and whole-second string.
 */
package com.drasalor.tdwt.util;

public class CoordinateFormatter {

	//经纬度转十进制为度分秒
	public static String toDegreeMinuteSecond(Double coordinate) {
		String degreeMS = "";
		
		try{
		String sign = coordinate < 0 ? "-" : "";
		String stmp = "" + Math.abs(coordinate);
		// The degree is the text before the point; for 116.5 it is 116, then d = 30.0, minute 30
		// and second 0, giving 116°30′0″.
		int degree = Integer.parseInt(stmp.substring(0, stmp.indexOf(".")));
		double d = Double.valueOf(Math.abs(coordinate) - degree)*60;
		int minute = (int) d;
		double second = (d - minute)*60;
		// Seconds within 0.001 of 60 roll into the minute, and a resulting 60 minutes rolls into
		// the degree.
		if(Math.abs(second - 60) < 0.001){
			minute++;
			second = 0;
		}
		if (minute == 60) {
			degree++;
			minute = 0;
		}
		degreeMS = sign + degree + "°" + minute + "′" + (int)second + "″";
		}catch(Exception e)
		{ degreeMS = e.getMessage(); }
		return degreeMS;
	}
}
