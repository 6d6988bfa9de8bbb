/*
 * Each call reads the current day or hour in the default time zone and locale. DAY_OF_WEEK runs
 * from 1 (Sunday) to 7 (Saturday), and the hour is a two-digit 24-hour string such as "09".
 */
package com.minonor.waza.ad.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static int getCurrentDayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	public static String getCurrentDayOfWeekName() {
		Date d = new Date();
		SimpleDateFormat sf = new SimpleDateFormat ("EEEE");
		String str = sf.format(d);
		return str;
	}

	public static String getCurrentHour() {
		Date d = new Date();
		SimpleDateFormat sf = new SimpleDateFormat ("HH");
		String str = sf.format(d);
		return str;
	}

}
