/*
 * Request packet that adds a request id, a serial number and a version to the map data of
 * ProtostuffPacket, tagged 2 to 4 for protostuff after the data at tag 1. Every build overload
 * ends in the three-argument build, which never sets serialNumber. copy gives the copy its own
 * HashMap while sharing the values, and decode and fromJson rebuild this subtype from bytes or
 * JSON.
 */
package com.java.comn.protostuff;

import com.java.comn.util.JacksonUtil;
import com.java.comn.util.ProtostuffUtil;

import io.protostuff.Tag;

import java.util.HashMap;
import java.util.Map;

/**
 * protostuff请求传输包对象<br>
 */
public class ProtostuffRequest extends ProtostuffPacket {

	private static final long serialVersionUID = 1L;

	@Tag(2)
	public int requestId;

	/**
	 * 序列号可用于定制相关的规则<br>
	 */
	@Tag(3)
	public Integer serialNumber;

	/**
	 * 版本号可用于定制相关的规则<br>
	 */
	@Tag(4)
	public Integer version;

	/**
	 * 构建对象（默认初始化Map对象）<br>
	 *
	 * @param requestId
	 *
	 * @return
	 */
	public static ProtostuffRequest build(int requestId) {
		return build(requestId, true);
	}

	/**
	 * 构建对象<br>
	 *
	 * @param requestId
	 *
	 * @return
	 */
	public static ProtostuffRequest build(int requestId, boolean isCreateDataMap) {
		// With isCreateDataMap false, data stays null until putData creates a map on its first
		// use.
		return build(requestId, null, isCreateDataMap ? new HashMap<>() : null);
	}

	/**
	 * 构建对象<br>
	 *
	 * @param data
	 *
	 * @return
	 */
	public static ProtostuffRequest build(Map<String, Object> data) {
		// The request id defaults to 0 and the version to null; the given map is stored by
		// reference, not copied.
		return build(0, null, data);
	}

	/**
	 * 构建对象<br>
	 *
	 * @param requestId
	 * @param data
	 *
	 * @return
	 */
	public static ProtostuffRequest build(int requestId, Map<String, Object> data) {
		return build(requestId, null, data);
	}

	/**
	 * 构建对象<br>
	 *
	 * @param requestId
	 * @param version
	 * @param data
	 *
	 * @return
	 */
	public static ProtostuffRequest build(int requestId, Integer version, Map<String, Object> data) {
		ProtostuffRequest protostuffRequest = new ProtostuffRequest();
		protostuffRequest.requestId = requestId;
		protostuffRequest.version = version;
		protostuffRequest.data = data;

		return protostuffRequest;
	}

	public static ProtostuffRequest decode(byte[] data) {
		return ProtostuffUtil.decode(ProtostuffRequest.class, data);
	}

	public static ProtostuffRequest fromJson(String json) {
		return JacksonUtil.fromJson(json, ProtostuffRequest.class);
	}

	/**
	 * 浅拷贝<br>
	 */
	@Override
	public ProtostuffRequest copy() {
		ProtostuffRequest protostuffRequest = new ProtostuffRequest();
		protostuffRequest.requestId = requestId;
		protostuffRequest.serialNumber = serialNumber;
		protostuffRequest.version = version;

		if (data == null) {
			return protostuffRequest;
		}

		// Because of the new HashMap, adding or removing keys on the copy leaves the source map
		// unchanged, but the value objects are shared.
		protostuffRequest.data = new HashMap<>(data);

		return protostuffRequest;
	}

	@Override
	public String toJson() {
		return JacksonUtil.toJson(this);
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public int getSerialNumber() {
		// serialNumber is never set by build(), so it may be null
		return serialNumber == null ? 0 : serialNumber;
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

	@Override
	public String toString() {
		// super.toString() returns null when data is null, so the text then reads data=null.
		return "ProtostuffRequest [requestId=" + requestId + ", serialNumber=" + serialNumber + ", version=" + version + ", data=" + super.toString() + "]";
	}
}
