/*
 * Packet that holds a byte array, returns it unchanged from toByte, and offers its length, hex
 * form and decoded text.
 */
package io.netty.service;

import com.java.comn.util.ByteConverter;
import com.java.comn.util.CharsetUtil;

import java.nio.charset.Charset;

public class SimpleByteDataPacket implements ByteDataPacket {

	private byte[] byteData = null;

	public SimpleByteDataPacket() {}

	public SimpleByteDataPacket(byte[] byteData) {
		this.byteData = byteData;
	}

	public void setByteData(byte[] byteData) {
		this.byteData = byteData;
	}

	@Override
	public byte[] toByte() {
		return this.byteData;
	}

	/**
	 * get:数据长度.
	 */
	public int getByteLength() {
		if (this.byteData == null) {
			// Returns -1 when there is no data, so that case differs from an empty array, which
			// gives 0.
			return -1;
		}
		return this.byteData.length;
	}

	/**
	 * get:16进制字符串.
	 */
	public String toHexString() {
		if (this.byteData == null) {
			return null;
		}
		return ByteConverter.toHexString(this.byteData);
	}

	/**
	 * get:数据utf-8字符串.
	 */
	public String toByteString() {
		// Decodes as UTF-8.
		return this.toByteString(CharsetUtil.UTF_8);
	}

	/**
	 * get:按指定编码转换的数据字符串.
	 */
	public String toByteString(Charset charset) {
		// Null data gives null rather than an empty string.
		if (this.byteData == null) {
			return null;
		}
		return new String(this.byteData, charset);
	}
}
