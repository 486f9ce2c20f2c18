/*
 * Shared constants for the UTF-8 and US-ASCII charsets, taken from StandardCharsets.
 */
package com.java.comn.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 常用字符集
 */
public final class CharsetUtil {

	public static final Charset UTF_8 = StandardCharsets.UTF_8;

	public static final Charset US_ASCII = StandardCharsets.US_ASCII;

}
