/*
 * Wraps a response map whose fields are a status code, message, data object, row list, total count
 * and signature, on top of MapWrap's key/value storage. The key names, success and fail codes,
 * default messages and whether null payloads are stored all come from overridable obtain* hooks.
 * Every accessor re-reads these hooks through private checks, so a subclass can rename fields or
 * change codes without touching the builders. Builders such as success and fail set code and msg
 * first and then add optional payload. Readers convert stored values to the requested type, and
 * the getSure* variants also run AssertUtil.notEmpty on the result. Instances can also be parsed
 * from a JSON object string via Jackson.
 */
package com.java.comn.assist;

import com.java.comn.util.AssertUtil;
import com.java.comn.util.JacksonUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.util.List;
import java.util.Map;

public class ResultMapWrap extends MapWrap {
	private static final long serialVersionUID = 1L;

	/** 可重写 **/
	/**
	 * 获取状态码Key
	 * 
	 * @return
	 */
	public String obtainCodeKey() {
		// Field name under which the status code is stored; an empty override fails the AssertUtil
		// check in getCodeKey on the next read or write of the code.
		return "code";
	}

	/**
	 * 获取信息提示语Key
	 * 
	 * @return
	 */
	public String obtainMsgKey() {
		return "msg";
	}

	/**
	 * 获取数据源Key
	 * 
	 * @return
	 */
	public String obtainDataKey() {
		return "data";
	}

	/**
	 * 获取Data列表Key
	 * 
	 * @return
	 */
	public String obtainListKey() {
		return "rows";
	}

	/**
	 * 获取Data总量Key
	 * 
	 * @return
	 */
	public String obtainTotalKey() {
		return "total";
	}

	/**
	 * 获取Data签名Key
	 * 
	 * @return
	 */
	public String obtainSignKey() {
		return "sign";
	}

	/**
	 * 获取成功时的Code值
	 * 
	 * @return
	 */
	public int obtainSuccessCode() {
		// With the defaults a result reads as success only when its code equals 1; verifyIsSuccess
		// compares against this value.
		return 1;
	}

	/**
	 * 获取失败时的Code值
	 * 
	 * @return
	 */
	public int obtainFailCode() {
		return 0;
	}

	/**
	 * 获取成功时的消息提示语
	 * 
	 * @return
	 */
	public String obtainSuccessMsg() {
		return "操作成功";
	}

	/**
	 * 获取失败时的消息提示语
	 * 
	 * @return
	 */
	public String obtainFailMsg() {
		return "操作失败";
	}

	/**
	 * 是否添加为空的Value
	 * 
	 * @return
	 */
	public boolean isAddEmptyValue() {
		// When false, updateData, updateList, updateTotal and updateSign skip null arguments, so
		// the key is left out rather than stored as null.
		return false;
	}

	/**
	 * 根据code码判断是否成功
	 * 
	 * @param code
	 * @return
	 */
	public boolean verifyIsSuccess(int code) {
		// Exact equality only: with default codes, a code of 2 is neither 1 nor 0 but still counts
		// as a failure in verifyIsFail.
		if (obtainSuccessCode() == code) {
			return true;
		}
		return false;
	}

	/**
	 * 根据code码判断是否失败
	 * 
	 * @param code
	 * @return
	 */
	public boolean verifyIsFail(int code) {
		return !verifyIsSuccess(code);
	}

	public ResultMapWrap() {
		super();
	}

	public ResultMapWrap(int initialCapacity) {
		super(initialCapacity);
	}

	public ResultMapWrap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public ResultMapWrap(Map<String, Object> map) {
		super(map);
	}

	public static ResultMapWrap build() {
		return new ResultMapWrap();
	}

	public static ResultMapWrap build(Map<String, Object> map) {
		return new ResultMapWrap(map);
	}

	/**
	 * Returns a fresh empty instance instead of null when isDefaultCreate is set and the JSON was
	 * empty or not an object string.
	 */
	public static ResultMapWrap build(String json, boolean isDefaultCreate) {
		ResultMapWrap resultMapWrap = build(json);
		if (isDefaultCreate && resultMapWrap == null) {
			return build();
		} else {
			return resultMapWrap;
		}
	}

