/*
 * Turns the time since a date into a Chinese relative label by testing ranges from shortest to
 * longest. A month counts as 30 days and a year as 365 days, and each count is rounded down.
 */
package com.meldarel.sciencelife.utils;

import java.util.Date;

/**
 * 类 名 称：RelativeDateFormat
 * 类 描 述：把时间显示成刚刚、n分钟前、n小时前、昨天、n天前、n月前、n年前
 *
 */
public class RelativeDateFormat {

	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 3600000L;
	private static final long ONE_DAY = 86400000L;
	private static final long ONE_MONTH = 30 * ONE_DAY;
	private static final long ONE_YEAR = 365 * ONE_DAY;

	public static String format(Date date) {
		// A date in the future gives a negative delta and reads as 刚刚. Example: 45 days gives 45 /
		// 30 = 1, so 1月前; 90 minutes gives 1小时前.
		long delta = new Date().getTime() - date.getTime();
		if (delta < ONE_MINUTE) {
			return "刚刚";
		}
		if (delta < ONE_HOUR) {
			return (delta / ONE_MINUTE) + "分钟前";
		}
		if (delta < ONE_DAY) {
			return (delta / ONE_HOUR) + "小时前";
		}
		if (delta < 2 * ONE_DAY) {
			return "昨天";
		}
		if (delta < ONE_MONTH) {
			return (delta / ONE_DAY) + "天前";
		}
		if (delta < ONE_YEAR) {
			return (delta / ONE_MONTH) + "月前";
		}
		return (delta / ONE_YEAR) + "年前";
	}

}
