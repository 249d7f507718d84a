/*
 * Static, independent helpers for numbers and strings: truncating and rounding doubles, trimming
 * and padding zeros, counting width, keeping digits, labelling size values and stripping
 * whitespace and tags. Only formatFileSize calls another helper, round2, for values below 1024.
 */
package com.drasalor.tdwt.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {
	/**
	 * 按指定小数位数截断（不四舍五入）
	 * @param v ---需要截断的数字
	 * @param _num ---精确到小数点以后的位数
	 * @return 截断后的结果
	 */
	public static double roundTo(double v, int _num)
	{
		// Going through Double.toString truncates the decimal text rather than the binary value:
		// 0.29 at 2 places stays 0.29 instead of 0.28. ROUND_DOWN moves toward zero, so -1.239
		// gives -1.23.
		BigDecimal b = new BigDecimal( Double.toString(v) ) ;
		return b.setScale(_num, BigDecimal.ROUND_DOWN).doubleValue() ;
	}
	
	public static double round2(double v) {
		// Scales by 100, rounds to the nearest long with halves going toward positive infinity,
		// then scales back.
		return Math.round(v * 100) / 100.0;
	}
	
	//保留两位小数
	public static double formatTwoDecimals(String stri) {
        double doubles = Double.valueOf(stri);
        // DecimalFormat rounds half-even by default and always prints two decimals; parsing the
        // text back drops the trailing zeros again.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String p = decimalFormat.format(doubles);
        return Double.valueOf(p);
    }
	
	public static String trimLeadingZeros(String str) 
	{
	  StringBuffer returnValue = new StringBuffer();
	 
	  boolean zerosTrimmed = false;
	 
	  // Skips "0" characters only until the first other character, so "00100" gives "100" and
	  // "000" gives "".
	  for(int i=0; i<str.length(); i++) 
	  {
	    if(!zerosTrimmed) {
	      if(!str.substring(i, i+1).equals("0")) {
	        // Found our first non-zero number.
	        returnValue.append(str.substring(i, i+1));
	        zerosTrimmed = true;
	      }
	    }
	    else {
	      returnValue.append(str.substring(i, i+1));
	    }
	  }
	 
	  return returnValue.toString();
	}
	
	/**
	 * 字符串后补0
	 */
	public static String padZeros(String str, int len)
	{
		StringBuffer strb = new StringBuffer() ;
		strb.append( str ) ;
		// A string already at or beyond len is returned unchanged, never shortened.
		if( str.length() < len )
		{
			// 供补0的个数
			int capacity = len - str.length() ;
			for( int j = 0; j < capacity; j++ )
				strb.append( "0" ) ;
		}
		return strb.toString() ;
	}
	
	//读取字符实际长度
	public static int byteLength(String str) {
        int b = 0;
        for (char c : str.toCharArray()) {
            // Any char above 255 counts as 2, so "ab中" gives 4; a supplementary character is two
            // surrogate chars and counts as 4.
            b += (c > 255) ? 2 : 1;
        }
        return b;
    }
	
	public static String extractDigits(String in) {
        // Each "+86" is removed along with every non-digit, so "+86 138-0000" becomes "1380000".
        String REGEX = "(\\+86)|[^0-9]";
        Pattern p = Pattern.compile(REGEX);
        Matcher m = p.matcher(in);
        return m.replaceAll("");
    }
	/**
	 * file size插值，返回字符串
	 */
	public static String formatFileSize(double filelength) {
		
		int frl = (int)filelength;
		BigDecimal b1 = new BigDecimal(Double.toString(filelength));
		BigDecimal b2 = new BigDecimal( "1024" );// 进制
		String strsize="";
		// Below 1024 the value gets two decimals and "MB"; when the integer part is below 1048576
		// it is divided by 1024 with "GB", so 2048 gives "2.0GB"; above that it is divided by
		// 1048576 with "TB".
		if (filelength < 1024) {
			strsize = PhoneUtils.round2(filelength) + "MB";
			
		} else if (frl/1024 < 1024) {
			strsize = b1.divide( b2, 2, BigDecimal.ROUND_HALF_UP ).doubleValue() + "GB"; 
			
		} else {
			strsize = b1.divide( new BigDecimal(1048576), 2, BigDecimal.ROUND_HALF_UP ).doubleValue() + "TB"; 
			
		}
		return strsize;
	}
	
	/**
	 * 清除 空格 回车  换行符 及 HTML标签
	 */
	public static String stripWhitespaceAndTags(String str) 
	{
		// Whitespace goes first, so "<b class=x>" becomes "<bclass=x>" and is still removed by the
		// tag pattern below.
		str = str.replaceAll("\\s*|\t|\r|\n","");
		str = str.replaceAll("<[^>]*>","");
		return str;
	
	}
	
}