	public static ResultMapWrap build(String json) {
		return build(json, null);
	}

	public static ResultMapWrap build(String json, ResultMapWrap defaultValue) {
		// Empty input and text that is not a JSON object both yield defaultValue; only an object
		// string is handed to Jackson for parsing.
		if (SmallTool.isEmpty(json)) {
			return defaultValue;
		} else if (JacksonUtil.isJsonObjString(json)) {
			return JacksonUtil.fromJson(json, ResultMapWrap.class);
		}
		return defaultValue;
	}

	/**
	 * The inherited mutators are overridden only to narrow the return type, so chained calls keep
	 * access to the result-specific methods.
	 */
	@Override
	public ResultMapWrap create(String key) {
		super.create(key);
		return this;
	}

	@Override
	public ResultMapWrap put(String key, Object value) {
		super.put(key, value);
		return this;
	}

	@Override
	public ResultMapWrap put(String key, Object value, boolean isAnalyseEmbedData) {
		super.put(key, value, isAnalyseEmbedData);
		return this;
	}

	@Override
	public ResultMapWrap remove(Object key) {
		super.remove(key);
		return this;
	}

	@Override
	public ResultMapWrap remove(Object key, boolean isAnalyseEmbedData) {
		super.remove(key, isAnalyseEmbedData);
		return this;
	}

	@Override
	public ResultMapWrap putJson(String json) {
		super.putJson(json);
		return this;
	}

	public Integer getCode() {
		return getCode(null);
	}

	public Integer getCode(Integer defaultValue) {
		return get(getCodeKey(), Integer.class, defaultValue);
	}

	public String getMsg() {
		return getMsg(null);
	}

	public String getMsg(String defaultValue) {
		return get(getMsgKey(), String.class, defaultValue);
	}

	public Map<String, Object> getData() {
		return getData(GenericClazz.getMapClazz(), null);
	}

	public <M> M getData(Class<M> clazz) {
		return getData(clazz, null);
	}

	public <M> M getData(Class<M> clazz, M defaultValue) {
		return get(getDataKey(), clazz, defaultValue);
	}

	/**
	 * Looks up a single entry inside the data object, converted to Object.
	 */
	public Object getDataValue(String key) {
		return getDataValue(key, Object.class, null);
	}

	public <M> M getDataValue(String key, Class<M> clazz) {
		return getDataValue(key, clazz, null);
	}

	public <M> M getDataValue(String key, Class<M> clazz, M defaultValue) {
		// An empty key or a null target type returns the default without touching the map.
		if (SmallTool.isEmpty(key) || clazz == null) {
			return defaultValue;
		}
		// Builds a dotted path from the data key and the inner key, for example "data.name" with
		// default keys, and passes it to the inherited get with true.
		Object value = get(getDataKey() + "." + key, true);
		return ObjUtil.valueConvert(value, clazz, defaultValue);
	}

	public List<Map<String, Object>> getList() {
		return get(getListKey(), GenericClazz.getMapArrayListClazz(), null);
	}

	/**
	 * A null type returns null here, whereas the overload below returns the caller's default
	 * instead.
	 */
	public <M> List<M> getList(Class<M> clazz) {
		if (clazz == null) {
			return null;
		}
		return get(getListKey(), GenericClazz.getListClazz(clazz), null);
	}

	public <M> List<M> getList(Class<M> clazz, List<M> defaultValue) {
		if (clazz == null) {
			return defaultValue;
		}
		return get(getListKey(), GenericClazz.getListClazz(clazz), defaultValue);
	}

	public Long getTotal() {
		return getTotal(null);
	}

	public Long getTotal(Long defaultValue) {
		return get(getTotalKey(), Long.class, defaultValue);
	}

	public String getSign() {
		return getSign(null);
	}

	public String getSign(String defaultValue) {
		return get(getSignKey(), String.class, defaultValue);
	}

