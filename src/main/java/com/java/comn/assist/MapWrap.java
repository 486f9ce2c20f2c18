/*
 * A HashMap keyed by strings in which keys containing "." are treated as paths into nested maps or
 * object fields, so put, get, containsKey and remove can reach inner values. Put walks the path
 * and creates missing levels as MapWrap. Reads walk it through ObjUtil, stop at the first missing
 * segment, and then read the last segment from a Map or by reflection. Child maps made by create,
 * createListItem, createSetItem or by path creation under a MapWrap keep a parent link that parent
 * and root follow. Subclasses can observe reads and writes through four empty hook methods, while
 * as, merge, putJson and the toJson family convert to and from JSON through JacksonUtil.
 */
package com.java.comn.assist;

import com.java.comn.exception.MsgException;
import com.java.comn.util.AssertUtil;
import com.java.comn.util.CharsetUtil;
import com.java.comn.util.ClassUtil;
import com.java.comn.util.JacksonUtil;
import com.java.comn.util.MapConvert;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Map封装类
 */
public class MapWrap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/**
	 * Back-link to the map this one was created under; it is set only by buildForParent, cleared
	 * by clearParent, and followed by parent and root.
	 */
	private MapWrap parent;

	/**
	 * Hook run at the start of get(key, flag) and empty here so subclasses can override it; a
	 * dotted get(Object) that finds nothing as a path calls get(key, flag) twice, so both read
	 * hooks fire twice for that one call.
	 */
	protected void onGetBefore(Object key, boolean isAnalyseEmbedData) {

	}

	/**
	 * Receives the value get(key, flag) is about to return, including null; it runs from a finally
	 * block, so it also fires on every early return.
	 */
	protected void onGetAfter(Object key, boolean isAnalyseEmbedData, Object value) {

	}

	/**
	 * Hook run first in checkPut, before any path walking or storing happens.
	 */
	protected void onPutBefore(String key, Object value, boolean isAnalyseEmbedData) {

	}

	/**
	 * Runs from checkPut's finally block; isPuted is false when a path level could not be created,
	 * when updatePropertyValue reported failure, or when an exception escaped.
	 */
	protected void onPutAfter(String key, Object value, boolean isAnalyseEmbedData, boolean isPuted) {

	}

	public MapWrap() {
		super();
	}

	public MapWrap(int initialCapacity) {
		super(initialCapacity);
	}

	public MapWrap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * Copies only the top-level entries, so nested maps are shared with the source, and no parent
	 * link is set.
	 */
	public MapWrap(Map<String, Object> map) {
		super(map);
	}

	/**
	 * Makes an empty child whose parent() returns the given map; the child is not inserted
	 * anywhere, so callers must store it themselves.
	 */
	public static MapWrap buildForParent(MapWrap mapWrap) {
		MapWrap tempMapWrap = new MapWrap();
		tempMapWrap.parent = mapWrap;
		return tempMapWrap;
	}

	public static MapWrap build() {
		return new MapWrap();
	}

	public static MapWrap build(MapWrap mapWrap) {
		return new MapWrap(mapWrap);
	}

	public static MapWrap build(Map<String, Object> map) {
		return new MapWrap(map);
	}

	public static MapWrap build(String key, Object value) {
		return MapWrap.build().put(key, value);
	}

	public static MapWrap as(Object obj) {
		return as(obj, false);
	}

	public static MapWrap as(Object obj, String errorMsg) {
		return as(obj, false, errorMsg);
	}

	public static MapWrap as(Object obj, boolean isDefaultCreate) {
		return as(obj, isDefaultCreate, null);
	}

	public static MapWrap as(Object obj, boolean isDefaultCreate, String errorMsg) {
		// Conversion order: an existing MapWrap comes back as the same instance, and any other Map
		// is copied shallowly. A String or a UTF-8 byte array is parsed only when JacksonUtil
		// recognises a JSON object. Any other non-base-type object goes through MapConvert.toMap.
		MapWrap mapWrap = null;
		try {
			if (obj != null) {
				if (obj instanceof MapWrap) {
					mapWrap = (MapWrap) obj;
				} else if (obj instanceof Map) {
					mapWrap = new MapWrap((Map<String, Object>) obj);
				} else if (obj instanceof String) {
					if (JacksonUtil.isJsonObjString(obj.toString())) {
						mapWrap = JacksonUtil.fromJson(obj.toString(), MapWrap.class);
					}
				} else if (obj instanceof byte[]) {
					String tempString = new String((byte[]) obj, CharsetUtil.UTF_8);
					if (JacksonUtil.isJsonObjString(tempString)) {
						mapWrap = JacksonUtil.fromJson(tempString, MapWrap.class);
					}
				} else {
					if (!ClassUtil.isBaseType(obj)) {
						Map<String, Object> tempMap = MapConvert.toMap(obj, true);
						if (tempMap != null) {
							mapWrap = new MapWrap(tempMap);
						}
					}
				}
			}
		} catch (Exception e) {
			// Conversion failures are printed and swallowed, so they fall through to the same
			// fallbacks as an input that could not be converted.
			e.printStackTrace();
		}
		if (mapWrap != null) {
			return mapWrap;
		}
		// isDefaultCreate takes precedence over errorMsg: with both set, an unconvertible input
		// yields an empty map and no exception, and with neither set the result is null.
		if (isDefaultCreate) {
			return MapWrap.build();
		}
		if (SmallTool.notEmpty(errorMsg)) {
			MsgException.throwException(errorMsg);
		}
		return null;
	}

	/**
	 * Stores a new linked child under key, replacing any existing value, and returns the child so
	 * it can be filled fluently.
	 */
	public MapWrap create(String key) {
		MapWrap mapWrap = buildForParent(this);
		this.put(key, mapWrap);
		return mapWrap;
	}

	public List<Object> createList(String key) {
		List<Object> list = new ArrayList<Object>();
		this.put(key, list);
		return list;
	}

	/**
	 * Each call replaces the value at key with a fresh list holding just the new child, so calling
	 * it twice for the same key keeps only the latest item.
	 */
	public MapWrap createListItem(String key) {
		MapWrap mapWrap = buildForParent(this);
		this.createList(key).add(mapWrap);
		return mapWrap;
	}

	public Set<Object> createSet(String key) {
		Set<Object> set = new HashSet<Object>();
		this.put(key, set);
		return set;
	}

	/**
	 * Like createListItem, each call replaces the value at key with a new set holding only the new
	 * child.
	 */
	public MapWrap createSetItem(String key) {
		MapWrap mapWrap = buildForParent(this);
		this.createSet(key).add(mapWrap);
		return mapWrap;
	}

	/**
	 * Dots switch on path handling automatically, so put("a.b", 1) writes inside the map at "a"
	 * instead of under the literal key "a.b"; use the three-argument put with false to store a
	 * dotted key literally.
	 */
	@Override
	public MapWrap put(String key, Object value) {
		this.checkPut(key, value, key != null ? key.contains(".") : false);
		return this;
	}

	public MapWrap put(String key, Object value, boolean isAnalyseEmbedData) {
		this.checkPut(key, value, isAnalyseEmbedData);
		return this;
	}

	// 以"."分隔的key逐级查找父节点，缺失的Map层级会自动创建
	public boolean checkPut(String key, Object value, boolean isAnalyseEmbedData) {
		this.onPutBefore(key, value, isAnalyseEmbedData);
		boolean isPuted = false;
		try {
			if (isAnalyseEmbedData && key != null) {
				// Example put("a.b.c", 1) on an empty map: splitKey is 3 and parentKeys is
				// ["a","b"]. The loop creates a child at "a" and another inside it at "b", then
				// writes "c" into the second. A key without dots, or with its only dot at index 0,
				// falls through to a literal super.put.
				int splitKey = key.lastIndexOf('.');
				if (splitKey > 0) {
					String[] parentKeys = key.substring(0, splitKey).split("\\.");
					Object parent = null;
					Object tp = this;
					Object lp = null;
					for (int i = 0; i < parentKeys.length; i++) {
						// Segments are read one level at a time so that a missing level can be
						// created in the container just read; a MapWrap container gets a linked
						// child, and a plain Map gets an unlinked MapWrap.
						lp = ObjUtil.getPropertyValue(tp, new String[] { parentKeys[i] }, 0);
						if (lp == null) {
							if (MapWrap.class.isInstance(tp)) {
								lp = MapWrap.buildForParent(MapWrap.class.cast(tp));
							} else if (Map.class.isInstance(tp)) {
								lp = new MapWrap();
							} else {
								// A non-Map container cannot receive a new level, so the walk
								// stops with lp null and the put returns false without storing
								// anything.
								break;
							}
							((Map<String, Object>) tp).put(parentKeys[i], lp);
						}
						tp = lp;
					}
					parent = lp;
					if (parent != null) {
						// The last segment is written by ObjUtil.updatePropertyValue, so the final
						// container may be a Map or an object with that property, and its result
						// becomes the return value.
						isPuted = ObjUtil.updatePropertyValue(parent, key.substring(splitKey + 1), value);
						return isPuted;
					}
					return isPuted;
				}
				super.put(key, value);
				isPuted = true;
				return true;
			}
			super.put(key, value);
			isPuted = true;
			return true;
		} finally {
			this.onPutAfter(key, value, isAnalyseEmbedData, isPuted);
		}
	}

	public Object getKeyParentObject(String key) {
		return this.getKeyParentObject(key, key != null ? key.contains(".") : false);
	}

	public Object getKeyParentObject(String key, boolean isAnalyseEmbedData) {
		// Returns the container holding the last path segment, or this map when the key has no dot
		// after index 0; a gap in the path yields null, because the fallback walk stops with lp
		// null.
		if (isAnalyseEmbedData && key != null) {
			int splitKey = key.lastIndexOf('.');
			if (splitKey > 0) {
				String[] parentKeys = key.substring(0, splitKey).split("\\.");
				Object parent = ObjUtil.getPropertyValue(this, parentKeys, 0);
				if (parent == null) {
					Object tp = this;
					Object lp = null;
					for (int i = 0; i < parentKeys.length; i++) {
						lp = ObjUtil.getPropertyValue(tp, new String[] { parentKeys[i] }, 0);
						if (lp == null) {
							break;
						}
						tp = lp;
					}
					parent = lp;
				}
				return parent;
			}
			return this;
		}
		return this;
	}

	@Override
	public Object get(Object key) {
		if (key == null) {
			return this.get(key, false);
		}
		// A dotted key is first resolved as a path and, only if that gives null, looked up
		// literally, so a key stored with put(key, value, false) is still found; a path whose
		// value is null cannot be told apart from a missing one.
		String tKey = key.toString();
		if (tKey.contains(".")) {
			Object value = this.get(tKey, true);
			if (value != null) {
				return value;
			}
			return this.get(key, false);
		}
		return this.get(key, false);
	}

	// 以"."分隔的key逐级查找父节点，再从Map或字段中取值
	public Object get(Object key, boolean isAnalyseEmbedData) {
		this.onGetBefore(key, isAnalyseEmbedData);
		Object value = null;
		try {
			if (isAnalyseEmbedData && key != null) {
				String tKey = key.toString();
				int splitKey = tKey.lastIndexOf('.');
				if (splitKey > 0) {
					String[] parentKeys = tKey.substring(0, splitKey).split("\\.");
					// The whole parent path is tried in one ObjUtil call first; if that gives
					// null, the segments are walked one by one, and the first missing one makes
					// the result null.
					Object parent = ObjUtil.getPropertyValue(this, parentKeys, 0);
					if (parent == null) {
						Object tp = this;
						Object lp = null;
						for (int i = 0; i < parentKeys.length; i++) {
							lp = ObjUtil.getPropertyValue(tp, new String[] { parentKeys[i] }, 0);
							if (lp == null) {
								return null;
							}
							tp = lp;
						}
						parent = lp;
					}
					// The final segment is read by key from a Map or by reflective field lookup
					// from any other object; a base-type parent or a missing field gives null.
					if (parent != null && !ClassUtil.isBaseType(parent)) {
						if (parent instanceof Map) {
							value = ((Map<Object, Object>) parent).get(tKey.substring(splitKey + 1));
							return value;
						}
						Field field = ClassUtil.getField(parent.getClass(), tKey.substring(splitKey + 1));
						value = field != null ? ClassUtil.getFieldValue(parent, field) : null;
						return value;
					}
					return null;
				}
				value = super.get(key);
				return value;
			}
			value = super.get(key);
			return value;
		} finally {
			this.onGetAfter(key, isAnalyseEmbedData, value);
		}
	}

	public <M> M get(Object key, Class<M> clazz, M defaultValue) {
		Object value = this.get(key);
		// The value is converted by ObjUtil.valueConvert; defaultValue is returned when the value
		// is null or clazz is null.
		if (value != null && clazz != null) {
			return ObjUtil.valueConvert(value, clazz, defaultValue);
		}
		return defaultValue;
	}

	public <M> M get(Object key, boolean isAnalyseEmbedData, Class<M> clazz, M defaultValue) {
		Object value = this.get(key, isAnalyseEmbedData);
		if (value != null && clazz != null) {
			return ObjUtil.valueConvert(value, clazz, defaultValue);
		}
		return defaultValue;
	}

	@Override
	public Object getOrDefault(Object key, Object defaultValue) {
		Object value = null;
		// Unlike HashMap, a key mapped to null also yields defaultValue, and dotted keys are
		// resolved as paths.
		return (value = this.get(key)) == null ? defaultValue : value;
	}

	public <M> M get(Object key, Class<M> clazz) {
		return this.get(key, clazz, null);
	}

	public <M> M get(Object key, boolean isAnalyseEmbedData, Class<M> clazz) {
		return this.get(key, isAnalyseEmbedData, clazz, null);
	}

	public Object getSureValue(Object key, String errorMsg) {
		return this.getSureValue(key, errorMsg, null);
	}

	public Object getSureValue(Object key, String errorMsg, List<String> errorMsgList) {
		Object value = this.get(key);
		// The check is delegated to AssertUtil.notEmpty together with the optional list; when
		// errorMsg is empty, a default message naming the key is used.
		AssertUtil.notEmpty(
				value, false, SmallTool.isEmpty(errorMsg) ? String.format("获取[%s]值为空", key) : errorMsg, errorMsgList);
		return value;
	}

	public Object getSureValue(Object key, boolean isAnalyseEmbedData, String errorMsg) {
		return this.getSureValue(key, isAnalyseEmbedData, errorMsg, null);
	}

	public Object getSureValue(Object key, boolean isAnalyseEmbedData, String errorMsg, List<String> errorMsgList) {
		Object value = this.get(key, isAnalyseEmbedData);
		AssertUtil.notEmpty(
				value, false, SmallTool.isEmpty(errorMsg) ? String.format("获取[%s]值为空", key) : errorMsg, errorMsgList);
		return value;
	}

	public <M> M getSureValue(Object key, Class<M> clazz, String errorMsg) {
		return this.getSureValue(key, clazz, errorMsg, null);
	}

	public <M> M getSureValue(Object key, Class<M> clazz, String errorMsg, List<String> errorMsgList) {
		M m = this.get(key, clazz);
		AssertUtil.notEmpty(
				m, false, SmallTool.isEmpty(errorMsg) ? String.format("获取[%s]值为空", key) : errorMsg, errorMsgList);
		return m;
	}

	public <M> M getSureValue(Object key, boolean isAnalyseEmbedData, Class<M> clazz, String errorMsg) {
		return this.getSureValue(key, isAnalyseEmbedData, clazz, errorMsg, null);
	}

	public <M> M getSureValue(
			Object key, boolean isAnalyseEmbedData, Class<M> clazz, String errorMsg, List<String> errorMsgList) {
		M m = this.get(key, isAnalyseEmbedData, clazz);
		AssertUtil.notEmpty(
				m, false, SmallTool.isEmpty(errorMsg) ? String.format("获取[%s]值为空", key) : errorMsg, errorMsgList);
		return m;
	}

	public Object getByValue(Object key) {
		return this.getByValue(key, (Object) null);
	}

	public Object getByValue(Object key, Object dataKeyPrefix) {
		// Two-step lookup in which the value found at key is itself used as a key. Example: with
		// {"type":"x"}, getByValue("type", "cfg") reads "x" and looks up the path "cfg.x". A dot
		// is appended to the trimmed prefix when it is missing, and without a prefix the raw value
		// object is passed to get.
		Object loValue = this.get(key);
		if (loValue == null) {
			return null;
		}
		if (SmallTool.notEmpty(dataKeyPrefix)) {
			String tempDataKeyPrefix = dataKeyPrefix.toString().trim();
			if (!tempDataKeyPrefix.endsWith(".")) {
				tempDataKeyPrefix += ".";
			}
			return this.get(tempDataKeyPrefix + loValue);
		}
		return this.get(loValue);
	}

	public <M> M getByValue(Object key, Class<M> clazz) {
		return this.getByValue(key, null, clazz);
	}

	public <M> M getByValue(Object key, Object dataKeyPrefix, Class<M> clazz) {
		return this.getByValue(key, dataKeyPrefix, clazz, null);
	}

	public <M> M getByValue(Object key, Object dataKeyPrefix, Class<M> clazz, M defaultValue) {
		Object value = this.getByValue(key, dataKeyPrefix);
		if (value != null && clazz != null) {
			return ObjUtil.valueConvert(value, clazz, defaultValue);
		}
		return defaultValue;
	}

	public Object getSureByValue(Object key, String errorMsg) {
		return this.getSureByValue(key, (Object) null, errorMsg);
	}

	public Object getSureByValue(Object key, Object dataKeyPrefix, String errorMsg) {
		return this.getSureByValue(key, dataKeyPrefix, errorMsg, null);
	}

	public Object getSureByValue(Object key, Object dataKeyPrefix, String errorMsg, List<String> errorMsgList) {
		Object value = this.getByValue(key, dataKeyPrefix);
		// The default message names both the key and the prefix.
		AssertUtil.notEmpty(value, false,
				SmallTool.isEmpty(errorMsg) ? String.format("获取[%s-%s]值为空", key, dataKeyPrefix) : errorMsg, errorMsgList);
		return value;
	}

	public <M> M getSureByValue(Object key, Class<M> clazz, String errorMsg) {
		return this.getSureByValue(key, null, clazz, errorMsg);
	}

	public <M> M getSureByValue(Object key, Class<M> clazz, String errorMsg, List<String> errorMsgList) {
		return this.getSureByValue(key, null, clazz, errorMsg, errorMsgList);
	}

	public <M> M getSureByValue(Object key, Object dataKeyPrefix, Class<M> clazz, String errorMsg) {
		return this.getSureByValue(key, dataKeyPrefix, clazz, errorMsg, null);
	}

	public <M> M getSureByValue(
			Object key, Object dataKeyPrefix, Class<M> clazz, String errorMsg, List<String> errorMsgList) {
		M value = this.getByValue(key, dataKeyPrefix, clazz);
		AssertUtil.notEmpty(value, false,
				SmallTool.isEmpty(errorMsg) ? String.format("获取[%s-%s]值为空", key, dataKeyPrefix) : errorMsg, errorMsgList);
		return value;
	}

	@Override
	public boolean containsKey(Object key) {
		return this.containsKey(key, key != null ? key.toString().contains(".") : false);
	}

	public boolean containsKey(Object key, boolean isAnalyseEmbedData) {
		// For dotted keys the last segment is checked in the resolved parent with
		// ObjUtil.isExistProperty, so a match can come from an object property as well as from a
		// map key; any missing level gives false.
		if (isAnalyseEmbedData && key != null) {
			String tKey = key.toString();
			int splitKey = tKey.lastIndexOf('.');
			if (splitKey > 0) {
				String[] parentKeys = tKey.substring(0, splitKey).split("\\.");
				Object parent = ObjUtil.getPropertyValue(this, parentKeys, 0);
				if (parent == null) {
					Object tp = this;
					Object lp = null;
					for (int i = 0; i < parentKeys.length; i++) {
						lp = ObjUtil.getPropertyValue(tp, new String[] { parentKeys[i] }, 0);
						if (lp == null) {
							return false;
						}
						tp = lp;
					}
					parent = lp;
				}
				if (parent == null) {
					return false;
				}
				return ObjUtil.isExistProperty(parent, 0, tKey.substring(splitKey + 1));
			}
			return super.containsKey(tKey);
		}
		return super.containsKey(key);
	}

	@Override
	public MapWrap remove(Object key) {
		return remove(key, key != null ? key.toString().contains(".") : false);
	}

	public MapWrap remove(Object key, boolean isAnalyseEmbedData) {
		if (isAnalyseEmbedData && key != null) {
			String tKey = key.toString();
			int splitKey = tKey.lastIndexOf('.');
			if (splitKey > 0) {
				String[] parentKeys = tKey.substring(0, splitKey).split("\\.");
				Object parent = ObjUtil.getPropertyValue(this, parentKeys, 0);
				if (parent == null) {
					Object tp = this;
					Object lp = null;
					for (int i = 0; i < parentKeys.length; i++) {
						lp = ObjUtil.getPropertyValue(tp, new String[] { parentKeys[i] }, 0);
						if (lp == null) {
							return this;
						}
						tp = lp;
					}
					parent = lp;
				}
				if (parent != null && parent instanceof Map) {
					((Map<String, Object>) parent).remove(tKey.substring(splitKey + 1));
				}
				return this;
			}
			super.remove(tKey);
			return this;
		}
		super.remove(key);
		return this;
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {
		// The plain putAll passes false, so incoming keys are stored literally, dots included.
		this.putAll(m, false);
	}

	public void putAll(Map<? extends String, ? extends Object> m, boolean isAnalyseEmbedData) {
		try {
			// Deep merge: when a key already exists and both the current and the incoming values
			// are maps, the incoming entries go into the current map, recursively when it is a
			// MapWrap and with a flat putAll otherwise; all other values overwrite. Example:
			// {"a":{"x":1}} merged with {"a":{"y":2}} gives {"a":{"x":1,"y":2}}.
			for (Entry<? extends String, ? extends Object> entry : m.entrySet()) {
				if (this.containsKey(entry.getKey(), isAnalyseEmbedData)) {
					Object tempMaster = this.get(entry.getKey(), isAnalyseEmbedData);
					Object tempSlave = entry.getValue();
					if (Map.class.isInstance(tempSlave)
							&& (MapWrap.class.isInstance(tempMaster) || Map.class.isInstance(tempMaster))) {
						if (MapWrap.class.isInstance(tempMaster)) {
							MapWrap.class.cast(tempMaster).putAll((Map<? extends String, ? extends Object>) Map.class.cast(tempSlave), isAnalyseEmbedData);
						} else {
							((Map<Object, Object>) Map.class.cast(tempMaster)).putAll((Map<?, ?>) Map.class.cast(tempSlave));
						}
						continue;
					}
					this.put(entry.getKey(), tempSlave, isAnalyseEmbedData);
					continue;
				}
				this.put(entry.getKey(), entry.getValue(), isAnalyseEmbedData);
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so entries applied before a failure stay
			// applied and the remaining entries are skipped.
			e.printStackTrace();
		}
	}

	// 转为json输出

	public String toJson() {
		return this.toJson(false);
	}

	/**
	 * isOutNull is passed straight to JacksonUtil, and the no-argument forms pass false.
	 */
	public String toJson(boolean isOutNull) {
		return JacksonUtil.toJson(this, isOutNull);
	}

	// 格式化json输出

	public String toFormatJson() {
		return this.toFormatJson(false);
	}

	public String toFormatJson(boolean isOutNull) {
		return JacksonUtil.toFormatJson(this, isOutNull);
	}

	public MapWrap putJson(String json) {
		// The parsed JSON is deep-merged through putAll with literal keys; a null parse result
		// leaves this map unchanged.
		MapWrap tempMapWrap = JacksonUtil.fromJson(json, MapWrap.class);
		if (tempMapWrap == null) {
			return this;
		}
		this.putAll(tempMapWrap);
		return this;
	}

	// 获取父节点

	public MapWrap parent() {
		return parent;
	}

	public MapWrap clearParent() {
		this.parent = null;
		return this;
	}

	// 获取根节点

	public MapWrap root() {
		// Follows parent links recursively until it reaches a map without a parent, so a map
		// without a parent is its own root.
		MapWrap parent = this.parent();
		if (parent == null) {
			return this;
		}
		return parent.root();
	}

	// 合并

	public boolean merge(Map<String, Object> map) {
		// Returns false only for null input; otherwise it deep-merges through putAll.
		if (map == null) {
			return false;
		}
		this.putAll(map);
		return true;
	}

	public boolean merge(String json) {
		// Empty text, text that is not a JSON object, or a null parse result all return false
		// without touching this map.
		if (SmallTool.isEmpty(json)) {
			return false;
		}
		if (!JacksonUtil.isJsonObjString(json)) {
			return false;
		}
		Map<String, Object> tempMap = JacksonUtil.fromJsonMap(json);
		if (tempMap == null) {
			return false;
		}
		this.putAll(tempMap);
		return true;
	}

	// 替换

	public boolean replaceAll(Map<String, Object> map) {
		if (map == null) {
			return false;
		}
		// Clearing first means the result holds exactly the given entries under literal keys, with
		// no deep merge against the old values.
		this.clear();
		this.putAll(map);
		return true;
	}

	public boolean replaceAll(String json) {
		if (SmallTool.isEmpty(json)) {
			return false;
		}
		if (!JacksonUtil.isJsonObjString(json)) {
			return false;
		}
		// A null parse result reaches replaceAll(null), which returns false before clearing, so
		// the current contents are kept.
		return this.replaceAll(JacksonUtil.fromJsonMap(json));
	}

	// 类型转换

	public ResultMapWrap toResultMapWrap() {
		return this.toResultMapWrap(ResultMapWrap.class);
	}

	public <M extends ResultMapWrap> M toResultMapWrap(Class<M> clazz) {
		try {
			if (clazz == null) {
				return null;
			}
			// An instance that already has the requested type is returned as is. Otherwise a new
			// instance made with the type's no-argument constructor receives this map's entries
			// through its putAll, and any failure is printed and gives null.
			if (clazz.isInstance(this)) {
				return clazz.cast(this);
			}
			M m = clazz.newInstance();
			m.putAll(this);
			return m;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
