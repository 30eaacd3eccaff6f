/*
 * Holds a labelled hour and minute, parsed from and written back as label:hour:minute, and turns
 * them into epoch milliseconds on today's date or into a 12-hour display string.
 */
package com.galviza.bluelight;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeOfDay {
	private String label;
	private int hour;
	private int minute;

	public static String separator = ":"; // may not be "comma"

	/**
	 * Expects three colon-separated parts; for example "on:7:5" gives hour 7 and minute 5.
	 */
	public TimeOfDay(String timeStr) {
		String[] comps = timeStr.split(":");
		label = comps[0];
		hour = Integer.parseInt(comps[1]);
		minute = Integer.parseInt(comps[2]);
	}

	// construct with explicit fields
	public TimeOfDay(String label, int hour, int minute) {
		this.label = label;
		this.hour = hour;
		this.minute = minute;
	}

	public long toTodayMillis() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, this.getHour());
		c.set(Calendar.MINUTE, this.getMinute());
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis();
	}

	String padTwo(int x) {
		return (x < 10 ? "0" : "") + x;
	}
	
	/**
	 * Parses the 24-hour text and formats it again, e.g. 14 and 5 give "14:05" and then "2:05 PM"
	 * in the default locale; if parsing fails, the 24-hour text is returned.
	 */
	public String formatTime12() {
		String result = hour + ":" + padTwo(minute);
		try {
			SimpleDateFormat format24 = new SimpleDateFormat("H:mm");
			SimpleDateFormat format12 = new SimpleDateFormat("h:mm aa");
			Date dt = format24.parse(result);
			result = format12.format(dt);
		} catch (Exception e) {
			// ignore
		}
		return result;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	@Override
	public String toString() {
		return label + ":" + hour + ":" + minute;
	}
}
