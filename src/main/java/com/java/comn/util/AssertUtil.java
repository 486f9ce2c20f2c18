/*
 * Runs one-shot checks on a value (boolean, sign of a number, regex match, null, emptiness,
 * equality) and reports a failed check in one of three ways chosen by the caller. Each check
 * family is a set of overloads that fill in defaults and forward to one full method taking
 * isAllowNull, errorMsg, errorCode and errorMsgList. That full method converts the value through
 * SmallTool and returns true when the condition holds. Otherwise, if errorMsg is non-empty, it
 * appends the message to errorMsgList or, when no list is given, hands it with errorCode (default
 * -999999999) to MsgException.throwException. In the boolean, numeric and pattern checks,
 * overloads without isAllowNull make null fail in the is-group and pass in the not-group; no state
 * is kept between calls.
 */
package com.java.comn.util;

import com.java.comn.exception.MsgException;

import java.util.List;

/**
 * 用于判断条件
 */
public final class AssertUtil {



	/**
	 * 是否符合条件
	 * @param obj 对象
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:符合,false:不符合
	 */
	public final static boolean isTrue(Object obj, String errorMsg) {
		// Strict form: a null result from SmallTool.toBoolean fails, and with no code or list a
		// non-empty errorMsg goes to MsgException with the default code.
		return isTrue(obj, false, errorMsg, null, null);
	}

	/**
	 * Collecting form: on failure errorMsg is appended to errorMsgList instead of being raised, so
	 * a caller can run several checks and inspect the list afterwards; passing a null list falls
	 * back to the raising path.
	 */
	public final static boolean isTrue(Object obj, String errorMsg, List<String> errorMsgList) {
		return isTrue(obj, false, errorMsg, null, errorMsgList);
	}

