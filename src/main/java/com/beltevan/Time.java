/*
 * Turns a millisecond timestamp into a display label relative to now. getSecondTime asks timeOnlie
 * for the elapsed label; timeOnlie picks a unit from the gap, and secondOnlie counts how many of
 * that unit fit. Labels in seconds, minutes or hours get the "before" string appended. Day counts
 * and gaps of 30 days or more are replaced by an absolute "MM月dd日 HH:mm" date. Every unit word
 * comes from string resources through DemoApplication.getInstance().
 */
package com.beltevan;

import com.galtedex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Time {
	public static String getSecondTime(long time){
		String result=null;
		try {
			// Set before any call that can throw, so an exception, or a label that matches no
			// suffix, returns an empty string rather than null.
			result="";
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			calendar.setTimeInMillis(time);
			String temp = timeOnlie(calendar);
			if (temp.endsWith(DemoApplication.getInstance().getString(
					R.string.second))
					|| temp.endsWith(DemoApplication.getInstance().getString(
							R.string.minutes))
					|| temp.endsWith(DemoApplication.getInstance().getString(
							R.string.hour))) {
				result = temp
						+ DemoApplication.getInstance().getString(
								R.string.before);
			}else if(temp.endsWith(DemoApplication.getInstance().getString(
							R.string.day))||temp.endsWith(DemoApplication.getInstance().getString(
									R.string.long_ago))){
				// The formatter uses the default locale and time zone; the Locale.CHINA calendar
				// only supplies the instant.
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");  
				Date d1 = calendar.getTime();  
				result = sdf.format(d1);
			}
		} catch (Exception e) {
		}
		return result;
	}
	public static String timeOnlie(Calendar time) {
		long timecur = time.getTimeInMillis();
		time.setTimeInMillis(timecur);
		Calendar currCalendar = Calendar.getInstance();
		long currTime = currCalendar.getTimeInMillis();
		long timeReg = time.getTimeInMillis();
		long millis = currTime - timeReg;
		long second = millis / 1000;
		// The thresholds are 60 s, 3600 s (one hour), 86400 s (one day) and 2592000 s (30 days).
		// For example, a gap of 5000 s gets flag 3600, which means hours. At 30 days or more the
		// flag stays -1, and secondOnlie turns that into long_ago.
		int flag = -1;
		if (second < 60) {
			flag = 1;
		} else if (second < 3600) {
			flag = 60;
		} else if (second < 86400) {
			flag = 3600;
		} else if (second < 2592000) {
			flag = 86400;
		}
		return secondOnlie(second, flag, 1);
	}

	/**
	 * Formats the elapsed seconds as a count of the unit given by unitSeconds
	 * (seconds per unit), raising count until it covers the elapsed time.
	 */
	private static String secondOnlie(long second, int unitSeconds, int count) {
		String unit;
		if (unitSeconds == 1) {
			unit = DemoApplication.getInstance().getString(R.string.second);
		} else if (unitSeconds == 60) {
			unit = DemoApplication.getInstance().getString(R.string.minutes);
		} else if (unitSeconds == 3600) {
			unit = DemoApplication.getInstance().getString(R.string.hour);
		} else if (unitSeconds == 86400) {
			unit = DemoApplication.getInstance().getString(R.string.day);
		} else {
			return DemoApplication.getInstance().getString(
					R.string.long_ago);
		}
		if (second < 60) {
			return "" + second + unit;
		}
		// Counts round up. For 150 s with unit 60, count 1 and 2 fail (150 ≥ 60, 150 ≥ 120), and
		// count 3 passes (150 < 180), giving "3" minutes. Because of the thresholds, recursion
		// goes at most 60, 24 or 30 levels deep.
		if (second < unitSeconds * count) {
			return "" + count + unit;
		} else {
			return secondOnlie(second, unitSeconds, count + 1);
		}
	}
}
