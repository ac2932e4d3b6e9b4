/*
 * Converts between epoch milliseconds, "yyyy-MM-dd HH:mm:ss" strings and display text, and checks
 * HHmm clock values against a time window. Methods that take a string parse it with the full
 * date-time pattern, then reformat it or shift it by whole days. If parsing fails they print the
 * stack trace and return an empty string, -1 or null. Methods that take milliseconds format the
 * value directly, and several of them treat 0 as a special value. No state is kept beyond the
 * pattern constants, so instances are interchangeable.
 */
package com.lanvivel.library;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LanvivelTime {
	private final String DATE_FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";
	private final String DATE_FORMAT_YMD000 = "yyyy-MM-dd";
	/**
	 * Where no Locale is passed, the E (weekday) and aa (AM/PM) fields are rendered in the
	 * device's default locale.
	 */
	private final String DATE_FORMAT_YMDEAHMS = "yyyy-MM-dd(E) aa hh:mm:ss";
	private final String DATE_FORMAT_YMDHM = "yyyy-MM-dd HH:mm";
	private final String DATE_FORMAT_YMD = "yyyy-MM-dd";
	private final String DATE_FORMAT_YMDE = "yyyy-MM-dd(E)";
	private final String DATE_FORMAT_HMS = "HH:mm:ss";
	private final String DATE_FORMAT_AHMS = "aa hh:mm:ss";
	
	public LanvivelTime()
	{
	}

	/**
	 * Splits an HHmm number string into an AM/PM marker, a 12-hour hour and the minutes, each
	 * padded to two digits. For example, "1305" gives hour 13, so the result is PM, "01", "05";
	 * "0030" gives AM, "12", "30". A non-numeric string throws NumberFormatException from
	 * parseInt.
	 */
	public  String[] c24to12(String sTime) {
		String[] arRet = new String[3];
		
		int nTime = Integer.parseInt(sTime);
		int nHour = nTime/100;
		int nMin = nTime % 100;
		String sAmpm = "오전";
		
		// Hour 0 becomes 12 and hours above 12 drop by 12; hour 12 itself stays 12 and takes the
		// PM marker.
		if (nHour < 12) {
			if ( nHour == 0 )
				nHour = 12;
		} else {
			sAmpm = "오후";
			if ( nHour > 12 )
				nHour = nHour - 12;
		}
		
		arRet[0] = sAmpm;
		arRet[1] = String.format("%02d", nHour);
		arRet[2] = String.format("%02d", nMin);
		
		return arRet;
	}
	
	/**
	 * Returns the current HHmm as a four-digit string when it lies in the inclusive window from
	 * sStart to sEnd, and an empty string otherwise; for example, 9:05 gives 905, which formats as
	 * "0905".
	 */
	public String getCurrentTimeInRange(String sStart, String sEnd) {
		boolean bRet = false;
		int nStart = Integer.parseInt(sStart);
		int nEnd = Integer.parseInt(sEnd);
		
		int nCurrent;
		Calendar cal = Calendar.getInstance();
		nCurrent = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
		
		// A start greater than the end means the window wraps past midnight: for 2200 to 0600,
		// 2330 passes the first test and 0130 passes the second.
		if ( nStart <= nEnd ) {
			if ( nCurrent >= nStart && nCurrent <= nEnd )
				bRet = true;
		} else {
			if ( (nCurrent >= nStart && nCurrent <= 2400) || (nCurrent >= 0 && nCurrent <= nEnd) )
				bRet = true;
		}

		// Result
		String sRet = "";
		
		if ( bRet ) {
			sRet = String.format(Locale.ENGLISH, "%04d", nCurrent);
		}
		
		return sRet;
	}

	
	/**
	 * A milliSec of 0 means now. secFlag wins over hourMinFlag because it is applied last.
	 */
	public String getDateString(long milliSec, boolean hourMinFlag, boolean secFlag)
	{
		long time = milliSec;
		
		if (milliSec == 0) {
			time = System.currentTimeMillis();
		}
		Date date = new Date(time);

		String format = DATE_FORMAT_YMD;
		if (hourMinFlag) format = DATE_FORMAT_YMDHM;
		if (secFlag) format = DATE_FORMAT_YMDHMS;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		
		String result = dateFormat.format(date);
		return result;
		
	}
	
	public long getCurrentTimeInMilliSec()
	{
		long result = System.currentTimeMillis();
		return result;
	}
	
	/**
	 * The result is positive when oldTime is in the past.
	 */
	public long diffTimeFromNowInMilliSec(long oldTime)
	{
		long currentTime = System.currentTimeMillis();
		long diffTime = currentTime - oldTime;
		
		return diffTime;
	}
	
	public String date4Display(String dateTime) {
		String result = "";

		try {
		    Date value = new SimpleDateFormat(DATE_FORMAT_YMDHMS).parse(dateTime);
		    result = new SimpleDateFormat(DATE_FORMAT_YMDE).format(value);		    
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		
		return result;
	}
	
	public String date(String dateTime, int days) {
		String result = "";

		try {
		    Date value = new SimpleDateFormat(DATE_FORMAT_YMDHMS).parse(dateTime);
		    // days is widened to long before multiplying so that large spans don't overflow int:
		    // 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE. Days are added as
		    // fixed 24-hour blocks, and negative days move backwards.
		    result = new SimpleDateFormat(DATE_FORMAT_YMD).format(value.getTime() + ((long)days * 24 * 60 * 60 * 1000) );
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		
		return result;
	}

	public String date(long dateTime, int days) 
	{
		// millisecond
		long time = ((long)days * 24 * 60 * 60 * 1000) + dateTime;
	    return new SimpleDateFormat(DATE_FORMAT_YMD).format(time);
	}	
	
	public String date4Display(long dateTime) 
	{
		// dateTime : millisecond
		String result = "";

		result = new SimpleDateFormat(DATE_FORMAT_YMDE).format(dateTime);

		return result;
	}
	
	public String time4Display(String dateTime) {
		String result = "";

		try {
		    Date value = new SimpleDateFormat(DATE_FORMAT_YMDHMS).parse(dateTime);
		    result = new SimpleDateFormat(DATE_FORMAT_AHMS).format(value);		    
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * An input of 0 yields the fixed text "00:00:00" instead of formatting the epoch.
	 */
	public String time4Display(long dateTime) 
	{
		// dateTime : millisecond
		String result = "00:00:00";

		if (0 != dateTime) {
			result = new SimpleDateFormat(DATE_FORMAT_AHMS).format(dateTime);		    
		}
		
		return result;
	}
	
	public String dateTime4Display(String dateTime) {
		String result = "";
		
		try {
		    Date value = new SimpleDateFormat(DATE_FORMAT_YMDHMS).parse(dateTime);
		    result = new SimpleDateFormat(DATE_FORMAT_YMDEAHMS).format(value);
		    
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		
		return result;
	}
	
	public String dateTime4Display(long dateTime) 
	{
		// dateTime : millisecond
		String result = "";

		result = new SimpleDateFormat(DATE_FORMAT_YMDEAHMS).format(dateTime);
		return result;
	}
	
	/**
	 * An input of 0 returns the fixed placeholder instead of the epoch date.
	 */
	public String dateTime(long dateTime) 
	{
		// dateTime : millisecond
		String result = "00-00-00 00:00:00";
		
		if (0 != dateTime) {
			result = new SimpleDateFormat(DATE_FORMAT_YMDHMS).format(dateTime);
		}
		
		return result;
	}	
	
	/**
	 * Splits a duration into hours, minutes and seconds. Negative input counts as 0, and hours
	 * don't wrap at 24. For example, 3725 s gives 5 s and 62 min, which become 2 min and 1 h, so
	 * the result is "01:02:05"; 90000 s gives "25:00:00".
	 */
	public String valueToTime(long value, boolean isMilliSec)
	{
		// value 가 milliSec 인경우 isMilliSec 에 true 설정
		long adjValue = value;
		
		adjValue = (adjValue < 0) ? 0 : adjValue;
		
		if (isMilliSec) {
			adjValue /= 1000;
		}
		
		int sec = (int)(adjValue % 60);
		adjValue = (int)(adjValue / 60);
		int min = (int)(adjValue % 60);
		adjValue /= 60;
		int hour = (int)(adjValue);

		String result = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, min, sec);
		return result;
	}
	
	/**
	 * Uses the same split as valueToTime, but prints only the largest non-zero unit and the units
	 * below it, each number followed by its unit label. For example, 65 s prints minutes and
	 * seconds, and 5 s prints seconds only.
	 */
	public String valueToTime4Display(long value, boolean isMilliSec)
	{
		// value 가 milliSec 인경우 isMilliSec 에 true 설정
		long adjValue = value;
		
		adjValue = (adjValue < 0) ? 0 : adjValue;
		
		if (isMilliSec) {
			adjValue /= 1000;
		}
		
		int sec = (int)(adjValue % 60);
		adjValue = (int)(adjValue / 60);
		int min = (int)(adjValue % 60);
		adjValue /= 60;
		int hour = (int)(adjValue);

		String result;
		if ( hour > 0 ) {
			result = String.format(Locale.ENGLISH, "%02d \uC2DC\uAC04 %02d \uBD84 %02d \uCD08", hour, min, sec);
		} else if ( min > 0 ) {
			result = String.format(Locale.ENGLISH, "%02d \uBD84 %02d \uCD08", min, sec);			
		} else {
			result = String.format(Locale.ENGLISH, "%02d \uCD08", sec);
		}
		
		return result;
	}
	
	/**
	 * Counts whole days from start to end, truncating any remainder, so 36 hours gives 1. Returns
	 * -1 if either string fails to parse or the end comes before the start. With ignoreTime the
	 * date-only pattern is used; DateFormat.parse(String) stops at the end of the pattern, so any
	 * trailing time is ignored and both values fall at midnight.
	 */
	public long getDays(String dateTimeStart, String dateTimeEnd, boolean ignoreTime) {
		Date valueStart, valueEnd;

		try {
			if (ignoreTime) {
				valueStart = new SimpleDateFormat(DATE_FORMAT_YMD).parse(dateTimeStart);
				valueEnd = new SimpleDateFormat(DATE_FORMAT_YMD).parse(dateTimeEnd);
			} else {
				valueStart = new SimpleDateFormat(DATE_FORMAT_YMDHMS).parse(dateTimeStart);
				valueEnd = new SimpleDateFormat(DATE_FORMAT_YMDHMS).parse(dateTimeEnd);
			}
			    
		} catch (ParseException e) {
		    e.printStackTrace();
		    return -1L;
		}
		
		long endTime = (valueEnd.getTime() - valueStart.getTime());
		return endTime >= 0 ? endTime / 86400000 : -1L;
	}

	/**
	 * Shifts the parsed date-time by whole 24-hour days and returns six strings: year, month, day,
	 * hour, minute, second. Returns null if parsing fails.
	 */
	public String[] addDaysToArray(String dateTimeStart, int days) 
	{
		String result = "";
		Date valueStart;

		try {
			valueStart = new SimpleDateFormat(DATE_FORMAT_YMDHMS).parse(dateTimeStart);
			    
		} 
		catch (ParseException e) 
		{
		    e.printStackTrace();
			return null;
		}
		long addTime = valueStart.getTime() + (long)days * 24 * 60 * 60 * 1000;
		result = new SimpleDateFormat("yyyy;MM;dd;HH;mm;ss").format(addTime);
		
		String[] check = result.split(";");
		return check;
	}
}
