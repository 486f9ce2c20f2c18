/*
 * Holds one shared, preconfigured Jackson ObjectMapper and a copy of it that also writes null
 * fields. Helpers wrap both to write objects as compact or pretty JSON and to read JSON back into
 * maps, lists or typed objects. Writers pick the mapper from the isOutNull flag. Readers first
 * check that the trimmed text is wrapped in braces or brackets, then pass it to readValue. A null
 * argument, a failed check or a Jackson exception gives null, and the exception's stack trace is
 * printed.
 */
package com.java.comn.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * JACKSON工具类
 */
public final class JacksonUtil {

	/**
	 * Every caller of getObjectMapper shares this mapper, so changing its settings changes all
	 * later serialization; copyObjectMapper gives a private variant.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();
	private static final ObjectMapper nullableObjectMapper;
	static {
		// Reading tolerates unknown properties, single quotes, unquoted field names, comments and
		// raw control characters in strings. Writing skips null fields and does not fail on
		// classes with no properties.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
		objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		objectMapper.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		objectMapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);// 属性不为空使用
		objectMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);// 允许注释
		objectMapper.configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true);
		objectMapper.configure(SerializationFeature.WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS, true);
		// Turning every accessor off and then field detection back on means only fields, of any
		// visibility, are read and written, and getters and setters are ignored. The order
		// matters, because ALL includes FIELD and would reset it if called second.
		objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);// 利用VisibilityChecker拦截修改
		objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		// With this setting, floating-point numbers read into untyped maps or Object fields arrive
		// as BigDecimal rather than Double.
		objectMapper.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true);// 浮点数反序列化为BigDecimal
		// Dates are written as text in the pattern below, in GMT+8 as set above; parsing goes to
		// SmallTool.toDate, which reads the text in this format's zone (GMT+8) too.
		objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);// 按时间出参 默认：true
		objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
			private static final long serialVersionUID = 1L;

			@Override
			public Date parse(String source) throws ParseException {
				return SmallTool.toDate(source, null, getTimeZone());
			}
		});
		// The copy is taken after all the settings above, so it shares the date format, visibility
		// and parser features and differs only in writing null fields.
		nullableObjectMapper = copyObjectMapper();// 序列化时filed为NULL时的输出json
		nullableObjectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
	}

	public static ObjectMapper getObjectMapper() {
		return objectMapper;
	}

	/**
	 * 复制一份ObjectMapper
	 * 
	 * @return
	 */
	public static ObjectMapper copyObjectMapper() {
		// ObjectMapper.copy returns a new mapper with the same configuration, which can then be
		// changed without affecting the shared one.
		return objectMapper.copy();
	}

	public static ObjectMapper getNullableObjectMapper() {
		return nullableObjectMapper;
	}

	/**
	 * 复制一份输出NULL字段的ObjectMapper
	 * 
	 * @return
	 */
	public static ObjectMapper copyNullableObjectMapper() {
		return nullableObjectMapper.copy();
	}

	public static String toFormatJson(Object value) {
		return toFormatJson(value, false);
	}

	public static String toFormatJson(Object value, boolean isOutNull) {
		if (isOutNull) {
			return toJson(getNullableObjectMapper(), value, true);
		}
		return toJson(getObjectMapper(), value, true);
	}

	public static String toJson(Object value) {
		return toJson(value, false);
	}

	public static String toJson(Object value, boolean isOutNull) {
		if (isOutNull) {
			return toJson(getNullableObjectMapper(), value);
		}
		return toJson(getObjectMapper(), value);
	}

	public static String toJson(ObjectMapper objectMapper, Object value) {
		return toJson(objectMapper, value, false);
	}

