/*
 * Builds SQL fragments beginning with " and " that limit a column to a date range, for appending
 * to an existing WHERE clause. Each bound is converted with SmallTool.toDate and formatted with
 * DigitStyle.formatDate. Two bounds give a between clause, one bound gives >= or <=, and none
 * gives an empty string.
 */
package com.net.comn.util;

import com.java.comn.util.DigitStyle;
import com.java.comn.util.SmallTool;

import java.util.Date;

/**
 * SQL语句工具，注意：这里的sql功能尽量集成所有数据库的使用，但是这个功能单一，没办法实现非常复杂的SQL
 */
public final class SQLUtil {

	/**
	 * 日期类型的范围查询（只精确到日，如果想要精确到秒，请使用兼容sql：<fieldName> = to_date('<yyyy-MM-dd
	 * HH:mm:ss>','yyyy-mm-dd HH24:mi:ss')）<br>
	 * 
	 * @param startDate
	 * @param endDate
	 * @param fieldName
	 *            数据库字段名
	 * @return
	 */
	public static String dateQueryAsDayStr(Object startDate, Object endDate, String fieldName) {
		// SQL Server style 120 formats as yyyy-mm-dd hh:mi:ss, and varchar(10) keeps only the
		// yyyy-mm-dd part, so the column is compared at day precision.
		return dateQueryStr(startDate, endDate, "convert(varchar(10)," + fieldName + ",120)");
	}

	/**
	 * 范围日期比较<br>
	 * <ul>
	 * <strong>兼容写法</strong>
	 * <li>String dateStr = new SimpleDateFormat("yyyy-MM-dd
	 * HH:mm:ss").format(new Date())</li>
	 * <li><fieldName> = to_date(<dateStr>,'yyyy-mm-dd HH24:mi:ss')</li>
	 * </ul>
	 * 
	 * @param startDate
	 * @param endDate
	 * @param fieldName
	 *            数据库字段名，例如：user表的id字段，查询时要使用u.id或者user.id（兼容写法）<br>
	 */
	public static String dateQueryStr(Object startDate, Object endDate, String fieldName) {
		Date tempStartDate = SmallTool.toDate(startDate, null);
		Date tempEndDate = SmallTool.toDate(endDate, null);
		String startDateStr = tempStartDate != null ? DigitStyle.formatDate(tempStartDate) : null;
		String endDateStr = tempEndDate != null ? DigitStyle.formatDate(tempEndDate) : null;
		// Example: with only a start date and field t.d, the result is " and t.d >= '<formatted
		// start>'". Bounds that cannot be converted count as absent.
		if (!SmallTool.isEmpty(startDateStr) && !SmallTool.isEmpty(endDateStr)) {
			return " and " + fieldName + " between '" + startDateStr + "' and '" + endDateStr + "'";
		} else if (!SmallTool.isEmpty(startDateStr) && SmallTool.isEmpty(endDateStr)) {
			return " and " + fieldName + " >= '" + startDateStr + "'";
		} else if (SmallTool.isEmpty(startDateStr) && !SmallTool.isEmpty(endDateStr)) {
			return " and " + fieldName + " <= '" + endDateStr + "'";
		} else {
			return "";
		}
	}

}
