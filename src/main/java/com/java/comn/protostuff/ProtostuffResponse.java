/*
 * Response packet that adds to ProtostuffPacket's map data the serial number of the request it
 * answers, a version, an output code and an output message, tagged 2 to 5 for protostuff. Every
 * build overload ends in the five-argument build, which fills unspecified fields with 0 for the
 * numbers and null for the version and message. copy keeps the scalar fields and gives the copy
 * its own HashMap, and decode and fromJson rebuild this subtype from bytes or JSON.
 */
package com.java.comn.protostuff;

import com.java.comn.util.JacksonUtil;
import com.java.comn.util.ProtostuffUtil;

import io.protostuff.Tag;

import java.util.HashMap;
import java.util.Map;

/**
 * protostuff返回传输包对象<br> 
 */
public class ProtostuffResponse extends ProtostuffPacket {

	private static final long serialVersionUID = 1L;

	/**
	 * 响应请求的序列号<br>
	 */
	@Tag(2)
	public int serialNumber;

	/**
	 * 版本号（可用于定制相关的规则）<br>
	 */
	@Tag(3)
	public Integer version;

	/**
	 * 返回代码<br>
	 */
	@Tag(4)
	public int outCode;

	/**
	 * 返回信息<br>
	 */
	@Tag(5)
	public String outMessage;

	/**
	 * 构建对象（默认初始化Map对象）<br>
	 *
	 * @param serialNumber
	 *
	 * @return
	 */
	public static ProtostuffResponse build(int serialNumber) {
		// build(5), for example, yields serialNumber 5, version null, outCode 0, outMessage null
		// and an empty HashMap ready for putData.
		return build(serialNumber, true);
	}

	/**
	 * 构建对象<br>
	 * 
	 * @param serialNumber
	 * @param isCreateDataMap
	 * 
	 * @return
	 */
	public static ProtostuffResponse build(int serialNumber, boolean isCreateDataMap) {
		return build(serialNumber, null, 0, null, isCreateDataMap ? new HashMap<>() : null);
	}

	/**
	 * 构建对象<br>
	 *
	 * @param data
	 *
	 * @return
	 */
	public static ProtostuffResponse build(Map<String, Object> data) {
		// The serial number and outCode default to 0; the map is stored by reference, so later
		// changes to it show in the response.
		return build(0, null, 0, null, data);
	}

	/**
	 * 构建对象<br>
	 *
	 * @param serialNumber
	 * @param outCode
	 * @param data
	 *
	 * @return
	 */
	public static ProtostuffResponse build(int serialNumber, int outCode, Map<String, Object> data) {
		return build(serialNumber, null, outCode, null, data);
	}

	/**
	 * 构建对象<br>
	 *
	 * @param serialNumber
	 * @param outCode
	 * @param outMessage
	 * @param data
	 *
	 * @return
	 */
	public static ProtostuffResponse build(int serialNumber, int outCode, String outMessage, Map<String, Object> data) {
		return build(serialNumber, null, outCode, outMessage, data);
	}

	/**
	 * 构建对象<br>
	 *
	 * @param serialNumber
	 * @param version
	 * @param outCode
	 * @param outMessage
	 * @param data
	 *
	 * @return
	 */
	public static ProtostuffResponse build(int serialNumber, Integer version, int outCode, String outMessage, Map<String, Object> data) {
		ProtostuffResponse protostuffResponse = new ProtostuffResponse();
		protostuffResponse.serialNumber = serialNumber;
		protostuffResponse.version = version;
		protostuffResponse.outCode = outCode;
		protostuffResponse.outMessage = outMessage;
		protostuffResponse.data = data;

		return protostuffResponse;
	}

	public static ProtostuffResponse decode(byte[] data) {
		return ProtostuffUtil.decode(ProtostuffResponse.class, data);
	}

	public static ProtostuffResponse fromJson(String json) {
		return JacksonUtil.fromJson(json, ProtostuffResponse.class);
	}

	/**
	 * 浅拷贝<br>
	 */
	@Override
	public ProtostuffResponse copy() {
		ProtostuffResponse protostuffResponse = new ProtostuffResponse();
		protostuffResponse.serialNumber = serialNumber;
		protostuffResponse.version = version;

		protostuffResponse.outCode = outCode;
		protostuffResponse.outMessage = outMessage;

		if (data == null) {
			return protostuffResponse;
		}

		// Copying the map lets the copy gain or lose keys without touching this response. When
		// data is null, the copy also keeps null rather than an empty map.
		protostuffResponse.data = new HashMap<>(data);

		return protostuffResponse;
	}

	@Override
	public String toJson() {
		return JacksonUtil.toJson(this);
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public int getOutCode() {
		return outCode;
	}

	public void setOutCode(int outCode) {
		this.outCode = outCode;
	}

	public String getOutMessage() {
		return outMessage;
	}

	public void setOutMessage(String outMessage) {
		this.outMessage = outMessage;
	}

	@Override
	public String toString() {
		// version and outMessage print as null when unset, and data prints as null when the map is
		// null.
		return "ProtostuffResponse [serialNumber=" + serialNumber + ", version=" + version + ", outCode=" + outCode + ", outMessage=" + outMessage + ", data=" + super.toString() + "]";
	}
}