	/**
	 * With isAllowNull true, a value whose conversion yields null passes silently instead of
	 * reporting errorMsg.
	 */
	public final static boolean isTrue(Object obj, boolean isAllowNull, String errorMsg) {
		return isTrue(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean isTrue(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return isTrue(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	/**
	 * The errorCode overloads only change the code handed to MsgException; when a list is also
	 * given the code is ignored.
	 */
	public final static boolean isTrue(Object obj, String errorMsg, Integer errorCode) {
		return isTrue(obj, false, errorMsg, errorCode, null);
	}

	public final static boolean isTrue(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return isTrue(obj, false, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean isTrue(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return isTrue(obj, isAllowNull, errorMsg, errorCode, null);
	}

	/**
	 * Full form that every isTrue overload ends in; the three exits are true on success, true on
	 * an allowed null, and false after reporting.
	 */
	public final static boolean isTrue(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// Conversion with default null, so null here covers a null input and any input for which
		// toBoolean returns its default; the null branch below depends on that default.
		Boolean value = SmallTool.toBoolean(obj, null);
		// The null test comes first because unboxing a null Boolean in the && would throw
		// NullPointerException.
		if((value!=null) && value) {
			return true;
		}
		// Only reached when value is false or null; e.g. if toBoolean yields null, isAllowNull
		// true returns true with no message, while false falls through to the report.
		if((value==null) && isAllowNull) {
			return true;
		}
		// An empty errorMsg, as judged by SmallTool.isEmpty, turns the check into a silent
		// predicate: it returns false without collecting or raising anything.
		if(!SmallTool.isEmpty(errorMsg)) {
			// A non-null list takes priority over raising. The list must accept add, so an
			// unmodifiable list would throw UnsupportedOperationException here.
			if(errorMsgList!=null) {
				errorMsgList.add(errorMsg);
			}else {
				// A missing code falls back to -999999999; reassigning the parameter only changes
				// this local copy.
				errorCode = (errorCode==null) ? -999999999 : errorCode;
				// Raising path; the return false below runs after this only if this call returns
				// normally.
				MsgException.throwException(errorMsg, errorCode);
			}
		}
		// False means the check failed, whether the message was collected or suppressed by an
		// empty errorMsg.
		return false;
	}

	
	
	/**
	 * 是否不符合条件
	 * @param obj 对象
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:不符合,false:符合
	 */
	public final static boolean isFalse(Object obj, String errorMsg) {
		// Mirror of isTrue: passes only when SmallTool.toBoolean yields false, and null fails
		// unless allowed.
		return isFalse(obj, false, errorMsg, null, null);
	}

	public final static boolean isFalse(Object obj, String errorMsg, List<String> errorMsgList) {
		return isFalse(obj, false, errorMsg, null, errorMsgList);
	}

	public final static boolean isFalse(Object obj, boolean isAllowNull, String errorMsg) {
		return isFalse(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean isFalse(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return isFalse(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean isFalse(Object obj, String errorMsg, Integer errorCode) {
		// Goes through the four-argument errorCode overload instead of straight to the full
		// method; that overload adds a null list, so the result matches the sibling forms.
		return isFalse(obj, false, errorMsg, errorCode);
	}

	public final static boolean isFalse(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return isFalse(obj, false, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean isFalse(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return isFalse(obj, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean isFalse(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// Keeps the null default so an unconvertible or null input is told apart from a real
		// false.
		Boolean value = SmallTool.toBoolean(obj, null);
		// value!=null guards the unboxing of !value; a true value fails here just as false fails
		// in isTrue.
		if((value!=null) && !value) {
			return true;
		}
		// Same null rule as isTrue: with isAllowNull false, a null conversion fails and triggers
		// the message.
		if((value==null) && isAllowNull) {
			return true;
		}
		if(!SmallTool.isEmpty(errorMsg)) {
			if(errorMsgList!=null) {
				errorMsgList.add(errorMsg);
			}else {
				errorCode = (errorCode==null) ? -999999999 : errorCode;
				MsgException.throwException(errorMsg, errorCode);
			}
		}
		return false;
	}
	
	
	
	
	
	
	
	
	//=================================数值===========================================//
	/**
	 * 是否等于0
	 * @param obj 对象（会转成double）
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:是,false:否
	 */
	public final static boolean isZero(Object obj, String errorMsg) {
		return isZero(obj, false, errorMsg, null, null);
	}

	public final static boolean isZero(Object obj, String errorMsg, List<String> errorMsgList) {
		return isZero(obj, false, errorMsg, null, errorMsgList);
	}

	public final static boolean isZero(Object obj, boolean isAllowNull, String errorMsg) {
		return isZero(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean isZero(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return isZero(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean isZero(Object obj, String errorMsg, Integer errorCode) {
		return isZero(obj, false, errorMsg, errorCode, null);
	}

	public final static boolean isZero(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return isZero(obj, false, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean isZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return isZero(obj, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean isZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// The null default lets a missing or unconvertible value be told apart from a real 0.0.
		Double value = SmallTool.toDouble(obj, null);
		// value==0 unboxes the Double and compares numerically, so both 0.0 and -0.0 pass; NaN is
		// not equal to 0 and fails, as it fails every comparison in the numeric is-checks.
		if((value!=null) && (value==0)) {
			return true;
		}
		// Null handling is identical to the boolean checks, so isZero(null) fails and reports
		// under the short overloads.
		if((value==null) && isAllowNull) {
			return true;
		}
		if(!SmallTool.isEmpty(errorMsg)) {
			if(errorMsgList!=null) {
				errorMsgList.add(errorMsg);
			}else {
				errorCode = (errorCode==null) ? -999999999 : errorCode;
				MsgException.throwException(errorMsg, errorCode);
			}
		}
		return false;
	}

	
	
	/**
	 * 是否大于0
	 * @param obj 对象（会转成double）
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:是,false:否
	 */
	public final static boolean isGtZero(Object obj, String errorMsg) {
		// Strictly positive: a converted 0.0 fails here while it passes isGteZero.
		return isGtZero(obj, false, errorMsg, null, null);
	}

	public final static boolean isGtZero(Object obj, String errorMsg, List<String> errorMsgList) {
		return isGtZero(obj, false, errorMsg, null, errorMsgList);
	}

	public final static boolean isGtZero(Object obj, boolean isAllowNull, String errorMsg) {
		return isGtZero(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean isGtZero(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return isGtZero(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean isGtZero(Object obj, String errorMsg, Integer errorCode) {
		return isGtZero(obj, false, errorMsg, errorCode, null);
	}

	public final static boolean isGtZero(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return isGtZero(obj, false, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean isGtZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return isGtZero(obj, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean isGtZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// Converted once; the comparison below and the null branch both read this local.
		Double value = SmallTool.toDouble(obj, null);
		// Example: 0.5 passes; 0.0 and -3.0 skip both returns and report errorMsg.
		if((value!=null) && (value>0)) {
			return true;
		}
		// Only a null conversion with isAllowNull set passes without a positive value.
		if((value==null) && isAllowNull) {
			return true;
		}
		if(!SmallTool.isEmpty(errorMsg)) {
			if(errorMsgList!=null) {
				errorMsgList.add(errorMsg);
			}else {
				errorCode = (errorCode==null) ? -999999999 : errorCode;
				MsgException.throwException(errorMsg, errorCode);
			}
		}
		return false;
	}

	
	
	/**
	 * 是否大于等于0
	 * @param obj 对象（会转成double）
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:是,false:否
	 */
	public final static boolean isGteZero(Object obj, String errorMsg) {
		// Non-negative: differs from isGtZero only at zero, which passes here.
		return isGteZero(obj, false, errorMsg, null, null);
	}

	public final static boolean isGteZero(Object obj, String errorMsg, List<String> errorMsgList) {
		return isGteZero(obj, false, errorMsg, null, errorMsgList);
	}

	public final static boolean isGteZero(Object obj, boolean isAllowNull, String errorMsg) {
		return isGteZero(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean isGteZero(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return isGteZero(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean isGteZero(Object obj, String errorMsg, Integer errorCode) {
		return isGteZero(obj, false, errorMsg, errorCode, null);
	}

	public final static boolean isGteZero(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return isGteZero(obj, false, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean isGteZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return isGteZero(obj, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean isGteZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		Double value = SmallTool.toDouble(obj, null);
		// Example: 0.0, -0.0 and 7.0 pass; -0.01 fails, and so does NaN.
		if((value!=null) && (value>=0)) {
			return true;
		}
		// A null value never compares as zero here; it passes only through isAllowNull.
		if((value==null) && isAllowNull) {
			return true;
		}
		if(!SmallTool.isEmpty(errorMsg)) {
			if(errorMsgList!=null) {
				errorMsgList.add(errorMsg);
			}else {
				errorCode = (errorCode==null) ? -999999999 : errorCode;
				MsgException.throwException(errorMsg, errorCode);
			}
		}
		return false;
	}

	
	
	/**
	 * 是否小于0
	 * @param obj 对象（会转成double）
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:是,false:否
	 */
	public final static boolean isLtZero(Object obj, String errorMsg) {
		// Strictly negative: 0.0 fails, and so does -0.0 because it does not compare below zero.
		return isLtZero(obj, false, errorMsg, null, null);
	}

	public final static boolean isLtZero(Object obj, String errorMsg, List<String> errorMsgList) {
		return isLtZero(obj, false, errorMsg, null, errorMsgList);
	}

	public final static boolean isLtZero(Object obj, boolean isAllowNull, String errorMsg) {
		return isLtZero(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean isLtZero(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return isLtZero(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean isLtZero(Object obj, String errorMsg, Integer errorCode) {
		return isLtZero(obj, false, errorMsg, errorCode, null);
	}

	public final static boolean isLtZero(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return isLtZero(obj, false, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean isLtZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return isLtZero(obj, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean isLtZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		Double value = SmallTool.toDouble(obj, null);
		// Example: -1.0 passes; 0.0 and 2.5 fail and report.
		if((value!=null) && (value<0)) {
			return true;
		}
		if((value==null) && isAllowNull) {
			return true;
		}
		if(!SmallTool.isEmpty(errorMsg)) {
			if(errorMsgList!=null) {
				errorMsgList.add(errorMsg);
			}else {
				errorCode = (errorCode==null) ? -999999999 : errorCode;
				MsgException.throwException(errorMsg, errorCode);
			}
		}
		return false;
	}

	
	
	/**
	 * 是否小于等于0
	 * @param obj 对象（会转成double）
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:是,false:否
	 */
	public final static boolean isLteZero(Object obj, String errorMsg) {
		// Non-positive: differs from isLtZero only at zero, which passes here.
		return isLteZero(obj, false, errorMsg, null, null);
	}

	public final static boolean isLteZero(Object obj, String errorMsg, List<String> errorMsgList) {
		return isLteZero(obj, false, errorMsg, null, errorMsgList);
	}

	public final static boolean isLteZero(Object obj, boolean isAllowNull, String errorMsg) {
		return isLteZero(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean isLteZero(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return isLteZero(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean isLteZero(Object obj, String errorMsg, Integer errorCode) {
		return isLteZero(obj, false, errorMsg, errorCode, null);
	}

	public final static boolean isLteZero(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return isLteZero(obj, false, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean isLteZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return isLteZero(obj, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean isLteZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		Double value = SmallTool.toDouble(obj, null);
		// Example: 0.0 and -4.0 pass; 0.1 fails, as does NaN.
		if((value!=null) && (value<=0)) {
			return true;
		}
		if((value==null) && isAllowNull) {
			return true;
		}
		if(!SmallTool.isEmpty(errorMsg)) {
			if(errorMsgList!=null) {
				errorMsgList.add(errorMsg);
			}else {
				errorCode = (errorCode==null) ? -999999999 : errorCode;
				MsgException.throwException(errorMsg, errorCode);
			}
		}
		return false;
	}

	
	
	//==================字符串正则匹配====================================//

	/**
	 * 是否匹配传入的正则表达式
	 * 
	 * @param obj 对象（会转成字符串）
	 * @param regex 正则表达式如:\\d+
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:是,false:否
	 */
	public final static boolean isMatche(Object obj, String regex, String errorMsg) {
		// Pattern checks match the text form of obj, not obj itself; the short overloads make null
		// text fail.
		return isMatche(obj, regex, false, errorMsg, null, null);
	}

	public final static boolean isMatche(Object obj, String regex, String errorMsg, List<String> errorMsgList) {
		return isMatche(obj, regex, false, errorMsg, null, errorMsgList);
	}

	public final static boolean isMatche(Object obj, String regex, boolean isAllowNull, String errorMsg) {
		return isMatche(obj, regex, isAllowNull, errorMsg, null, null);
	}

	public final static boolean isMatche(Object obj, String regex, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return isMatche(obj, regex, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean isMatche(Object obj, String regex, String errorMsg, Integer errorCode) {
		return isMatche(obj, regex, false, errorMsg, errorCode, null);
	}

	public final static boolean isMatche(Object obj, String regex, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return isMatche(obj, regex, false, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean isMatche(Object obj, String regex, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return isMatche(obj, regex, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean isMatche(Object obj, String regex, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// Text comes from SmallTool.toString with default null, so null marks a value with no text
		// form as well as a null input.
		String value = SmallTool.toString(obj, null);
		// String.matches needs the whole string to match: with regex \\d+, "123" passes but "12a"
		// fails. A null regex makes any non-null value fail, and a malformed regex makes matches
		// throw PatternSyntaxException.
		if((value!=null) && (regex!=null) && value.matches(regex)) {
			return true;
		}
		// Null text passes only if allowed; a null regex with non-null text is not rescued by
		// isAllowNull.
		if((value==null) && isAllowNull) {
			return true;
		}
		if(!SmallTool.isEmpty(errorMsg)) {
			if(errorMsgList!=null) {
				errorMsgList.add(errorMsg);
			}else {
				errorCode = (errorCode==null) ? -999999999 : errorCode;
				MsgException.throwException(errorMsg, errorCode);
			}
		}
		return false;
	}

	
	//==========================判断（为null不弹出错误信息）=============================//
	/**
	 * 是否为空
	 * @param obj 对象
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true-空,false-不为空
	 */
	public final static boolean isNull(Object obj, String errorMsg) {
		// No isAllowNull flag here: null is itself the passing case.
		return isNull(obj, errorMsg, null, null);
	}

	public final static boolean isNull(Object obj, String errorMsg, List<String> errorMsgList) {
		return isNull(obj, errorMsg, null, errorMsgList);
	}

	public final static boolean isNull(Object obj, String errorMsg, Integer errorCode) {
		return isNull(obj, errorMsg, errorCode, null);
	}

	public final static boolean isNull(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// Plain reference test with no conversion, so an empty string or empty collection is not
		// null and fails.
		if(obj==null) {
			return true;
		}
		// Any non-null obj reaches the report, so this raises or collects exactly when a value is
		// present.
		if(!SmallTool.isEmpty(errorMsg)) {
			if(errorMsgList!=null) {
				errorMsgList.add(errorMsg);
			}else {
				errorCode = (errorCode==null) ? -999999999 : errorCode;
				MsgException.throwException(errorMsg, errorCode);
			}
		}
		return false;
	}

	
	
	/**
	 * 是否为空
	 * @param obj 对象
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true-空,false-不为空
	 */
	public final static boolean isEmpty(Object obj, String errorMsg) {
		// Both check flags default to true; the overloads with one boolean fix isCheckEmptyString
		// to true and pass that boolean as isCheckEmptyCollection.
		return isEmpty(obj, true, true, errorMsg, null, null);
	}

	public final static boolean isEmpty(Object obj, boolean isCheckEmptyCollection, String errorMsg) {
		return isEmpty(obj, true, isCheckEmptyCollection, errorMsg, null, null);
	}

	/**
	 * The two-boolean forms pass both flags straight through to SmallTool.isEmpty.
	 */
	public final static boolean isEmpty(Object obj, boolean isCheckEmptyString, boolean isCheckEmptyCollection, String errorMsg) {
		return isEmpty(obj, isCheckEmptyString, isCheckEmptyCollection, errorMsg, null, null);
	}

	public final static boolean isEmpty(Object obj, String errorMsg, List<String> errorMsgList) {
		return isEmpty(obj, true, true, errorMsg, null, errorMsgList);
	}

	public final static boolean isEmpty(Object obj, boolean isCheckEmptyCollection, String errorMsg, List<String> errorMsgList) {
		return isEmpty(obj, true, isCheckEmptyCollection, errorMsg, null, errorMsgList);
	}

	public final static boolean isEmpty(Object obj, boolean isCheckEmptyString, boolean isCheckEmptyCollection, String errorMsg, List<String> errorMsgList) {
		return isEmpty(obj, isCheckEmptyString, isCheckEmptyCollection, errorMsg, null, errorMsgList);
	}

	public final static boolean isEmpty(Object obj, String errorMsg, Integer errorCode) {
		return isEmpty(obj, true, true, errorMsg, errorCode, null);
	}

	public final static boolean isEmpty(Object obj, boolean isCheckEmptyCollection, String errorMsg, Integer errorCode) {
		return isEmpty(obj, true, isCheckEmptyCollection, errorMsg, errorCode, null);
	}

	public final static boolean isEmpty(Object obj, boolean isCheckEmptyString, boolean isCheckEmptyCollection, String errorMsg, Integer errorCode) {
		return isEmpty(obj, isCheckEmptyString, isCheckEmptyCollection, errorMsg, errorCode, null);
	}

	public final static boolean isEmpty(Object obj, boolean isCheckEmptyString, boolean isCheckEmptyCollection, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// Emptiness is decided wholly by SmallTool.isEmpty with the two flags passed through; this
		// method only adds the reporting.
		boolean isEmpty = SmallTool.isEmpty(obj, isCheckEmptyString, isCheckEmptyCollection);
		if(isEmpty) {
			return true;
		}
		// A non-empty obj reaches here, so the message means the value was expected to be empty.
		if(!SmallTool.isEmpty(errorMsg)) {
			if(errorMsgList!=null) {
				errorMsgList.add(errorMsg);
			}else {
				errorCode = (errorCode==null) ? -999999999 : errorCode;
				MsgException.throwException(errorMsg, errorCode);
			}
		}
		return false;
	}

	
	
	/**
	 * 是否相等（null也认为相同）
	 * @param obj1 对象
	 * @param obj2 对象
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true-相等,false-不相等
	 */
	public final static boolean isEqual(Object obj1, Object obj2, String errorMsg) {
		// Equality checks take no isAllowNull flag; how nulls compare is left to the SmallTool
		// helper.
		return isEqual(obj1, obj2, errorMsg, null, null);
	}

	public final static boolean isEqual(Object obj1, Object obj2, String errorMsg, List<String> errorMsgList) {
		return isEqual(obj1, obj2, errorMsg, null, errorMsgList);
	}

	public final static boolean isEqual(Object obj1, Object obj2, String errorMsg, Integer errorCode) {
		return isEqual(obj1, obj2, errorMsg, errorCode, null);
	}

	public final static boolean isEqual(Object obj1, Object obj2, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// SmallTool.isEqual decides the result; nothing here adjusts it for null inputs.
		boolean value = SmallTool.isEqual(obj1, obj2);
		if(value) {
			return true;
		}
		if(!SmallTool.isEmpty(errorMsg)) {
			if(errorMsgList!=null) {
				errorMsgList.add(errorMsg);
			}else {
				errorCode = (errorCode==null) ? -999999999 : errorCode;
				MsgException.throwException(errorMsg, errorCode);
			}
		}
		return false;
	}

	
	
	/**
	 * 是否相等（null不认为相同）
	 * @param obj1 对象
	 * @param obj2 对象 
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true-相等,false-不相等
	 */
	public final static boolean isEqualNotNull(Object obj1, Object obj2, String errorMsg) {
		// Same reporting as isEqual, but the test is delegated to SmallTool.isEqualNotNull, a
		// separate helper from the one isEqual uses.
		return isEqualNotNull(obj1, obj2, errorMsg, null, null);
	}

	public final static boolean isEqualNotNull(Object obj1, Object obj2, String errorMsg, List<String> errorMsgList) {
		return isEqualNotNull(obj1, obj2, errorMsg, null, errorMsgList);
	}

	public final static boolean isEqualNotNull(Object obj1, Object obj2, String errorMsg, Integer errorCode) {
		return isEqualNotNull(obj1, obj2, errorMsg, errorCode, null);
	}

	public final static boolean isEqualNotNull(Object obj1, Object obj2, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// Only the helper call differs from isEqual; reporting and return values are identical.
		boolean value = SmallTool.isEqualNotNull(obj1, obj2);
		if(value) {
			return true;
		}
		if(!SmallTool.isEmpty(errorMsg)) {
			if(errorMsgList!=null) {
				errorMsgList.add(errorMsg);
			}else {
				errorCode = (errorCode==null) ? -999999999 : errorCode;
				MsgException.throwException(errorMsg, errorCode);
			}
		}
		return false;
	}

	
	//=================================判断不符合（为null不弹出错误信息）===========================================//

	/**
	 * 是否不为true
	 * @param obj 对象
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:不为true,false:为true
	 */
	public final static boolean notTrue(Object obj, String errorMsg) {
		// Unlike isTrue, the overloads without isAllowNull pass true, so a null conversion counts
		// as not true and passes.
		return notTrue(obj, true, errorMsg, null, null);
	}

	public final static boolean notTrue(Object obj, String errorMsg, List<String> errorMsgList) {
		return notTrue(obj, true, errorMsg, null, errorMsgList);
	}

	public final static boolean notTrue(Object obj, boolean isAllowNull, String errorMsg) {
		return notTrue(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean notTrue(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return notTrue(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean notTrue(Object obj, String errorMsg, Integer errorCode) {
		return notTrue(obj, true, errorMsg, errorCode, null);
	}

	public final static boolean notTrue(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return notTrue(obj, true, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean notTrue(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return notTrue(obj, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean notTrue(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// Same conversion as isTrue, so the two families read the same Boolean for a given obj.
		Boolean value = SmallTool.toBoolean(obj, null);
		// Failure is one condition: the value converts to true, or it is null and nulls are not
		// allowed. Example: false passes, null passes under the defaults, true fails. For any
		// given isAllowNull this returns what isFalse returns.
		if(((value!=null) && value) || ((value==null) && !isAllowNull)) {
			if(!SmallTool.isEmpty(errorMsg)) {
				if(errorMsgList!=null) {
					errorMsgList.add(errorMsg);
				}else {
					errorCode = (errorCode==null) ? -999999999 : errorCode;
					MsgException.throwException(errorMsg, errorCode);
				}
			}
			// Reached after reporting; in the not-group the passing return is the one at the end.
			return false;
		}
		return true;
	}

	
	
	/**
	 * 是否不为false
	 * @param obj 对象
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:不为false,false:为false
	 */
	public final static boolean notFalse(Object obj, String errorMsg) {
		// Mirror of notTrue: a null conversion passes under the short overloads.
		return notFalse(obj, true, errorMsg, null, null);
	}

	public final static boolean notFalse(Object obj, String errorMsg, List<String> errorMsgList) {
		return notFalse(obj, true, errorMsg, null, errorMsgList);
	}

	public final static boolean notFalse(Object obj, boolean isAllowNull, String errorMsg) {
		return notFalse(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean notFalse(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return notFalse(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean notFalse(Object obj, String errorMsg, Integer errorCode) {
		return notFalse(obj, true, errorMsg, errorCode, null);
	}

	public final static boolean notFalse(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return notFalse(obj, true, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean notFalse(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return notFalse(obj, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean notFalse(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		Boolean value = SmallTool.toBoolean(obj, null);
		// Fails on false, or on null when not allowed; for any given isAllowNull the result equals
		// that of isTrue, and only the short overload defaults differ.
		if(((value!=null) && !value) || ((value==null) && !isAllowNull)) {
			if(!SmallTool.isEmpty(errorMsg)) {
				if(errorMsgList!=null) {
					errorMsgList.add(errorMsg);
				}else {
					errorCode = (errorCode==null) ? -999999999 : errorCode;
					MsgException.throwException(errorMsg, errorCode);
				}
			}
			return false;
		}
		return true;
	}

	
		
	
	/**
	 * 是否不为空
	 * @param obj 对象
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true-不为空,false-空
	 */
	public final static boolean notNull(Object obj, String errorMsg) {
		// Inverse of isNull: reports when obj is null and passes any non-null reference.
		return notNull(obj, errorMsg, null, null);
	}

	public final static boolean notNull(Object obj, String errorMsg, List<String> errorMsgList) {
		return notNull(obj, errorMsg, null, errorMsgList);
	}

	public final static boolean notNull(Object obj, String errorMsg, Integer errorCode) {
		return notNull(obj, errorMsg, errorCode, null);
	}

	public final static boolean notNull(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// No conversion or flag, so an empty string or empty collection passes this check.
		if(obj==null) {
			if(!SmallTool.isEmpty(errorMsg)) {
				if(errorMsgList!=null) {
					errorMsgList.add(errorMsg);
				}else {
					errorCode = (errorCode==null) ? -999999999 : errorCode;
					MsgException.throwException(errorMsg, errorCode);
				}
			}
			return false;
		}
		return true;
	}

	
	
	/**
	 * 是否是不为空
	 * @param obj 对象
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true-不为空,false-空
	 */
	public final static boolean notEmpty(Object obj, String errorMsg) {
		// Both check flags default to true, as in isEmpty.
		return notEmpty(obj, true, true, errorMsg, null, null);
	}

	/**
	 * The one-boolean forms fix isCheckEmptyString to true and pass the boolean as
	 * isCheckEmptyCollection.
	 */
	public final static boolean notEmpty(Object obj, boolean isCheckEmptyCollection, String errorMsg) {
		return notEmpty(obj, true, isCheckEmptyCollection, errorMsg, null, null);
	}

	public final static boolean notEmpty(Object obj, boolean isCheckEmptyString, boolean isCheckEmptyCollection, String errorMsg) {
		return notEmpty(obj, isCheckEmptyString, isCheckEmptyCollection, errorMsg, null, null);
	}

	public final static boolean notEmpty(Object obj, String errorMsg, List<String> errorMsgList) {
		return notEmpty(obj, true, true, errorMsg, null, errorMsgList);
	}

	public final static boolean notEmpty(Object obj, boolean isCheckEmptyCollection, String errorMsg, List<String> errorMsgList) {
		return notEmpty(obj, true, isCheckEmptyCollection, errorMsg, null, errorMsgList);
	}

	public final static boolean notEmpty(Object obj, boolean isCheckEmptyString, boolean isCheckEmptyCollection, String errorMsg, List<String> errorMsgList) {
		return notEmpty(obj, isCheckEmptyString, isCheckEmptyCollection, errorMsg, null, errorMsgList);
	}

	public final static boolean notEmpty(Object obj, String errorMsg, Integer errorCode) {
		return notEmpty(obj, true, true, errorMsg, errorCode, null);
	}

	public final static boolean notEmpty(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return notEmpty(obj, true, true, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean notEmpty(Object obj, boolean isCheckEmptyCollection, String errorMsg, Integer errorCode) {
		return notEmpty(obj, true, isCheckEmptyCollection, errorMsg, errorCode, null);
	}

	public final static boolean notEmpty(Object obj, boolean isCheckEmptyString, boolean isCheckEmptyCollection, String errorMsg, Integer errorCode) {
		return notEmpty(obj, isCheckEmptyString, isCheckEmptyCollection, errorMsg, errorCode, null);
	}

	/**
	 * This one-flag form with both errorCode and errorMsgList has no counterpart among the isEmpty
	 * overloads.
	 */
	public final static boolean notEmpty(Object obj, boolean isCheckEmptyCollection, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return notEmpty(obj, true, isCheckEmptyCollection, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean notEmpty(Object obj, boolean isCheckEmptyString, boolean isCheckEmptyCollection, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// Same SmallTool.isEmpty call as isEmpty with the outcome inverted, so for equal flags
		// exactly one of isEmpty and notEmpty passes.
		boolean isEmpty = SmallTool.isEmpty(obj, isCheckEmptyString, isCheckEmptyCollection);
		if(!isEmpty) {
			return true;
		}
		// An empty obj reaches here, so the message means a value was required.
		if(!SmallTool.isEmpty(errorMsg)) {
			if(errorMsgList!=null) {
				errorMsgList.add(errorMsg);
			}else {
				errorCode = (errorCode==null) ? -999999999 : errorCode;
				MsgException.throwException(errorMsg, errorCode);
			}
		}
		return false;
	}

	
	
	
	//=========================================判断是否不是0（为null不弹出错误信息=======================================//
	/**
	 * 是否不等于0
	 * @param obj 对象（会转成double）
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:不等于0,false:等于0
	 */
	public final static boolean notZero(Object obj, String errorMsg) {
		// Short overloads let a null conversion pass, unlike isZero.
		return notZero(obj, true, errorMsg, null, null);
	}

	public final static boolean notZero(Object obj, String errorMsg, List<String> errorMsgList) {
		return notZero(obj, true, errorMsg, null, errorMsgList);
	}

	public final static boolean notZero(Object obj, boolean isAllowNull, String errorMsg) {
		return notZero(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean notZero(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return notZero(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean notZero(Object obj, String errorMsg, Integer errorCode) {
		return notZero(obj, true, errorMsg, errorCode, null);
	}

	public final static boolean notZero(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return notZero(obj, true, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean notZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return notZero(obj, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean notZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		Double value = SmallTool.toDouble(obj, null);
		// Example: 3.0 passes; 0.0 or -0.0 fails; null passes under the defaults. NaN passes
		// because NaN==0 is false.
		if(((value!=null) && (value==0)) || ((value==null) && !isAllowNull)) {
			if(!SmallTool.isEmpty(errorMsg)) {
				if(errorMsgList!=null) {
					errorMsgList.add(errorMsg);
				}else {
					errorCode = (errorCode==null) ? -999999999 : errorCode;
					MsgException.throwException(errorMsg, errorCode);
				}
			}
			return false;
		}
		return true;
	}

	
	
	/**
	 * 是否不大于0
	 * @param obj 对象（会转成double）
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:是,false:否
	 */
	public final static boolean notGtZero(Object obj, String errorMsg) {
		// Fails on positive values and passes 0.0 and negatives.
		return notGtZero(obj, true, errorMsg, null, null);
	}

	public final static boolean notGtZero(Object obj, String errorMsg, List<String> errorMsgList) {
		return notGtZero(obj, true, errorMsg, null, errorMsgList);
	}

	public final static boolean notGtZero(Object obj, boolean isAllowNull, String errorMsg) {
		return notGtZero(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean notGtZero(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return notGtZero(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean notGtZero(Object obj, String errorMsg, Integer errorCode) {
		return notGtZero(obj, true, errorMsg, errorCode, null);
	}

	public final static boolean notGtZero(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return notGtZero(obj, true, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean notGtZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return notGtZero(obj, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean notGtZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		Double value = SmallTool.toDouble(obj, null);
		// Agrees with isLteZero for the same isAllowNull except on NaN, which passes here and
		// fails there.
		if(((value!=null) && (value>0)) || ((value==null) && !isAllowNull)) {
			if(!SmallTool.isEmpty(errorMsg)) {
				if(errorMsgList!=null) {
					errorMsgList.add(errorMsg);
				}else {
					errorCode = (errorCode==null) ? -999999999 : errorCode;
					MsgException.throwException(errorMsg, errorCode);
				}
			}
			return false;
		}
		return true;
	}

	
	
	/**
	 * 是否不大于等于0
	 * @param obj 对象（会转成double）
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:是,false:否
	 */
	public final static boolean notGteZero(Object obj, String errorMsg) {
		// Passes only negative values or an allowed null; 0.0 fails.
		return notGteZero(obj, true, errorMsg, null, null);
	}

	public final static boolean notGteZero(Object obj, String errorMsg, List<String> errorMsgList) {
		return notGteZero(obj, true, errorMsg, null, errorMsgList);
	}

	public final static boolean notGteZero(Object obj, boolean isAllowNull, String errorMsg) {
		return notGteZero(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean notGteZero(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return notGteZero(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean notGteZero(Object obj, String errorMsg, Integer errorCode) {
		return notGteZero(obj, true, errorMsg, errorCode, null);
	}

	public final static boolean notGteZero(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return notGteZero(obj, true, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean notGteZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return notGteZero(obj, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean notGteZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		Double value = SmallTool.toDouble(obj, null);
		// Example: -2.0 passes; 0.0 and 5.0 fail. NaN passes because NaN>=0 is false.
		if(((value!=null) && (value>=0)) || ((value==null) && !isAllowNull)) {
			if(!SmallTool.isEmpty(errorMsg)) {
				if(errorMsgList!=null) {
					errorMsgList.add(errorMsg);
				}else {
					errorCode = (errorCode==null) ? -999999999 : errorCode;
					MsgException.throwException(errorMsg, errorCode);
				}
			}
			return false;
		}
		return true;
	}

	
	
	/**
	 * 是否不小于0
	 * @param obj 对象（会转成double）
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:是,false:否
	 */
	public final static boolean notLtZero(Object obj, String errorMsg) {
		// Fails only on negative values or a disallowed null; 0.0 passes.
		return notLtZero(obj, true, errorMsg, null, null);
	}

	public final static boolean notLtZero(Object obj, String errorMsg, List<String> errorMsgList) {
		return notLtZero(obj, true, errorMsg, null, errorMsgList);
	}

	public final static boolean notLtZero(Object obj, boolean isAllowNull, String errorMsg) {
		return notLtZero(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean notLtZero(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return notLtZero(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean notLtZero(Object obj, String errorMsg, Integer errorCode) {
		return notLtZero(obj, true, errorMsg, errorCode, null);
	}

	public final static boolean notLtZero(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return notLtZero(obj, true, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean notLtZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return notLtZero(obj, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean notLtZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		Double value = SmallTool.toDouble(obj, null);
		// Example: 0.0 and 9.0 pass; -0.5 fails. -0.0 passes because it does not compare below
		// zero.
		if(((value!=null) && (value<0)) || ((value==null) && !isAllowNull)) {
			if(!SmallTool.isEmpty(errorMsg)) {
				if(errorMsgList!=null) {
					errorMsgList.add(errorMsg);
				}else {
					errorCode = (errorCode==null) ? -999999999 : errorCode;
					MsgException.throwException(errorMsg, errorCode);
				}
			}
			return false;
		}
		return true;
	}

	
	
	/**
	 * 是否不小于等于0
	 * @param obj 对象（会转成double）
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:是,false:否
	 */
	public final static boolean notLteZero(Object obj, String errorMsg) {
		// Passes only values above zero or an allowed null; 0.0 fails.
		return notLteZero(obj, true, errorMsg, null, null);
	}

	public final static boolean notLteZero(Object obj, String errorMsg, List<String> errorMsgList) {
		return notLteZero(obj, true, errorMsg, null, errorMsgList);
	}

	public final static boolean notLteZero(Object obj, boolean isAllowNull, String errorMsg) {
		return notLteZero(obj, isAllowNull, errorMsg, null, null);
	}

	public final static boolean notLteZero(Object obj, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return notLteZero(obj, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean notLteZero(Object obj, String errorMsg, Integer errorCode) {
		return notLteZero(obj, true, errorMsg, errorCode, null);
	}

	public final static boolean notLteZero(Object obj, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return notLteZero(obj, true, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean notLteZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return notLteZero(obj, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean notLteZero(Object obj, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		Double value = SmallTool.toDouble(obj, null);
		// Example: 1.5 passes; 0.0 and -1.0 fail. NaN passes because NaN<=0 is false.
		if(((value!=null) && (value<=0)) || ((value==null) && !isAllowNull)) {
			if(!SmallTool.isEmpty(errorMsg)) {
				if(errorMsgList!=null) {
					errorMsgList.add(errorMsg);
				}else {
					errorCode = (errorCode==null) ? -999999999 : errorCode;
					MsgException.throwException(errorMsg, errorCode);
				}
			}
			return false;
		}
		return true;
	}

	
	
	
	
	//==================字符串正则匹配====================================//
	/**
	 * 是否不匹配传入的正则表达式(包含null的)
	 * 
	 * @param obj 对象（会转成字符串）
	 * @param regex 正则表达式如:\\d+
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true:是,false:否
	 */
	public final static boolean notMatche(Object obj, String regex, String errorMsg) {
		// Short overloads let null text pass, unlike isMatche.
		return notMatche(obj, regex, true, errorMsg, null, null);
	}

	public final static boolean notMatche(Object obj, String regex, String errorMsg, List<String> errorMsgList) {
		return notMatche(obj, regex, true, errorMsg, null, errorMsgList);
	}

	public final static boolean notMatche(Object obj, String regex, boolean isAllowNull, String errorMsg) {
		return notMatche(obj, regex, isAllowNull, errorMsg, null, null);
	}

	public final static boolean notMatche(Object obj, String regex, boolean isAllowNull, String errorMsg, List<String> errorMsgList) {
		return notMatche(obj, regex, isAllowNull, errorMsg, null, errorMsgList);
	}

	public final static boolean notMatche(Object obj, String regex, String errorMsg, Integer errorCode) {
		return notMatche(obj, regex, true, errorMsg, errorCode, null);
	}

	public final static boolean notMatche(Object obj, String regex, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		return notMatche(obj, regex, true, errorMsg, errorCode, errorMsgList);
	}

	public final static boolean notMatche(Object obj, String regex, boolean isAllowNull, String errorMsg, Integer errorCode) {
		return notMatche(obj, regex, isAllowNull, errorMsg, errorCode, null);
	}

	public final static boolean notMatche(Object obj, String regex, boolean isAllowNull, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// Same text conversion as isMatche, so a value with no text form shows up as null here.
		String value = SmallTool.toString(obj, null);
		// A null regex never fails non-null text here, the reverse of isMatche. With regex \\d+,
		// "12a" passes and "123" fails; a malformed regex makes matches throw
		// PatternSyntaxException.
		if(((value!=null) && (regex!=null) && value.matches(regex)) || ((value==null) && !isAllowNull)) {
			if(!SmallTool.isEmpty(errorMsg)) {
				if(errorMsgList!=null) {
					errorMsgList.add(errorMsg);
				}else {
					errorCode = (errorCode==null) ? -999999999 : errorCode;
					MsgException.throwException(errorMsg, errorCode);
				}
			}
			return false;
		}
		return true;
	}

	
	
	//======================判断不相等===============================//
	/**
	 * 是否不相等（null也认为相同）
	 * @param obj1 对象
	 * @param obj2 对象
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true-不相等,false-相等
	 */
	public final static boolean notEqual(Object obj1, Object obj2, String errorMsg) {
		// No isAllowNull flag; null handling is whatever SmallTool.isEqual does.
		return notEqual(obj1, obj2, errorMsg, null, null);
	}

	public final static boolean notEqual(Object obj1, Object obj2, String errorMsg, List<String> errorMsgList) {
		return notEqual(obj1, obj2, errorMsg, null, errorMsgList);
	}

	public final static boolean notEqual(Object obj1, Object obj2, String errorMsg, Integer errorCode) {
		return notEqual(obj1, obj2, errorMsg, errorCode, null);
	}

	public final static boolean notEqual(Object obj1, Object obj2, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// Same SmallTool.isEqual call as isEqual, inverted: equal inputs fail, so for the same
		// inputs exactly one of isEqual and notEqual passes.
		boolean value = SmallTool.isEqual(obj1, obj2);
		if(value) {
			if(!SmallTool.isEmpty(errorMsg)) {
				if(errorMsgList!=null) {
					errorMsgList.add(errorMsg);
				}else {
					errorCode = (errorCode==null) ? -999999999 : errorCode;
					MsgException.throwException(errorMsg, errorCode);
				}
			}
			return false;
		}
		return true;
	}

	
	
	/**
	 * 是否不相等（null不认为相同）
	 * @param obj1 对象
	 * @param obj2 对象 
	 * @param errorMsg 错误信息(不为空的话抛出运行异常或者抛到消息集合中)
	 * @return true-不相等,false-相等
	 */
	public final static boolean notEqualNotNull(Object obj1, Object obj2, String errorMsg) {
		// Inverse of isEqualNotNull, using the same helper.
		return notEqualNotNull(obj1, obj2, errorMsg, null, null);
	}

	public final static boolean notEqualNotNull(Object obj1, Object obj2, String errorMsg, List<String> errorMsgList) {
		return notEqualNotNull(obj1, obj2, errorMsg, null, errorMsgList);
	}

	public final static boolean notEqualNotNull(Object obj1, Object obj2, String errorMsg, Integer errorCode) {
		return notEqualNotNull(obj1, obj2, errorMsg, errorCode, null);
	}

	public final static boolean notEqualNotNull(Object obj1, Object obj2, String errorMsg, Integer errorCode, List<String> errorMsgList) {
		// Fails when SmallTool.isEqualNotNull reports equality; any other result passes without a
		// message.
		boolean value = SmallTool.isEqualNotNull(obj1, obj2);
		if(value) {
			if(!SmallTool.isEmpty(errorMsg)) {
				if(errorMsgList!=null) {
					errorMsgList.add(errorMsg);
				}else {
					errorCode = (errorCode==null) ? -999999999 : errorCode;
					MsgException.throwException(errorMsg, errorCode);
				}
			}
			return false;
		}
		return true;
	}
	
}
