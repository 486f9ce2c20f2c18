package com.java.comn.protostuff;

import com.java.comn.util.JacksonUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.ProtostuffUtil;
import com.java.comn.util.SmallTool;

import io.protostuff.Tag;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * protostuff传输包对象<br> 
 */
public class ProtostuffPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Protostuff identifies fields by tag number. Subclasses number their fields from 2 upward, so
	 * tag 1 stays reserved for data. Changing a tag breaks decoding of bytes encoded earlier.
	 */
	@Tag(1)
	public Map<String, Object> data;

	/**
	 * 构建对象
	 *
	 * @param data
	 *
	 * @return
	 */
	public static ProtostuffPacket build(Map<String, Object> data) {
		ProtostuffPacket protostuffPacket = new ProtostuffPacket();
		// The map is stored by reference, not copied.
		protostuffPacket.data = data;

		return protostuffPacket;
	}

	public byte[] encode() {
		return ProtostuffUtil.encode(this);
	}

	public static ProtostuffPacket decode(byte[] data) {
		return ProtostuffUtil.decode(ProtostuffPacket.class, data);
	}

	public static ProtostuffPacket fromJson(String json) {
		return JacksonUtil.fromJson(json, ProtostuffPacket.class);
	}

	/**
	 * 浅拷贝<br>
	 */
	public ProtostuffPacket copy() {
		// A null data map stays null in the copy. Otherwise keys and values are shared through a
		// new HashMap.
		ProtostuffPacket protostuffPacket = new ProtostuffPacket();

		if (data == null) {
			return protostuffPacket;
		}

		protostuffPacket.data = new HashMap<>(data);

		return protostuffPacket;
	}

	public String toJson() {
		return JacksonUtil.toJson(this);
	}

	/**
	 * 放入数据<br>
	 *
	 * @param key
	 * @param value
	 *
	 * @return true->成功, false->失败（key 为空）
	 */
	public boolean putData(String key, Object value) {
		if (SmallTool.isEmpty(key)) {
			return false;
		}

		// The map is created on the first put, so packets built without a map still accept data.
		if (data == null) {
			data = new HashMap<>();
		}

		data.put(key, value);
		return true;
	}

	/**
	 * 获取数据（默认值null）<br>
	 *
	 * @param <T>
	 * @param key
	 * @param valueType
	 *
	 * @return
	 */
	public <T> T getData(String key, Class<T> valueType) {
		return getData(key, valueType, null);
	}

	/**
	 * 获取数据<br>
	 *
	 * @param <T>
	 * @param key
	 * @param valueType
	 * @param defaultValue
	 *
	 * @return
	 */
	public <T> T getData(String key, Class<T> valueType, T defaultValue) {
		// Only this branch passes defaultValue through ObjUtil.defaultValueConvert. The later
		// branches return defaultValue unconverted.
		if (SmallTool.isEmpty(key) || valueType == null) {
			return ObjUtil.defaultValueConvert(valueType, defaultValue);
		}

		Map<String, Object> data = getData();
		if (data == null) {
			return defaultValue;
		}

		Object value = data.get(key);
		// A missing key and a key mapped to null both give defaultValue.
		if (value == null) {
			return defaultValue;
		}

		// When conversion fails, ObjUtil.valueConvert receives defaultValue as the fallback.
		return ObjUtil.valueConvert(value, valueType, defaultValue);
	}

	/**
	 * 获取数据之byte[]（默认值null）<br>
	 *
	 * @param key
	 *
	 * @return
	 */
	public byte[] getDataByteArr(String key) {
		return getDataByteArr(key, null);
	}

	/**
	 * 获取数据之byte[]（默认值defaultValue）<br>
	 *
	 * @param key
	 * @param defaultValue
	 *
	 * @return
	 */
	public byte[] getDataByteArr(String key, byte[] defaultValue) {
		return getData(key, byte[].class, defaultValue);
	}

	/**
	 * 获取数据之String（默认值null）<br>
	 *
	 * @param key
	 *
	 * @return
	 */
	public String getDataString(String key) {
		return getDataString(key, null);
	}

	/**
	 * 获取数据之String（默认值defaultValue）<br>
	 *
	 * @param key
	 * @param defaultValue
	 *
	 * @return
	 */
	public String getDataString(String key, String defaultValue) {
		return getData(key, String.class, defaultValue);
	}

	/**
	 * 获取数据之Integer（默认值null）<br>
	 *
	 * @param key
	 *
	 * @return
	 */
	public Integer getDataInteger(String key) {
		return getDataInteger(key, null);
	}

	/**
	 * 获取数据之Integer（默认值defaultValue）<br>
	 *
	 * @param key
	 * @param defaultValue
	 *
	 * @return
	 */
	public Integer getDataInteger(String key, Integer defaultValue) {
		return getData(key, Integer.class, defaultValue);
	}

	/**
	 * 获取数据之Long（默认值null）<br>
	 *
	 * @param key
	 *
	 * @return
	 */
	public Long getDataLong(String key) {
		return getDataLong(key, null);
	}

	/**
	 * 获取数据之Long（默认值defaultValue）<br>
	 *
	 * @param key
	 * @param defaultValue
	 *
	 * @return
	 */
	public Long getDataLong(String key, Long defaultValue) {
		return getData(key, Long.class, defaultValue);
	}

	/**
	 * 获取数据之Float（默认值null）<br>
	 *
	 * @param key
	 *
	 * @return
	 */
	public Float getDataFloat(String key) {
		return getDataFloat(key, null);
	}

	/**
	 * 获取数据之Float（默认值defaultValue）<br>
	 *
	 * @param key
	 * @param defaultValue
	 *
	 * @return
	 */
	public Float getDataFloat(String key, Float defaultValue) {
		return getData(key, Float.class, defaultValue);
	}

	/**
	 * 获取数据之Double（默认值null）<br>
	 *
	 * @param key
	 *
	 * @return
	 */
	public Double getDataDouble(String key) {
		return getDataDouble(key, null);
	}

	/**
	 * 获取数据之Double（默认值defaultValue）<br>
	 *
	 * @param key
	 * @param defaultValue
	 *
	 * @return
	 */
	public Double getDataDouble(String key, Double defaultValue) {
		return getData(key, Double.class, defaultValue);
	}

	/**
	 * 获取数据之Date（默认值null）<br>
	 *
	 * @param key
	 *
	 * @return
	 */
	public Date getDataDate(String key) {
		return getDataDate(key, null);
	}

	/**
	 * 获取数据之Date（默认值defaultValue）<br>
	 *
	 * @param key
	 * @param defaultValue
	 *
	 * @return
	 */
	public Date getDataDate(String key, Date defaultValue) {
		return getData(key, Date.class, defaultValue);
	}

	/**
	 * 获取数据之Boolean（默认值defaultValue）<br>
	 *
	 * @param key
	 * @param defaultValue
	 *
	 * @return
	 */
	public Boolean getDataBoolean(String key, Boolean defaultValue) {
		return getData(key, Boolean.class, defaultValue);
	}

	/**
	 * 查看当前Map对象是否含有key<br>
	 *
	 * @param key
	 *
	 * @return
	 */
	public boolean dataHasKey(String key) {
		if (SmallTool.isEmpty(key)) {
			return false;
		}

		Map<String, Object> data = getData();
		if (data == null) {
			return false;
		}

		return data.containsKey(key);
	}

	/**
	 * 查看当前Map对象是否含有值value<br>
	 *
	 * @param value
	 *
	 * @return
	 */
	public boolean dataHasValue(Object value) {
		// Values that SmallTool.isEmpty treats as empty are not searched and report false.
		if (SmallTool.isEmpty(value)) {
			return false;
		}

		Map<String, Object> data = getData();
		if (data == null) {
			return false;
		}

		return data.containsValue(value);
	}

	/**
	 * 移除数据<br>
	 *
	 * @param key
	 *
	 * @return
	 */
	public boolean removeData(String key) {
		if (SmallTool.isEmpty(key)) {
			return false;
		}

		Map<String, Object> data = getData();
		if (data == null) {
			return false;
		}

		// A key mapped to null is removed but still reports false.
		if (data.remove(key) != null) {
			return true;
		}

		return false;
	}

	/**
	 * 清理当前对象data存储的数据<br>
	 *
	 * @return
	 */
	public boolean clearData() {
		Map<String, Object> data = getData();
		// Returns false only when no map exists. An already empty map still reports true.
		if (data == null) {
			return false;
		}

		data.clear();
		return true;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Returns null, not "null", when there is no map. Subclass toString methods then print
		// "data=null".
		if (data == null) {
			return null;
		}

		return data.toString();
	}
}