	/**
	 * A null value returns null, not the text null; isFormatOut switches to Jackson's default
	 * pretty printer for indented, multi-line output.
	 */
	public static String toJson(ObjectMapper objectMapper, Object value, boolean isFormatOut) {
		if (objectMapper == null || value == null) {
			return null;
		}
		try {
			if (isFormatOut) {
				return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(value);
			}
			return objectMapper.writeValueAsString(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Map<String, Object> fromJsonMap(String json) {
		// The anonymous TypeReference subclass keeps the generic target type at runtime so
		// readValue knows what to build.
		return fromJson(getObjectMapper(), json, new TypeReference<Map<String, Object>>() {
		});
	}

	public static HashMap<String, Object> fromJsonHashMap(String json) {
		return fromJson(getObjectMapper(), json, new TypeReference<HashMap<String, Object>>() {
		});
	}

	public static LinkedHashMap<String, Object> fromJsonLinkedHashMap(String json) {
		return fromJson(getObjectMapper(), json, new TypeReference<LinkedHashMap<String, Object>>() {
		});
	}

	public static List<Map<String, Object>> fromJsonMapList(String json) {
		return fromJson(getObjectMapper(), json, new TypeReference<List<Map<String, Object>>>() {
		});
	}

	public static List<LinkedHashMap<String, Object>> fromJsonLinkedHashMapList(String json) {
		return fromJson(getObjectMapper(), json, new TypeReference<List<LinkedHashMap<String, Object>>>() {
		});
	}

	/**
	 * 是否为JSON对象或数组字符串
	 * 
	 * @param json
	 * @return boolean
	 */
	public static boolean isJsonString(String json) {
		if (SmallTool.isEmpty(json)) {
			return false;
		}
		// Only the outer characters are checked, not the content, so {abc} passes here, then fails
		// in readValue, and fromJson returns null.
		if (!isJsonObjString(json) && !isJsonArrayString(json)) {
			return false;
		}
		return true;
	}

	/**
	 * 是否为JSON对象字符串
	 * 
	 * @param json
	 * @return boolean
	 */
	public static boolean isJsonObjString(String json) {
		if (SmallTool.isEmpty(json)) {
			return false;
		}
		json = json.trim();
		if (json.startsWith("{") && json.endsWith("}")) {
			return true;
		}
		return false;
	}

	/**
	 * 是否为JSON数组字符串
	 * 
	 * @param json
	 * @return boolean
	 */
	public static boolean isJsonArrayString(String json) {
		if (SmallTool.isEmpty(json)) {
			return false;
		}
		json = json.trim();
		if (json.startsWith("[") && json.endsWith("]")) {
			return true;
		}
		return false;
	}

	/**
	 * 合法返回对象
	 * 
	 * @param json
	 * @return
	 */
	public static Object fromJsonObject(String json) {
		if (SmallTool.isEmpty(json)) {
			return null;
		}
		json = json.trim();
		// An object becomes a Map and an array a List of maps; an array of plain values such as
		// [1,2] cannot be read as maps, so null comes back.
		if (isJsonObjString(json)) {
			return fromJsonMap(json);
		} else if (isJsonArrayString(json)) {
			return fromJsonMapList(json);
		}
		return null;
	}

	/**
	 * 将jsonSrt json串 转换为对象,需采用new TypeReference<泛型实体>() {}
	 * 
	 * @param json
	 * @param typeReference
	 * @return
	 */
	public static <T> T fromJson(String json, TypeReference<T> typeReference) {
		return fromJson(getObjectMapper(), json, typeReference);
	}

	/**
	 * 将jsonSrt json串 转换为对象,需采用new TypeReference<泛型实体>() {}
	 * 
	 * @param objectMapper
	 * @param json
	 * @param typeReference
	 * @return
	 */
	public static <T> T fromJson(ObjectMapper objectMapper, String json, TypeReference<T> typeReference) {
		// The text is trimmed before reading because the bracket check also ignores surrounding
		// whitespace.
		if (objectMapper == null || SmallTool.isEmpty(json) || typeReference == null || !JacksonUtil.isJsonString(json)) {
			return null;
		}
		try {
			return objectMapper.readValue(json.trim(), typeReference);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将jsonSrt json串 转换为对象, 不支持泛型
	 * 
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		return fromJson(getObjectMapper(), json, clazz);
	}

	/**
	 * 将jsonSrt json串 转换为对象, 不支持泛型
	 * 
	 * @param objectMapper
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static <T> T fromJson(ObjectMapper objectMapper, String json, Class<T> clazz) {
		if (objectMapper == null || SmallTool.isEmpty(json) || clazz == null || !JacksonUtil.isJsonString(json)) {
			return null;
		}
		try {
			return objectMapper.readValue(json.trim(), clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
