/*
 * Converts bytes to and from uppercase hex text, pads, copies and slices arrays, computes XOR
 * checksums, extracts bit groups, and escapes or restores 0x7E and 0x7D in frame content. The
 * methods are static and independent, and unEscape_7E7D undoes escape_7E7D on the content part.
 */
package com.java.comn.util;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 字节转换工具
 */
public final class ByteConverter {

	private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组转16进制字符串（大写，无间隔）
	 */
	public static String byteToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask is needed because the shift keeps the sign: byte 0xAB is negative, so >> 4
			// gives 0xFFFFFFFA, and & 0x0F leaves 0xA, written as 'A'.
			chars[i * 2] = HEX_CHARS[(bytes[i] >> 4) & 0x0F];
			chars[i * 2 + 1] = HEX_CHARS[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	public static String toHexString(byte[] bytes) {
		return byteToHexString(bytes);
	}

	/**
	 * 16进制字符串转字节数组，忽略空白
	 */
	public static byte[] hexStringToByte(String hex) {
		if (hex == null) {
			return null;
		}
		hex = hex.replaceAll("\\s", "");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair of characters is parsed in base 16, so "7e" and "7E" both give 0x7E; a
			// non-hex character throws NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * 转成指定长度：不足补0，超出截掉
	 */
	public static byte[] toRuleLength(byte[] bytes, int length) {
		return Arrays.copyOf(bytes, length);
	}

	/**
	 * 取出缓冲区剩余的字节，不改变缓冲区位置
	 */
	public static byte[] bufferToByteArr(ByteBuffer buffer) {
		ByteBuffer duplicate = buffer.duplicate();
		byte[] bytes = new byte[duplicate.remaining()];
		duplicate.get(bytes);
		return bytes;
	}

	public static byte[] copyByte(byte[] bytes, int offset, int length) {
		return Arrays.copyOfRange(bytes, offset, offset + length);
	}

	/**
	 * 异或校验：bytes[start] 至 bytes[end]（含）逐个异或
	 */
	public static byte verify_xor(byte[] bytes, int start, int end) {
		byte verify = 0;
		for (int i = start; i <= end; i++) {
			verify ^= bytes[i];
		}
		return verify;
	}

	/**
	 * 按位号（7为最高位）从高到低取出各位，拼成一个整数
	 */
	public static int getBitGroup(byte value, int... bits) {
		int result = 0;
		for (int bit : bits) {
			// Each listed bit becomes the next lower bit of the result: for value 0b10100000 and
			// bits 7, 6, 5 the result is 0b101, which is 5.
			result = (result << 1) | ((value >> bit) & 1);
		}
		return result;
	}

	/**
	 * 转义内容（0x7E -> 0x7D 0x02，0x7D -> 0x7D 0x01），前后加上不转义的头尾
	 */
	public static byte[] escape_7E7D(byte[] head, byte[] content, byte[] tail) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 8);
		out.write(head, 0, head.length);
		for (byte b : content) {
			if (b == 0x7E || b == 0x7D) {
				out.write(0x7D);
				out.write(b == 0x7E ? 0x02 : 0x01);
			} else {
				out.write(b);
			}
		}
		out.write(tail, 0, tail.length);
		return out.toByteArray();
	}

	/**
	 * 还原转义（0x7D 0x02 -> 0x7E，0x7D 0x01 -> 0x7D）
	 */
	public static byte[] unEscape_7E7D(byte[] bytes, int offset, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(length);
		int end = offset + length;
		for (int i = offset; i < end; i++) {
			// A 0x7D that is last in the range, or is followed by anything other than 0x01 or
			// 0x02, is copied as it is.
			if (bytes[i] == 0x7D && i + 1 < end && (bytes[i + 1] == 0x02 || bytes[i + 1] == 0x01)) {
				out.write(bytes[++i] == 0x02 ? 0x7E : 0x7D);
			} else {
				out.write(bytes[i]);
			}
		}
		return out.toByteArray();
	}
}
