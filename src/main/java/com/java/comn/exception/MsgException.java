package com.java.comn.exception;

import java.util.Arrays;

/**
 * 普通异常<br>
 */
public class MsgException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 默认异常码 -999999999
	 */
	public static final int defaultCode = -999999999;

	private String _question;

	/**
	 * Every constructor delegates to the five-argument one, which always overwrites this initial
	 * value.
	 */
	private int _code = defaultCode;

	private boolean _isKnow = true;

	private Throwable _exceptionOrigin;

	private Object[] _params;

	public MsgException() {
		this(null, defaultCode, true, null, null);
	}

	/**
	 * True when no specific code was given, because such constructors pass defaultCode.
	 */
	public boolean isDefaultCode() {
		if (defaultCode == _code) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 实例异常对象
	 *
	 * @param question
	 */
	public MsgException(String question) {
		this(question, defaultCode, true, null, null);
	}

	/**
	 * 实例异常对象
	 *
	 * @param question
	 * @param params
	 */
	public MsgException(String question, Object[] params) {
		this(question, defaultCode, true, null, params);
	}

	/**
	 * 实例异常对象
	 *
	 * @param question
	 * @param isKnow
	 */
	public MsgException(String question, boolean isKnow) {
		this(question, defaultCode, isKnow, null, null);
	}

	/**
	 * 实例异常对象
	 *
	 * @param question
	 * @param isKnow
	 * @param params
	 */
	public MsgException(String question, boolean isKnow, Object[] params) {
		this(question, defaultCode, isKnow, null, params);
	}

	/**
	 * 实例异常对象
	 *
	 * @param question
	 * @param code
	 */
	public MsgException(String question, int code) {
		this(question, code, true, null, null);
	}

	/**
	 * 实例异常对象
	 *
	 * @param question
	 * @param code
	 * @param params
	 */
	public MsgException(String question, int code, Object[] params) {
		this(question, code, true, null, params);
	}

	/**
	 * 实例异常对象
	 *
	 * @param question
	 * @param code
	 * @param isKnow
	 */
	public MsgException(String question, int code, boolean isKnow) {
		this(question, code, isKnow, null, null);
	}

	/**
	 * 实例异常对象
	 *
	 * @param question
	 * @param code
	 * @param isKnow
	 * @param params
	 */
	public MsgException(String question, int code, boolean isKnow, Object[] params) {
		this(question, code, isKnow, null, params);
	}

	/**
	 * 实例异常对象
	 *
	 * @param question
	 * @param exceptionOrigin 异常源对象
	 */
	public MsgException(String question, Throwable exceptionOrigin) {
		this(question, defaultCode, true, exceptionOrigin, null);
	}

	/**
	 * 实例异常对象
	 *
	 * @param question
	 * @param exceptionOrigin 异常源对象
	 * @param params
	 */
	public MsgException(String question, Throwable exceptionOrigin, Object[] params) {
		this(question, defaultCode, true, exceptionOrigin, params);
	}

	/**
	 * 实例异常对象
	 *
	 * @param question
	 * @param isKnow
	 * @param exceptionOrigin 异常源对象
	 * @param params
	 */
	public MsgException(String question, boolean isKnow, Throwable exceptionOrigin, Object[] params) {
		this(question, defaultCode, isKnow, exceptionOrigin, params);
	}

	/**
	 * 实例异常对象
	 *
	 * @param question
	 * @param code
	 * @param isKnow
	 * @param exceptionOrigin 异常源对象
	 * @param params
	 */
	public MsgException(String question, int code, boolean isKnow, Throwable exceptionOrigin, Object[] params) {
		// enableSuppression and writableStackTrace are false, so no stack trace is captured and
		// getStackTrace returns an empty array. Suppressed exceptions are dropped.
		super(question, exceptionOrigin, false, false);

		// The question is also kept apart from getMessage, and question() returns this field.
		_question = question;
		_code = code;
		_isKnow = isKnow;
		_exceptionOrigin = exceptionOrigin;
		_params = params;
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 */
	public static void throwException(String question) {
		throwException(question, defaultCode, null, null);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 * @param params
	 */
	public static void throwException(String question, Object[] params) {
		throwException(question, defaultCode, null, params);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 * @param code
	 */
	public static void throwException(String question, int code) {
		throwException(question, code, null, null);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 * @param code
	 * @param params
	 */
	public static void throwException(String question, int code, Object[] params) {
		throwException(question, code, null, params);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param code
	 */
	public static void throwException(int code) {
		// The code-only throws leave the question null.
		throwException(null, code, null, null);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param code
	 * @param params
	 */
	public static void throwException(int code, Object[] params) {
		throwException(null, code, null, params);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 * @param isKnow
	 */
	public static void throwException(String question, boolean isKnow) {
		throwException(question, defaultCode, isKnow, null, null);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 * @param isKnow
	 * @param params
	 */
	public static void throwException(String question, boolean isKnow, Object[] params) {
		throwException(question, defaultCode, isKnow, null, params);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 * @param code
	 * @param isKnow
	 */
	public static void throwException(String question, int code, boolean isKnow) {
		throwException(question, code, isKnow, null, null);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 * @param code
	 * @param isKnow
	 * @param params
	 */
	public static void throwException(String question, int code, boolean isKnow, Object[] params) {
		throwException(question, code, isKnow, null, params);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 * @param exceptionOrigin 异常源对象
	 */
	public static void throwException(String question, Throwable exceptionOrigin) {
		throwException(question, defaultCode, exceptionOrigin, null);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 * @param exceptionOrigin 异常源对象
	 * @param params
	 */
	public static void throwException(String question, Throwable exceptionOrigin, Object[] params) {
		throwException(question, defaultCode, exceptionOrigin, params);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 * @param code
	 * @param exceptionOrigin 异常源对象
	 */
	public static void throwException(String question, int code, Throwable exceptionOrigin) {
		// Overloads without an isKnow argument pass true.
		throwException(question, code, true, exceptionOrigin, null);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 * @param code
	 * @param exceptionOrigin 异常源对象
	 * @param params
	 */
	public static void throwException(String question, int code, Throwable exceptionOrigin, Object[] params) {
		throwException(question, code, true, exceptionOrigin, params);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 * @param code
	 * @param isKnow
	 * @param exceptionOrigin 异常源对象
	 */
	public static void throwException(String question, int code, boolean isKnow, Throwable exceptionOrigin) {
		throwException(question, code, isKnow, exceptionOrigin, null);
	}

	/**
	 * 直接抛出异常对象
	 *
	 * @param question
	 * @param code
	 * @param isKnow
	 * @param exceptionOrigin 异常源对象
	 * @param params
	 */
	public static void throwException(String question, int code, boolean isKnow, Throwable exceptionOrigin, Object[] params) {
		// An origin that is already a MsgException is rethrown as is. The question, code, isKnow
		// and params given here are then discarded.
		if (exceptionOrigin instanceof MsgException) {
			throw (MsgException) exceptionOrigin;
		} else {
			throw new MsgException(question, code, isKnow, exceptionOrigin, params);
		}
	}

	public String question() {
		return _question;
	}

	public int code() {
		return _code;
	}

	public boolean isKnow() {
		return _isKnow;
	}

	public Throwable exceptionOrigin() {
		return _exceptionOrigin;
	}

	/**
	 * Returns the stored array itself, so changes to it are visible in this exception.
	 */
	public Object[] params() {
		return _params;
	}

	@Override
	public String toString() {
		// The params and origin sections appear only when those fields are non-null.
		return "MsgException [question：" + _question + ", code：" + _code + ", isKnow：" + _isKnow
				+ (_params != null ? (", 参数：" + Arrays.toString(_params)) : "")
				+ (_exceptionOrigin != null ? (", 源异常：" + _exceptionOrigin) : "") + "]";
	}
}
