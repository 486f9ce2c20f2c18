/*
 * Static helpers for emptiness and equality tests, lenient conversion of arbitrary objects to
 * numbers, booleans, characters, dates and calendars, regex and wildcard matching, and reshaping
 * of strings. Every numeric conversion goes through toDecimal, date conversion tries DATE_PATTERNS
 * in order through the strict four-argument toDate, and convertArrValue hands each split item to
 * ObjUtil.valueConvert. The to* conversions return the caller's default instead of throwing when
 * the input cannot be converted.
 */
package com.java.comn.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用小工具：判空、比较、类型转换、正则、字符串处理
 */
public final class SmallTool {

	/**
	 * 字符串转日期时依次尝试的格式
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd",
			"HH:mm:ss" };

	/**
	 * 是否为空：null、空字符串、空集合、空Map、空数组
	 */
	public static boolean isEmpty(Object obj) {
		return isEmpty(obj, true, true);
	}

	/**
	 * 是否为空
	 * @param obj 对象
	 * @param isCheckEmptyString 为true时空字符串视为空
	 * @param isCheckEmptyCollection 为true时空集合、空Map、空数组视为空
	 */
	public static boolean isEmpty(Object obj, boolean isCheckEmptyString, boolean isCheckEmptyCollection) {
		if (obj == null) {
			return true;
		}
		// Strings are decided before the collection checks, so a non-empty string is never empty
		// and a whitespace-only string counts as non-empty; when isCheckEmptyString is false, even
		// "" is non-empty.
		if (obj instanceof CharSequence) {
			return isCheckEmptyString && ((CharSequence) obj).length() == 0;
		}
		if (!isCheckEmptyCollection) {
			return false;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}

	public static boolean notEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/**
	 * 是否相等，两者都为null时相等
	 */
	public static boolean isEqual(Object obj1, Object obj2) {
		if (obj1 == obj2) {
			return true;
		}
		if (obj1 == null || obj2 == null) {
			return false;
		}
		return obj1.equals(obj2);
	}

	/**
	 * 是否相等，任一为null时不相等
	 */
	public static boolean isEqualNotNull(Object obj1, Object obj2) {
		return obj1 != null && obj2 != null && obj1.equals(obj2);
	}

	public static String toString(Object obj, String defaultValue) {
		return obj == null ? defaultValue : obj.toString();
	}

	/**
	 * 转成数值，不能转换时返回null
	 */
	private static BigDecimal toDecimal(Object obj) {
		if (obj == null) {
			return null;
		}
		try {
			// Parsing the trimmed text accepts any Number or numeric string, such as " 12.9 " or
			// "1e3"; anything else becomes null and the caller falls back to its default.
			return new BigDecimal(obj.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Boolean toBoolean(Object obj, Boolean defaultValue) {
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		if (obj instanceof Number) {
			// Any non-zero number is true, e.g. 0.5; null turns into "" below and so returns the
			// default.
			return ((Number) obj).doubleValue() != 0;
		}
		String value = toString(obj, "").trim();
		if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
			return Boolean.FALSE;
		}
		return defaultValue;
	}

	public static Byte toByte(Object obj, Byte defaultValue) {
		BigDecimal value = toDecimal(obj);
		// Narrowing drops the fraction and keeps only low-order bits, so "12.9" gives 12 in the
		// integer conversions, and "300" gives 44 here.
		return value == null ? defaultValue : Byte.valueOf(value.byteValue());
	}

	public static Short toShort(Object obj, Short defaultValue) {
		BigDecimal value = toDecimal(obj);
		return value == null ? defaultValue : Short.valueOf(value.shortValue());
	}

	public static Integer toInteger(Object obj, Integer defaultValue) {
		BigDecimal value = toDecimal(obj);
		return value == null ? defaultValue : Integer.valueOf(value.intValue());
	}

	public static Long toLong(Object obj, Long defaultValue) {
		BigDecimal value = toDecimal(obj);
		return value == null ? defaultValue : Long.valueOf(value.longValue());
	}

	public static Float toFloat(Object obj, Float defaultValue) {
		BigDecimal value = toDecimal(obj);
		return value == null ? defaultValue : Float.valueOf(value.floatValue());
	}

	public static Double toDouble(Object obj, Double defaultValue) {
		BigDecimal value = toDecimal(obj);
		return value == null ? defaultValue : Double.valueOf(value.doubleValue());
	}

	/**
	 * 转成字符：字符本身，或只有一个字符的字符串
	 */
	public static Character toCharacter(Object obj, Character defaultValue) {
		if (obj instanceof Character) {
			return (Character) obj;
		}
		if (obj instanceof CharSequence && ((CharSequence) obj).length() == 1) {
			return ((CharSequence) obj).charAt(0);
		}
		return defaultValue;
	}

	/**
	 * 转成日期：Date、Calendar、毫秒数，或常见格式的日期字符串
	 */
	public static Date toDate(Object obj, Date defaultValue) {
		return toDate(obj, defaultValue, TimeZone.getDefault());
	}

	/**
	 * 同上，字符串按指定时区读取
	 */
	public static Date toDate(Object obj, Date defaultValue, TimeZone zone) {
		if (obj instanceof Date) {
			return (Date) obj;
		}
		if (obj instanceof Calendar) {
			return ((Calendar) obj).getTime();
		}
		if (obj instanceof Number) {
			return new Date(((Number) obj).longValue());
		}
		if (isEmpty(obj)) {
			return defaultValue;
		}
		String value = obj.toString().trim();
		// Patterns are tried in the order of DATE_PATTERNS and the first full match wins; a
		// time-only string matches only "HH:mm:ss", which leaves the date part at the epoch day.
		for (String pattern : DATE_PATTERNS) {
			Date date = toDate(value, null, pattern, zone);
			if (date != null) {
				return date;
			}
		}
		return defaultValue;
	}

	/**
	 * 按指定格式转成日期，整个字符串都要符合格式
	 */
	public static Date toDate(String value, Date defaultValue, String pattern) {
		return toDate(value, defaultValue, pattern, TimeZone.getDefault());
	}

	private static Date toDate(String value, Date defaultValue, String pattern, TimeZone zone) {
		if (isEmpty(value) || isEmpty(pattern)) {
			return defaultValue;
		}
		// A new format is built for each call because SimpleDateFormat keeps parse state and is
		// not thread-safe; strict mode rejects out-of-range fields such as month 13 instead of
		// rolling them over.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(zone);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(value.trim(), position);
		// 整个字符串都符合格式才算转换成功
		return date == null || position.getIndex() != value.trim().length() ? defaultValue : date;
	}

	public static Calendar toCal(Date date) {
		if (date == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	public static Calendar toCal(Object obj, Calendar defaultValue) {
		Date date = toDate(obj, null);
		return date == null ? defaultValue : toCal(date);
	}

	/**
	 * 是否整数
	 */
	public static boolean isNumber(Object obj) {
		return PatternHelp.isInteger(obj);
	}

	/**
	 * 是否数值（整数或小数）
	 */
	public static boolean isDecimal(Object obj) {
		return PatternHelp.isInteger(obj) || PatternHelp.isDecimal(obj) || obj instanceof BigDecimal;
	}

	@SafeVarargs
	public static <T> List<T> asList(T... arr) {
		// Copying into an ArrayList gives a resizable list, unlike the fixed-size view from
		// Arrays.asList, and a null array gives an empty list.
		return arr == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(arr));
	}

	/**
	 * 按比较器对Map排序，返回有序的新Map
	 */
	public static <K, V> Map<K, V> sort(Map<K, V> map, Comparator<Map.Entry<K, V>> comparator) {
		if (map == null || comparator == null) {
			return null;
		}
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
		// List.sort is stable, so entries the comparator ranks equal keep the source map's
		// iteration order, and the LinkedHashMap then keeps the sorted order.
		entries.sort(comparator);
		Map<K, V> sortMap = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : entries) {
			sortMap.put(entry.getKey(), entry.getValue());
		}
		return sortMap;
	}

	/**
	 * 按间隔符拆分字符串，各段（空段除外）转成指定类型的数组
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] convertArrValue(String value, String separator, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		if (!isEmpty(value)) {
			// The separator is quoted, so "." or "|" split literally; empty segments are dropped,
			// so "1,,2" with "," yields two items.
			for (String item : value.split(Pattern.quote(separator))) {
				if (!item.isEmpty()) {
					list.add(ObjUtil.valueConvert(item, clazz, null));
				}
			}
		}
		// The array is created with clazz as its element type instead of Object, so a caller
		// passing Integer.class receives an Integer[].
		return list.toArray((T[]) Array.newInstance(clazz, list.size()));
	}

	/**
	 * 取正则第一次匹配的指定分组，不匹配时返回null
	 */
	public static String findMatcherContent(String value, String regex, int group) {
		return findMatcherContent(value, regex, new int[] { group })[0];
	}

	/**
	 * 取正则第一次匹配的多个分组，返回数组与groups一一对应，不匹配的分组为null
	 */
	public static String[] findMatcherContent(String value, String regex, int[] groups) {
		String[] result = new String[groups.length];
		if (value == null) {
			return result;
		}
		Matcher matcher = Pattern.compile(regex).matcher(value);
		if (matcher.find()) {
			for (int i = 0; i < groups.length; i++) {
				// A group index above the pattern's group count leaves that slot null instead of
				// throwing; group 0 is the whole match.
				if (groups[i] <= matcher.groupCount()) {
					result[i] = matcher.group(groups[i]);
				}
			}
		}
		return result;
	}

	/**
	 * 整个字符串是否匹配正则
	 */
	public static boolean matches(String value, String regex) {
		return value != null && regex != null && value.matches(regex);
	}

	/**
	 * 通配符匹配：* 匹配任意个字符，? 匹配一个字符
	 */
	public static boolean isPlaceholderMatch(String pattern, String text) {
		if (pattern == null || text == null) {
			return false;
		}
		StringBuilder regex = new StringBuilder();
		// The zero-width split keeps each * and ? as its own piece: "a*.txt" becomes "a", "*",
		// ".txt", then \Qa\E.*\Q.txt\E, so the dot is literal and the whole text must match.
		for (String part : pattern.split("((?<=[*?])|(?=[*?]))")) {
			regex.append("*".equals(part) ? ".*" : "?".equals(part) ? "." : Pattern.quote(part));
		}
		return text.matches(regex.toString());
	}

	public static String join(String[] arr, String separator) {
		return arr == null ? null : String.join(separator, arr);
	}

	public static String repeat(char ch, int count) {
		// Non-positive counts return "" before reaching String.repeat, which throws on a negative
		// count.
		return count <= 0 ? "" : String.valueOf(ch).repeat(count);
	}

	/**
	 * 所有字符串的公共前缀，列表为空或含null时返回null
	 */
	public static String getCommonPrefix(List<String> values) {
		// Rejecting null elements here keeps value.length() in the loop from failing.
		if (values == null || values.isEmpty() || values.contains(null)) {
			return null;
		}
		String prefix = values.get(0);
		for (String value : values) {
			int i = 0;
			// Each value can only shorten the prefix, and comparing the first value with itself
			// changes nothing; "user_id" and "user_name" give "user_".
			while (i < prefix.length() && i < value.length() && prefix.charAt(i) == value.charAt(i)) {
				i++;
			}
			prefix = prefix.substring(0, i);
		}
		return prefix;
	}

	/**
	 * 首字母小写
	 */
	public static String firstOneLowerCase(String value) {
		if (isEmpty(value)) {
			return value;
		}
		return value.substring(0, 1).toLowerCase() + value.substring(1);
	}

	/**
	 * 驼峰转下划线：userName -> user_name
	 */
	public static String humpToUnderline(String value) {
		if (value == null) {
			return null;
		}
		// An underscore goes in only where a lowercase letter or digit meets an uppercase letter,
		// so "userID" gives "user_ID" and then "user_id".
		return value.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
	}

	/**
	 * 驼峰各单词首字母，小写：UserInfo -> ui
	 */
	public static String initial(String value) {
		if (isEmpty(value)) {
			return value;
		}
		// The first character is kept whatever its case and only uppercase letters follow it, so
		// "UserInfo" and "userInfo" both give "ui".
		return (value.charAt(0) + value.substring(1).replaceAll("[^A-Z]", "")).toLowerCase();
	}
}
