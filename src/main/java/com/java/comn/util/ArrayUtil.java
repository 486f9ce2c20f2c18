/*
 * Joins and slices byte arrays, accepting null input and returning a new array whenever any input
 * is non-null.
 */
package com.java.comn.util;

import java.util.Arrays;

/**
 * 数组工具
 */
public final class ArrayUtil {

	/**
	 * 合并两个数组，a 为null时返回 b 的副本
	 */
	public static byte[] addAll(byte[] a, byte[] b) {
		if (a == null) {
			return b == null ? null : b.clone();
		}
		if (b == null) {
			return a.clone();
		}
		byte[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * 截取子数组 [start, end)，超出范围的部分被截掉
	 */
	public static byte[] subarray(byte[] arr, int start, int end) {
		if (arr == null) {
			return null;
		}
		// Out-of-range bounds are clamped: for a 5-byte array, start -2 and end 10 copy all 5
		// bytes, and an end at or before the start gives an empty array.
		start = Math.max(start, 0);
		end = Math.min(end, arr.length);
		return end <= start ? new byte[0] : Arrays.copyOfRange(arr, start, end);
	}
}