	public int getSureCode(String errorMsg) {
		return getSureCode(errorMsg, null);
	}

	/**
	 * Reads the code, asserts it is not empty, falling back to the message "获取[code]值为空" when
	 * errorMsg is empty, then unboxes it to int. errorMsgList is passed through to AssertUtil.
	 */
	public int getSureCode(String errorMsg, List<String> errorMsgList) {
		Integer code = getCode();
		AssertUtil.notEmpty(code, false,
				SmallTool.isEmpty(errorMsg) ? String.format("获取[%s]值为空", getCodeKey()) : errorMsg, errorMsgList);
		return code;
	}

	public String getSureMsg(String errorMsg) {
		return getSureMsg(errorMsg, null);
	}

	public String getSureMsg(String errorMsg, List<String> errorMsgList) {
		String msg = getMsg();
		AssertUtil.notEmpty(msg, false,
				SmallTool.isEmpty(errorMsg) ? String.format("获取[%s]值为空", getMsgKey()) : errorMsg, errorMsgList);
		return msg;
	}

	public <M> M getSureData(Class<M> clazz, String errorMsg) {
		return getSureData(clazz, errorMsg, null);
	}

	/**
	 * Same pattern as getSureCode: fetch the data converted to clazz, assert it is present with
	 * errorMsg or the data-key fallback message, then return it.
	 */
	public <M> M getSureData(Class<M> clazz, String errorMsg, List<String> errorMsgList) {
		M m = getData(clazz);
		AssertUtil.notEmpty(m, false,
				SmallTool.isEmpty(errorMsg) ? String.format("获取[%s]值为空", getDataKey()) : errorMsg, errorMsgList);
		return m;
	}

	public <M> M getSureDataValue(String key, Class<M> clazz, String errorMsg) {
		return getSureDataValue(key, clazz, errorMsg, null);
	}

	public <M> M getSureDataValue(String key, Class<M> clazz, String errorMsg, List<String> errorMsgList) {
		M m = getDataValue(key, clazz);
		AssertUtil.notEmpty(m, false,
				SmallTool.isEmpty(errorMsg) ? String.format("获取[%s]值为空", key) : errorMsg, errorMsgList);
		return m;
	}

	public <M> List<M> getSureList(Class<M> clazz, String errorMsg) {
		return getSureList(clazz, errorMsg, null);
	}

	public <M> List<M> getSureList(Class<M> clazz, String errorMsg, List<String> errorMsgList) {
		List<M> list = getList(clazz);
		AssertUtil.notEmpty(list, false,
				SmallTool.isEmpty(errorMsg) ? String.format("获取[%s]值为空", getListKey()) : errorMsg, errorMsgList);
		return list;
	}

	public long getSureTotal(String errorMsg) {
		return getSureTotal(errorMsg, null);
	}

	/**
	 * The Long read from the total key is asserted present before being unboxed to the primitive
	 * return value.
	 */
	public long getSureTotal(String errorMsg, List<String> errorMsgList) {
		Long total = getTotal();
		AssertUtil.notEmpty(total, false,
				SmallTool.isEmpty(errorMsg) ? String.format("获取[%s]值为空", getTotalKey()) : errorMsg, errorMsgList);
		return total;
	}

	public String getSureSign(String errorMsg) {
		return getSureSign(errorMsg, null);
	}

	public String getSureSign(String errorMsg, List<String> errorMsgList) {
		String sign = getSign();
		AssertUtil.notEmpty(sign, false,
				SmallTool.isEmpty(errorMsg) ? String.format("获取[%s]值为空", getSignKey()) : errorMsg, errorMsgList);
		return sign;
	}

	public ResultMapWrap updateCode(int code) {
		put(getCodeKey(), code);
		return this;
	}

	public ResultMapWrap updateMsg(String msg) {
		// An empty message leaves any existing msg untouched instead of clearing it.
		if (SmallTool.isEmpty(msg)) {
			return this;
		}
		put(getMsgKey(), msg);
		return this;
	}

