/*
 * Formats a duration as text in Chinese units and compares two instants by calendar day.
 */
package com.java.comn.util;

import java.util.Calendar;

/**
 * 日期工具
 */
public final class DateHelp {

	/**
	 * 时长的可读名称，如：1天2小时3分4秒5毫秒
	 * @param ms 毫秒数
	 */
	public static String toApartName(Long ms) {
		if (ms == null) {
			return null;
		}
		long value = Math.abs(ms);
		long[] units = { 24 * 3600000L, 3600000L, 60000L, 1000L, 1L };
		String[] names = { "天", "小时", "分", "秒", "毫秒" };
		StringBuilder name = new StringBuilder();
		// Each unit takes the whole count left over from the larger ones, and zero counts are left
		// out: 90061005 ms gives 1天1小时1分1秒5毫秒, and 3600000 gives 1小时.
		for (int i = 0; i < units.length; i++) {
			long count = value / units[i];
			value %= units[i];
			if (count > 0) {
				name.append(count).append(names[i]);
			}
		}
		if (name.length() == 0) {
			return "0毫秒";
		}
		return ms < 0 ? name.insert(0, '-').toString() : name.toString();
	}

	/**
	 * 两个时间之间时长的可读名称
	 */
	public static String toApartName(Long startMs, Long endMs) {
		if (startMs == null || endMs == null) {
			return null;
		}
		return toApartName(endMs - startMs);
	}

	/**
	 * 两个时间是否同一天
	 */
	public static boolean isSameDay(long ms1, long ms2) {
		// Both calendars use the default time zone, so the same two instants can fall on one day
		// in one zone and on two days in another.
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(ms1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(ms2);
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}
}
