/*
 * Builds and reads hierarchical codes made of values wrapped and separated by a delimiter, such as
 * #1#5#9#. generateRelationCode appends one level to a parent code. getRelationValueArr and
 * getRelationValue read the levels back as typed values through SmallTool and ObjUtil, always with
 * the # delimiter. generateIsolationCode joins items into the same delimiter-wrapped form using a
 * chosen separator.
 */
package com.java.comn.encoder;

import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: 层级码 analysis
 * 
 */
public class CodeEncode {

	/**
	 * 生成关联码，使用默认间隔符 "#"
	 * @param valueObj 关联值
	 */
	public static String generateRelationCode(Object valueObj) {
		return generateRelationCode(null, valueObj, "#");
	}
	/**
	 * 生成关联码，使用默认间隔符 "#"
	 * @param preRelationCode 前层级关联码
	 * @param valueObj 关联值
	 */
	public static String generateRelationCode(String preRelationCode, Object valueObj) {
		return generateRelationCode(preRelationCode, valueObj, "#");
	}
	/**
	 * 生成关联码，连续重复的间隔符会合并为一个
	 * @param preRelationCode 前层级关联码
	 * @param valueObj 关联值
	 * @param partitionStr 关联码之间的间隔符，为空时使用 "#"
	 */
	public static String generateRelationCode(String preRelationCode, Object valueObj, String partitionStr) {
		// A null value adds no level, so the parent code comes back unchanged, possibly null.
		if (valueObj == null) {
			return preRelationCode;
		}
		if (SmallTool.isEmpty(partitionStr)) {
			partitionStr = "#";
		}
		if (SmallTool.isEmpty(preRelationCode)) {
			return new StringBuilder(partitionStr)
					.append(valueObj)
					.append(partitionStr)
					.toString();
		}
		if (!preRelationCode.startsWith(partitionStr)) {
			preRelationCode = new StringBuilder(partitionStr)
					.append(preRelationCode)
					.toString();
		}
		if (!preRelationCode.endsWith(partitionStr)) {
			preRelationCode = new StringBuilder(preRelationCode)
					.append(partitionStr)
					.toString();
		}
		// Normalises the parent before appending: e.g. a##b with # becomes #a##b# and then #a#b#,
		// giving #a#b#5# for value 5. Quoting makes regex characters in the separator literal, and
		// only the parent is collapsed, not the appended value.
		preRelationCode = preRelationCode.replaceAll("("+ Pattern.quote(partitionStr) +")+", Matcher.quoteReplacement(partitionStr));
		return new StringBuilder(preRelationCode)
				.append(valueObj)
				.append(partitionStr)
				.toString();
	}
	
	/**
	 * 针对 {@link CodeEncode#generateRelationCode(String, Object)} 方法解析返回值集合，间隔符为 "#"
	 * @param code 关联码
	 * @param relationClass 返回类型
	 */
	public static <T> T[] getRelationValueArr(String code, Class<T> relationClass) {
		// The separator is fixed to #, so codes built with a custom partitionStr are still read
		// with #.
		return SmallTool.convertArrValue(code, "#", relationClass);
	}
	/**
	 * 指定码返回值
	 * @param code 关联码，间隔符为 "#"
	 * @param index getRelationValueArr(code, relationClass) 返回数组中的索引，从 0 开始
	 * @param relationClass 返回类型，用于识别 getRelationValueArr(code, relationClass) 方法返回采集值类型
	 * @param defaultValue 自定义默认返回值，可null
	 */
	public static <T> T getRelationValue(String code, int index, Class<T> relationClass, T defaultValue) {
		Object[] relationValueArr = SmallTool.convertArrValue(code, "#", relationClass);
		return getRelationValue(relationValueArr, index, relationClass, defaultValue);
	}
	/**
	 * 数组-指定码返回值
	 * @param relationValueArr 关联码，编码采集数
	 * @param index 数组中的索引，从 0 开始
	 * @param relationClass 返回类型，用于识别 getRelationValueArr(code, relationClass) 方法返回采集值类型
	 * @param defaultValue 自定义默认返回值，可null
	 */
	public static <T> T getRelationValue(Object[] relationValueArr, int index, Class<T> relationClass, T defaultValue) {
		// A null or empty array, an index outside 0..length-1 or a null type falls back to
		// ObjUtil.defaultValueConvert with the given default.
		if (relationValueArr == null || relationValueArr.length == 0 || index < 0 || index >= relationValueArr.length || relationClass == null) {
			return ObjUtil.defaultValueConvert(relationClass, defaultValue);
		}
		return ObjUtil.valueConvert(relationValueArr[index], relationClass, defaultValue);
	}
	
	/**
	 * 生成隔离编码
	 */
	public static String generateIsolationCode(String partitionStr, String code) {
		if (SmallTool.isEmpty(partitionStr) || SmallTool.isEmpty(code)) {
			return "";
		}
		partitionStr = partitionStr.trim();
		// String.split treats the trimmed separator as a regular expression, and the parts go
		// through the List overload, e.g. a,b with , gives ,a,b,.
		String[] codeArr = code.split(partitionStr);
		return generateIsolationCode(partitionStr, codeArr);
	}
	
	/**
	 * 生成隔离编码
	 */
	public static String generateIsolationCode(String partitionStr, Object[] codeArr) {
		if (codeArr == null || codeArr.length == 0) {
			return "";
		}
		return generateIsolationCode(partitionStr, Arrays.asList(codeArr));
	}
	
	/**
	 * 生成隔离编码
	 */
	public static String generateIsolationCode(String partitionStr, List<?> codeList) {
		if (codeList == null) {
			return "";
		}
		// With an empty list the separator is blanked, so the result below reduces to the empty
		// string.
		if (SmallTool.isEmpty(partitionStr) || codeList.size() == 0) {
			partitionStr = "";
		}
		partitionStr = partitionStr.trim();
		StringBuffer sf = new StringBuffer(partitionStr);
		Object obj = null;
		for (int i = 0; i < codeList.size(); i++) {
			obj = codeList.get(i);
			if (obj != null) {
				sf.append(obj.toString().trim());
				sf.append(partitionStr);
			}
		}
		// Only the leading separator is present when nothing was appended, as when every element
		// is null, so the result is empty rather than a lone separator.
		if (sf.length() == partitionStr.length()) {
			return "";
		}
		return sf.toString();
	}
	
	
}
