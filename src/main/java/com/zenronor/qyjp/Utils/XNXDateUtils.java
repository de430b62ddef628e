/*
 * Converts and shifts dates held as strings in yyyy-MM-dd or yyyy-MM form. It uses
 * SimpleDateFormat and Calendar for parsing and day arithmetic, and plain substring slicing for
 * month arithmetic. Each method that formats builds its own formatter per call. getCurrentDateStr,
 * however, changes the JVM default time zone, and every formatter and Calendar created afterwards
 * uses that zone. Parse failures are printed and swallowed, so callers mostly get an empty string,
 * zero or a value taken from the current time instead of an exception.
 */
package com.zenronor.qyjp.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class XNXDateUtils {
	/***
	 * 从日期str中取出所在星期的中文字（星期天为"天"，星期1-6为"一"-"六"）
	 * **/
	public static String getWeek(String pTime) {
	    // If parsing fails, c is never set and still holds the current time, so today's weekday is
	    // returned rather than an empty string.
	    String week = "";
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	    Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// DAY_OF_WEEK runs from SUNDAY to SATURDAY, so exactly one branch appends and the result is
		// one character.
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			week += "天";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			week += "一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			week += "二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			week += "三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			week += "四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			week += "五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			week += "六";
		}
		return week;
	}
	
	public static String getDate(Calendar ca){
		// Formats the calendar's instant in the JVM default time zone, not the calendar's own
		// zone, so a calendar set in another zone can yield a different day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return sdf.format(ca.getTime());
	}
	
	
	public static String getCurrentDateStr(){
		Calendar cal;
		TimeZone tz = TimeZone.getTimeZone("Etc/GMT-8"); // China time, UTC+8
		// Replaces the default time zone for the whole process, so every later default-zone
		// formatter and Calendar, including the ones in this class, works in UTC+8.
		TimeZone.setDefault(tz);
		cal = Calendar.getInstance(tz, Locale.CHINA);
		Date d = cal.getTime();
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(d);

	}

	public static String getNextDateStrfromDateStr(String dateStr){
		String nextDateStr = "";
		Date date;
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    	try {
    		// Calendar.add rolls across month and year ends, so the last day of a month yields the
    		// first day of the next; unparseable input returns the empty string.
    		date = dateFormat.parse(dateStr);
    		Calendar cal = Calendar.getInstance();  
            cal.setTime(date);  
            cal.add(Calendar.DAY_OF_MONTH, 1);//一天后日期  
            Date nextDate=cal.getTime();  
            nextDateStr = dateFormat.format(nextDate); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	
    	return nextDateStr;
	}
	
	public static String getPrevDateStrFromdDateStr(String dateStr){
		String preDateStr = "";
		Date date;
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    	try {
    		// Mirrors the next-day method with a step of minus one, rolling back across month and
    		// year starts, and returns the empty string on a parse failure.
    		date = dateFormat.parse(dateStr);
    		Calendar cal = Calendar.getInstance();  
            cal.setTime(date);  
            cal.add(Calendar.DAY_OF_MONTH, -1);//前一天日期  
            Date prevDate=cal.getTime();  
            preDateStr = dateFormat.format(prevDate); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	
    	return preDateStr;
	}
	
	public static int getCurrentMonthDays(String dateStr){
		// Only the year and month are parsed, and any trailing day part is ignored;
		// getActualMaximum then gives 28 to 31, for example 29 for February of a leap year.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");  
		Calendar  calendar = new GregorianCalendar(); 
		Date date = null;
		try {
			date = df.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
        calendar.setTime(date); 

		int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
		
		return day;
	}
	
	public static String getPrevMonthStr(String dateStr){
		// Reads the year from characters 0-3 and the month from 5-6. The input needs at least
		// seven characters, the separator is never checked, and anything after the month is
		// dropped.
		String yearStr = dateStr.substring(0, 4);
		String monthStr = dateStr.substring(5, 7);
		
		int year_int = Integer.valueOf(yearStr);
		int month_int = Integer.valueOf(monthStr);
		
		// January wraps to December of the previous year; any other month just decrements, and
		// %04d-%02d keeps the zero-padded yyyy-MM shape.
		if (month_int == 1){
			month_int = 12;
			year_int -= 1;
		} else {
			month_int -= 1;
			
		}
		
		String preStr = String.format(Locale.CHINA, "%04d-%02d", year_int, month_int);
		
		return preStr;
	}
	
	public static String getNextMonthStr(String dateStr){
		String yearStr = dateStr.substring(0, 4);
		String monthStr = dateStr.substring(5, 7);
		
		int year_int = Integer.valueOf(yearStr);
		int month_int = Integer.valueOf(monthStr);
		
		// December wraps to January of the following year, mirroring getPrevMonthStr.
		if (month_int == 12){
			month_int = 1;
			year_int += 1;
		} else {
			month_int += 1;
			
		}
		
		String nextStr = String.format(Locale.CHINA, "%04d-%02d", year_int, month_int);
		
		return nextStr;
	}
	
	/***
	 * 从月份yyyy-MM中取出这个月的第一天所在星期的索引
	 * 星期天为1，星期1-6分别为2-7
	 * **/
	public static int getWeekIndexWithMonthStr(String dateStr) {
		// Appending -01 expects dateStr in yyyy-MM form; if parsing fails, the calendar keeps the
		// current time and today's DAY_OF_WEEK is returned instead.
		String pTime = dateStr + "-01";
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	    Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int index;
		index = c.get(Calendar.DAY_OF_WEEK);
		
		return index;
	}
	
	public static String removeLineInDateStryyyyMMdd(String dateStr){
		// Slices fixed positions, so any single-character separators work; the string must be at
		// least ten characters long or substring throws, and the result is eight digits.
		String year = dateStr.substring(0, 4);
		String month = dateStr.substring(5, 7);
		String day = dateStr.substring(8, 10);
		String newStr = year + month + day;
		
		return newStr;
	}
	
	public static long getTimeAfterRemoveLineInDateStryyyyMMdd(String dateStr){
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	    long time = 0;
		try {
			Date date = format.parse(dateStr);
			// Divides the epoch milliseconds of local midnight by 1000 and then 86400, truncating,
			// so consecutive dates normally differ by one; a parse failure returns 0.
			time = date.getTime()/1000l/86400l;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}
	
	public static long getIntFromTimeStr(String timeStr){
		
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
	    long time = 0;
		try {
			Date date = format.parse(timeStr);
			// The time is parsed on the epoch day in the default time zone, so the result is
			// minutes since midnight minus the zone offset. For example, 08:30 gives 510 under UTC
			// but 30 under UTC+8. A parse failure also returns 0.
			time = date.getTime()/1000l/60l;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return time;
	}
}
