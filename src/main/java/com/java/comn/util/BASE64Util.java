/*
 * Wraps the Apache Commons Codec Base64 coder to turn strings (as UTF-8 bytes) or byte arrays into
 * standard or URL-safe Base64 text and to decode it back, with the String overloads delegating to
 * the byte overloads. Null input or any exception from the codec yields null rather than an error,
 * and toStandardBase64 rewrites URL-safe text into the standard alphabet with padding.
 */
package com.java.comn.util;

import org.apache.commons.codec.binary.Base64;

public final class BASE64Util {
	
	
	
	public static String encodeUrlSafe(String value){
		if(value==null) return null;
		return encodeUrlSafe(value.getBytes(CharsetUtil.UTF_8));
	}
	
	public static String encodeUrlSafe(byte[] value){
		if(value==null) return null;
		try {
			// The URL-safe form uses '-' and '_' instead of '+' and '/' and carries no '='
			// padding, which is why toStandardBase64 has to add it back.
			return Base64.encodeBase64URLSafeString(value);
		} catch (Exception e) { }
		return null;
	}
	
	
	public static String encode(String value){
		if(value==null) return null;
		return encode(value.getBytes(CharsetUtil.UTF_8));
	}
	
	public static String encode(byte[] value){
		if(value==null) return null;
		try {
			return Base64.encodeBase64String(value);
		} catch (Exception e) { }
		return null;
	}
	
	 
	
	
	public static String decodeAsString(String value){
		byte[] byteArr = decode(value);
		if(byteArr==null) return null;
		return new String(byteArr,CharsetUtil.UTF_8);
	}
	
	public static byte[] decode(String value){
		if(value==null) return null;
		try {
			// The Commons Codec decoder accepts both the standard and the URL-safe alphabet, so
			// either output of this class decodes here.
			return Base64.decodeBase64(value);
		} catch (Exception e) { }
		return null;
	}
	
	
	public static String decodeAsString(byte[] value){
		byte[] byteArr = decode(value);
		if(byteArr==null) return null;
		return new String(byteArr,CharsetUtil.UTF_8);
	}
	
	public static byte[] decode(byte[] value){
		if(value==null) return null;
		
		try {
			return Base64.decodeBase64(value);
		} catch (Exception e) { }
		return null;
	}
	
	
	public static String toStandardBase64(String base64Value){
		if(base64Value == null) return null;
		// After the alphabet swap, the padding count is (4 - length % 4) % 4 capped at 2: length
		// 10 gets "==", 11 gets "=", 12 gets none, and 9 also gets only "==".
		base64Value = base64Value.replace("-", "+").replace("_", "/");
		// pad up to a multiple of 4 characters
		base64Value += SmallTool.repeat('=',Math.min((4-base64Value.length()%4)%4,2));
		return base64Value;
	}
	
	
}