	public ResultMapWrap updateData(Object data) {
		// Null payloads are written only when isAddEmptyValue allows it, so the default leaves an
		// absent key absent.
		if (isAddEmptyValue() || data != null) {
			put(getDataKey(), data);
		}
		return this;
	}

	public ResultMapWrap updateList(List<?> list) {
		if (isAddEmptyValue() || list != null) {
			put(getListKey(), list);
		}
		return this;
	}

	public ResultMapWrap updateTotal(Long total) {
		if (isAddEmptyValue() || total != null) {
			put(getTotalKey(), total);
		}
		return this;
	}

	public ResultMapWrap updateSign(String sign) {
		if (isAddEmptyValue() || sign != null) {
			put(getSignKey(), sign);
		}
		return this;
	}

	/**
	 * 给data内部value赋值
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public MapWrap putDataValue(String key, Object value) {
		// Returns the inner data map, not this result, so further chained puts go into data.
		MapWrap mapWrap = null;
		Map<String, Object> dataMap = get(getDataKey(), GenericClazz.getMapClazz());
		// No data map yet: create one and store it under the data key. A MapWrap is linked to its
		// parent via buildForParent when getKeyParentObject returns a MapWrap; otherwise a plain
		// MapWrap is used.
		if (dataMap == null) {
			Object keyParentObject = getKeyParentObject(getDataKey());
			if (MapWrap.class.isInstance(keyParentObject)) {
				mapWrap = MapWrap.buildForParent(MapWrap.class.cast(keyParentObject));
			} else {
				mapWrap = new MapWrap();
			}
			put(getDataKey(), mapWrap);
		} else {
			// An existing plain Map is copied into a new MapWrap that replaces it under the data
			// key, so later writes go through MapWrap.put.
			if (MapWrap.class.isInstance(dataMap)) {
				mapWrap = MapWrap.class.cast(dataMap);
			} else {
				mapWrap = new MapWrap();
				mapWrap.putAll(dataMap);
				put(getDataKey(), mapWrap);
			}
		}
		mapWrap.put(key, value);
		return mapWrap;
	}

	public MapWrap putSuccessDataValue(String key, Object value) {
		// Marks the result as success with the default code and message before adding the entry to
		// data.
		return success().putDataValue(key, value);
	}

	public MapWrap putSuccessData(Object data) {
		// Returns this result typed as MapWrap, because updateData returns this.
		return success().updateData(data);
	}

	public MapWrap putFailDataValue(String key, Object value) {
		return fail().putDataValue(key, value);
	}

	public MapWrap putFailData(Object data) {
		return fail().updateData(data);
	}

	public MapWrap newWrapValue(String key) {
		// Creates a child map built with this result as its parent, stores it under key, and
		// returns the child for filling.
		MapWrap mapWrap = MapWrap.buildForParent(this);
		put(key, mapWrap);
		return mapWrap;
	}

	/** 成功相关操作 **/
	public ResultMapWrap updateSuccessMsg(String msg) {
		put(getMsgKey(), getSuccessMsg(msg));
		return this;
	}

	public boolean isSuccess() {
		// A missing code does not count as failure: getSureCode runs AssertUtil.notEmpty with
		// "Code值不存在" before any comparison.
		return isSuccess("Code值不存在");
	}

	public boolean isSuccess(String errorMsg) {
		return verifyIsSuccess(getSureCode(errorMsg));
	}

	public ResultMapWrap success() {
		return success((String) null);
	}

	public ResultMapWrap success(String msg) {
		return success(obtainSuccessCode(), msg);
	}

	/**
	 * An empty msg is replaced by obtainSuccessMsg, so a success result always writes a code and a
	 * message.
	 */
	public ResultMapWrap success(int successCode, String msg) {
		put(getCodeKey(), successCode);
		put(getMsgKey(), getSuccessMsg(msg));
		return this;
	}

	public ResultMapWrap success(String msg, Object data) {
		success(msg);
		return updateData(data);
	}

