/*
 * Tests whether a value is an integer, a digit string, a decimal or date-like. Each check accepts
 * the matching boxed or date types outright; anything else has its toString() matched in full
 * against a precompiled pattern. null always gives false.
 */
package com.java.comn.util;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 正则工具类
 *
 */
public final class PatternHelp {

    /**
     * 整数正则
     */
    public static final Pattern INTEGER_PATTERN = Pattern.compile("((-)|(\\+)){0,1}\\d+");

    /**
     * 数字正则
     */
    public static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+");

    /**
     * 小数正则
     */
    public static final Pattern DECIMAL_PATTERN = Pattern.compile("((-)|(\\+)){0,1}((\\d+\\.\\d*)|(\\.\\d+))");

    /**
     * 日期正则
     */
    public static final Pattern DATE_PATTERN = Pattern.compile("(\\d{2,4})(\\D\\d{1,2}){0,5}(\\D\\d{1,3}){0,1}\\D{0,1}");

    /**
     * 是否是整数
     *
     * @param obj
     * @return
     */
    public static boolean isInteger(Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj instanceof Byte || obj instanceof Short || obj instanceof Integer || obj instanceof Long) {
            return true;
        } else {
            // matches() requires the whole string to fit: one optional + or - followed by digits,
            // so "+12" passes and "1.0" fails.
            return INTEGER_PATTERN.matcher(obj.toString()).matches();
        }

    }

    /**
     * 是否是数字
     *
     * @param obj
     * @return
     */
    public static boolean isNumber(Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj instanceof Byte || obj instanceof Short || obj instanceof Integer || obj instanceof Long) {
            return true;
        } else {
            // The string pattern allows no sign, so a negative Integer passes through the type
            // check while the string "-5" fails.
            return NUMBER_PATTERN.matcher(obj.toString()).matches();
        }

    }

    /**
     * 是否是小数
     *
     * @param obj
     * @return
     */
    public static boolean isDecimal(Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj instanceof Float || obj instanceof Double) {
            return true;
        } else {
            // A dot is required, with digits on at least one side: "1." and ".5" match, but "5"
            // does not.
            return DECIMAL_PATTERN.matcher(obj.toString()).matches();
        }

    }

    /**
     * 是否是日期
     *
     * @param obj
     * @return
     */
    public static boolean isDate(Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj instanceof Date || obj instanceof Calendar) {
            return true;
        } else {
            // The pattern is 2–4 digits, then up to five groups of a separator plus 1–2 digits,
            // then an optional separator plus 1–3 digits, then one optional trailing non-digit. A
            // bare "1234" therefore also matches.
            return DATE_PATTERN.matcher(obj.toString()).matches();
        }

    }

}