	/**
	 * Overload choice is static: an argument whose declared type is List goes to success(List) and
	 * is stored under rows, while one declared as Object lands under data.
	 */
	public ResultMapWrap success(Object data) {
		success();
		return updateData(data);
	}

	public ResultMapWrap success(List<?> list) {
		success();
		return updateList(list);
	}

	public ResultMapWrap success(List<?> list, Long total) {
		success(list);
		return updateTotal(total);
	}

	public ResultMapWrap success(String msg, List<?> list) {
		success(msg);
		return updateList(list);
	}

	/**
	 * For example, success("ok", list, 10L) with default keys gives {code:1, msg:"ok", rows:list,
	 * total:10}; a null total is skipped unless isAddEmptyValue returns true.
	 */
	public ResultMapWrap success(String msg, List<?> list, Long total) {
		success(msg, list);
		return updateTotal(total);
	}

	/** 失败相关操作 **/
	public ResultMapWrap updateFailMsg(String msg) {
		put(getMsgKey(), getFailMsg(msg));
		return this;
	}

	public boolean isFail() {
		return isFail("Code值不存在");
	}

	public boolean isFail(String errorMsg) {
		return verifyIsFail(getSureCode(errorMsg));
	}

	public ResultMapWrap fail() {
		return fail(obtainFailCode(), null);
	}

	public ResultMapWrap fail(String msg) {
		return fail(obtainFailCode(), msg);
	}

	/**
	 * Mirrors success(int, String): writes the code, then the message, with an empty msg replaced
	 * by obtainFailMsg.
	 */
	public ResultMapWrap fail(int failCode, String msg) {
		put(getCodeKey(), failCode);
		put(getMsgKey(), getFailMsg(msg));
		return this;
	}

	public ResultMapWrap fail(String msg, Object data) {
		fail(msg);
		return updateData(data);
	}

	public ResultMapWrap fail(String msg, List<?> list) {
		fail(msg);
		return updateList(list);
	}

	public ResultMapWrap fail(Object data) {
		// The null literal is passed as the message argument, so the default fail message is used;
		// data is declared Object, so fail(String, Object) is chosen.
		return fail(null, data);
	}

	public ResultMapWrap fail(List<?> list) {
		return fail(null, list);
	}

	/**
	 * Each key getter re-reads its hook on every call and rejects an empty key before the map is
	 * accessed.
	 */
	private String getCodeKey() {
		String codeKey = obtainCodeKey();
		AssertUtil.notEmpty(codeKey, "CodeKey不能为空");
		return codeKey;
	}

	private String getMsgKey() {
		String msgKey = obtainMsgKey();
		AssertUtil.notEmpty(msgKey, "MsgKey不能为空");
		return msgKey;
	}

	private String getDataKey() {
		String dataKey = obtainDataKey();
		AssertUtil.notEmpty(dataKey, "DataKey不能为空");
		return dataKey;
	}

	private String getListKey() {
		String listKey = obtainListKey();
		AssertUtil.notEmpty(listKey, "ListKey不能为空");
		return listKey;
	}

	private String getTotalKey() {
		String totalKey = obtainTotalKey();
		AssertUtil.notEmpty(totalKey, "TotalKey不能为空");
		return totalKey;
	}

	private String getSignKey() {
		String signKey = obtainSignKey();
		AssertUtil.notEmpty(signKey, "SignKey不能为空");
		return signKey;
	}

	/**
	 * A non-empty caller message wins; otherwise the overridable default is used and must itself
	 * be non-empty.
	 */
	private String getSuccessMsg(String successMsg) {
		if (SmallTool.notEmpty(successMsg)) {
			return successMsg;
		}
		successMsg = obtainSuccessMsg();
		AssertUtil.notEmpty(successMsg, "默认SuccessMsg不能为空");
		return successMsg;
	}

	private String getFailMsg(String failMsg) {
		if (SmallTool.notEmpty(failMsg)) {
			return failMsg;
		}
		failMsg = obtainFailMsg();
		AssertUtil.notEmpty(failMsg, "默认FailMsg不能为空");
		return failMsg;
	}
}
