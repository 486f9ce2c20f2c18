/*
 * Builds the condition part of an HQL or native SQL statement step by step and runs it through a
 * Hibernate Session. A build method splits an optional statement prefix into a fixed head and a
 * condition buffer. The add methods then append conditions joined by AND, or wrap what is there in
 * an OR group. Each generated condition uses a named parameter and records a FieldModel, so the
 * buffer text and the recorded list always change together. The query methods read toString() and
 * the recorded list at call time, so every add call must come before the query that should see it.
 */
package com.net.comn.dao;

import com.java.comn.assist.Paginate;
import com.java.comn.util.AssertUtil;
import com.java.comn.util.ClassUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;
import org.hibernate.query.internal.NativeQueryImpl;
import org.hibernate.transform.Transformers;

/**
 * 主要用于方便的构造JPA/Hibernate所需的HQL/SQL语句
 */
@SuppressWarnings("unchecked")
public class QueryAssist {

	/**
	 * Kept only so the query methods can create queries on it; build never leaves it null, because
	 * a null session makes build return no instance at all.
	 */
	private Session _session;
	/**
	 * Source of values for every method that takes a paramName, looked up at the moment of each
	 * call; when it is null those methods add nothing and return false.
	 */
	private Map<String, Object> _paramMap;
	/**
	 * Per-instance counter appended to each generated parameter name, so the same field used twice
	 * gets distinct names, for example "name0" and then "name1". It only grows and is never reset.
	 */
	private int securityNameCount;
	/**
	 * Fixed head of the statement, ending in "where" when a prefix was given; stays null when
	 * build received no prefix.
	 */
	private String _initStatement;
	/**
	 * Condition text that follows the head. It starts empty, " 1=1" or " (existing condition)",
	 * and each add method appends to it or wraps it.
	 */
	private StringBuffer _statementBuffer = new StringBuffer();

	/**
	 * FieldModels whose parameters setParameter binds, in the order they were added; it holds only
	 * models whose statement text actually reached the buffer.
	 */
	private List<FieldModel> _addFieldList = new ArrayList<>();

	/**
	 * Private so that instances come only from build, which sets the session and seeds the buffer.
	 */
	private QueryAssist() {
		
	}
	
	/**
	 * The overloads all funnel into build(Session, Map, String). A missing prefix leaves both the
	 * head and the buffer empty.
	 */
	public static QueryAssist build(Session session, Map<String, Object> paramMap) {
		return build(session, paramMap, (String) null);
	}
	
	public static QueryAssist build(Session session) {
		return build(session, (String) null);
	}
	
	/**
	 * A StringBuffer prefix is turned into a String; a null buffer counts as no prefix.
	 */
	public static QueryAssist build(Session session, Map<String, Object> paramMap, StringBuffer statementPrefix) {
		return build(session, paramMap, statementPrefix != null ? statementPrefix.toString() : null);
	}

	public static QueryAssist build(Session session, StringBuffer statementPrefix) {
		return build(session, statementPrefix != null ? statementPrefix.toString() : null);
	}
	
	public static QueryAssist build(Session session, String statementPrefix) {
		return build(session, null, statementPrefix);
	}
	
	/**
	 * Splits the prefix at its last "where" (any letter case). "select * from t where a = 1" gives
	 * the fixed part "select * from t where" and the buffer " (a = 1)". A prefix with no "where"
	 * gets " where" appended and the buffer " 1=1", and a prefix ending in "where" gets the same
	 * buffer. A null session returns null, and an empty prefix leaves both parts empty.
	 */
	public static QueryAssist build(Session session, Map<String, Object> paramMap, String statementPrefix) {

		if (session == null) {
			return null;
		}
		
		QueryAssist queryAssist = new QueryAssist();
		queryAssist._paramMap = paramMap;
		queryAssist._session = session;

		if (!SmallTool.isEmpty(statementPrefix)) {
			// Only the last "where" counts, so a "where" inside a subquery earlier in the prefix
			// stays in the fixed head.
			int whereIndex = statementPrefix.toLowerCase().lastIndexOf("where");
			if (whereIndex >= 0) {
				// Moves past the five letters of the keyword, so "where" itself ends the head and
				// does not enter the buffer.
				whereIndex += 5;
				queryAssist._initStatement = statementPrefix.substring(0, whereIndex);
				String condition = statementPrefix.substring(whereIndex).trim();
				// The existing condition is grouped so later connectors apply to all of it, and an
				// empty one gets the same placeholder as a prefix without "where".
				queryAssist._statementBuffer.append(condition.isEmpty() ? " 1=1" : new StringBuilder(" (").append(condition).append(")").toString());
			} else {
				// A prefix without "where" gets the keyword here, so later conditions always
				// follow a "where".
				queryAssist._initStatement = new StringBuilder(statementPrefix).append(" where").toString();
				queryAssist._statementBuffer.append(" 1=1");
			}
		}
		
		return queryAssist;
	}
	
	public Session getSession() {
		return _session;
	}
	
	/**
	 * Takes the value directly rather than from the parameter map, and joins all fields by OR
	 * inside one AND term; returns false when the value is null or empty or no field name gives a
	 * model.
	 */
	public boolean addParam(Object value, FieldType fieldType, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildParam(value, fieldType, fieldNames));
	}
	
	/**
	 * Like the other single-value AND methods, this reads paramName from the map, builds one model
	 * per field, and appends them as one AND term. A missing or empty map entry returns false and
	 * leaves the statement unchanged.
	 */
	public boolean addLikeParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildLikeParam(paramName, fieldNames));
	}
	
	public boolean addLikeLeftParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildLikeLeftParam(paramName, fieldNames));
	}
	
	public boolean addLikeRightParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildLikeRightParam(paramName, fieldNames));
	}
	
	public boolean addEqualParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildEqualParam(paramName, fieldNames));
	}
	
	public boolean addGtParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildGtParam(paramName, fieldNames));
	}
	
	public boolean addLtParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildLtParam(paramName, fieldNames));
	}
	
	public boolean addGtEtParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildGtEtParam(paramName, fieldNames));
	}
	
	public boolean addLtEtParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildLtEtParam(paramName, fieldNames));
	}
	
	public boolean addInParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildInParam(paramName, fieldNames));
	}
	
	public boolean addNotEqualParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildNotEqualParam(paramName, fieldNames));
	}
	
	public boolean addNotInParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildNotInParam(paramName, fieldNames));
	}
	
	public boolean addNullParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildNullParam(paramName, fieldNames));
	}
	
	public boolean addNotNullParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildNotNullParam(paramName, fieldNames));
	}
	
	/**
	 * 
	 * 类似MySQL的正则查询,属性不能为空串或null
	 * 
	 * @param paramName 参数名
	 * @param fieldNames 属性名 数组
	 */
	public boolean addRegexpParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildRegexpParam(paramName, fieldNames));
	}
	
	/**
	 * 
	 * 类似MySQL的不正则查询,属性不能为空串或null
	 * 
	 * @param paramName 参数名
	 * @param fieldNames 属性名 数组
	 */
	public boolean addNotRegexpParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildNotRegexpParam(paramName, fieldNames));
	}
	
	/**
	 * <pre>
	 * 
	 * 添加拼接条件查询参数,如果值是以逗号拼接的字符串,则会拆分成值；或者值是数组、set、list,都会拆分成值
	 * 如调用addMultivaluedParam(List&lt;?&gt; valueList, [ Equal ], "name", "nickname")
	 * 将添加如 (name = value1 or nickname = value1 or name = value2 or nickname = value2 ...)
	 * 
	 * </pre>
	 * 
	 * @param value 一般用于数字和文本类型，如果值是以逗号拼接的字符串,则会拆分成值；或者值是数组、set、list,都会拆分成值
	 * @param fieldType 属性查询类型
	 * @param fieldNames 属性名 数组
	 */
	public boolean addMultivaluedParam(Object value, FieldType fieldType, String... fieldNames) {
		// Each element of the split value becomes a separate condition per field, and all of them
		// join by OR in a single AND term; empty elements are dropped before any text is added.
		return this.addFieldModelAndStatement(this.buildMultivaluedParam(value, fieldType, fieldNames));
	}

	public boolean addMultivaluedLikeParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedLikeParam(paramName, fieldNames));
	}
	
	public boolean addMultivaluedLikeLeftParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedLikeLeftParam(paramName, fieldNames));
	}
	
	public boolean addMultivaluedLikeRightParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedLikeRightParam(paramName, fieldNames));
	}
	
	public boolean addMultivaluedEqualParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedEqualParam(paramName, fieldNames));
	}
	
	public boolean addMultivaluedGtParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedGtParam(paramName, fieldNames));
	}
	
	public boolean addMultivaluedLtParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedLtParam(paramName, fieldNames));
	}
	
	public boolean addMultivaluedGtEtParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedGtEtParam(paramName, fieldNames));
	}
	
	public boolean addMultivaluedLtEtParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedLtEtParam(paramName, fieldNames));
	}
	
	public boolean addMultivaluedInParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedInParam(paramName, fieldNames));
	}
	
	public boolean addMultivaluedNotEqualParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedNotEqualParam(paramName, fieldNames));
	}
	
	public boolean addMultivaluedNotInParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedNotInParam(paramName, fieldNames));
	}
	
	public boolean addMultivaluedNullParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedNullParam(paramName, fieldNames));
	}
	
	public boolean addMultivaluedNotNullParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedNotNullParam(paramName, fieldNames));
	}
	
	/**
	 * 
	 * 类似MySQL的正则查询,属性不能为空串或null
	 * 
	 * @param paramName 参数名
	 * @param fieldNames 属性名 数组
	 */
	public boolean addMultivaluedRegexpParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedRegexpParam(paramName, fieldNames));
	}
	
	/**
	 * 
	 * 类似MySQL的非正则查询,属性不能为空串或null
	 * 
	 * @param paramName 参数名
	 * @param fieldNames 属性名 数组
	 */
	public boolean addMultivaluedNotRegexpParam(String paramName, String... fieldNames) {
		return this.addFieldModelAndStatement(this.buildMultivaluedNotRegexpParam(paramName, fieldNames));
	}

	/**
	 * Same models as addParam, but the result is OR-ed with everything already in the buffer
	 * rather than AND-ed.
	 */
	public boolean addOrParam(Object value, FieldType fieldType, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildParam(value, fieldType, fieldNames));
	}
	
	public boolean addOrLikeParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildLikeParam(paramName, fieldNames));
	}
	
	public boolean addOrLikeLeftParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildLikeLeftParam(paramName, fieldNames));
	}
	
	public boolean addOrLikeRightParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildLikeRightParam(paramName, fieldNames));
	}

	public boolean addOrEqualParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildEqualParam(paramName, fieldNames));
	}
	
	public boolean addOrGtParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildGtParam(paramName, fieldNames));
	}
	
	public boolean addOrLtParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildLtParam(paramName, fieldNames));
	}
	
	public boolean addOrGtEtParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildGtEtParam(paramName, fieldNames));
	}
	
	public boolean addOrLtEtParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildLtEtParam(paramName, fieldNames));
	}
	
	public boolean addOrInParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildInParam(paramName, fieldNames));
	}
	
	public boolean addOrNotEqualParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildNotEqualParam(paramName, fieldNames));
	}
	
	public boolean addOrNotInParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildNotInParam(paramName, fieldNames));
	}
	
	public boolean addOrNullParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildNullParam(paramName, fieldNames));
	}
	
	public boolean addOrNotNullParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildNotNullParam(paramName, fieldNames));
	}
	
	/**
	 * 
	 * 类似MySQL的正则查询,属性不能为空串或null
	 * 
	 * @param paramName 参数名
	 * @param fieldNames 属性名 数组
	 */
	public boolean addOrRegexpParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildRegexpParam(paramName, fieldNames));
	}
	
	/**
	 * 
	 * 类似MySQL的非正则查询,属性不能为空串或null
	 * 
	 * @param paramName 参数名
	 * @param fieldNames 属性名 数组
	 */
	public boolean addOrNotRegexpParam(String paramName, String... fieldNames) {
		return this.addOrFieldModelAndStatement(this.buildNotRegexpParam(paramName, fieldNames));
	}
	
	/**
	 * <pre>
	 * 
	 * 按条件查询,属性不能为空串或null
	 * 如调用buildParam("张三", [ Equal ], "name", "nickname")
	 * 将返回 List&lt;FieldModel&gt;包含两个FieldModel,如下
	 * 
	 * FieldModel[0] = "name = :name[自动生成的唯一数字]" 即属性name = 参数名 张三
	 * FieldModel[1] = "nickname = :nickname[自动生成的唯一数字]" 即属性nickname = 参数名 张三
	 * 
	 * </pre>
	 * 
	 * @param value 一般用于数字和文本类型 
	 * @param fieldType 属性查询类型
	 * @param fieldNames 属性名 数组
	 */
	public List<FieldModel> buildParam(Object value, FieldType fieldType, String... fieldNames) {
		
		// Always returns a new list, empty whenever the value, type or fields are missing, so
		// callers can pass it straight to the add methods.
		List<FieldModel> list = new ArrayList<>();
		
		if (value == null) {
			return list;
		}

		if (fieldType == null) {
			return list;
		}

		if (fieldNames == null || fieldNames.length == 0) {
			return list;
		}

		FieldModel fieldModel = null;
		
		// A blank field name yields null from buildFieldModel and is skipped, so the list may be
		// shorter than fieldNames; each created model consumes one counter number.
		for (String fieldName : fieldNames) {
			fieldModel = this.buildFieldModel(fieldName, value, fieldType);
			if (fieldModel != null) {
				list.add(fieldModel);
			}
		}
		
		return list;
	}
	
	public List<FieldModel> buildLikeParam(String paramName, String... fieldNames) {
		
		// A null map, key or field array gives an empty list, which the add methods treat as
		// nothing to add and answer with false.
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.LIKE,  fieldNames);
	}
	
	public List<FieldModel> buildLikeLeftParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.LIKE_LEFT,  fieldNames);
	}
	
	public List<FieldModel> buildLikeRightParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.LIKE_RIGHT,  fieldNames);
	}
	
	public List<FieldModel> buildEqualParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.EQUAL,  fieldNames);
	}
	
	public List<FieldModel> buildGtParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.GT,  fieldNames);
	}
	
	public List<FieldModel> buildLtParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.LT,  fieldNames);
	}
	
	public List<FieldModel> buildGtEtParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.GT_ET,  fieldNames);
	}
	
	public List<FieldModel> buildLtEtParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.LT_ET,  fieldNames);
	}
	
	public List<FieldModel> buildInParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.IN,  fieldNames);
	}
	
	public List<FieldModel> buildNotEqualParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.NOT_EQUAL,  fieldNames);
	}
	
	public List<FieldModel> buildNotInParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.NOT_IN,  fieldNames);
	}
	
	public List<FieldModel> buildNullParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.NULL,  fieldNames);
	}
	
	public List<FieldModel> buildNotNullParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.NOT_NULL,  fieldNames);
	}
	
	public List<FieldModel> buildRegexpParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.REGEXP,  fieldNames);
	}
	
	public List<FieldModel> buildNotRegexpParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildParam(_paramMap.get(paramName), FieldType.NOT_REGEXP,  fieldNames);
	}
	
	/**
	 * <pre>
	 * 
	 * 拼接条件查询,如果值是以逗号拼接的字符串,则会拆分成值；或者值是数组、set、list,都会拆分成值
	 * 如调用buildMultivaluedParam(List&lt;?&gt; valueList, [ Equal ], "name", "nickname")
	 * 将返回 List&lt;FieldModel&gt;包含六个FieldModel,如下
	 * 
	 * FieldModel[0] = "name = :name[自动生成的唯一数字]" 即属性name = 参数名 value1
	 * FieldModel[1] = "nickname = :nickname[自动生成的唯一数字]" 即属性nickname = 参数名 value1
	 * FieldModel[2] = "name = :name[自动生成的唯一数字]" 即属性name = 参数名 value2
	 * FieldModel[3] = "nickname = :nickname[自动生成的唯一数字]" 即属性nickname = 参数名 value2
	 * FieldModel[4] = "name = :name[自动生成的唯一数字]" 即属性name = 参数名 value3
	 * FieldModel[5] = "nickname = :nickname[自动生成的唯一数字]" 即属性nickname = 参数名 value3
	 * 
	 * </pre>
	 * 
	 * @param value 一般用于数字和文本类型 ，如果值是以逗号拼接的字符串,则会拆分成值；或者值是数组、set、list,都会拆分成值
	 * @param fieldType 属性查询类型
	 * @param fieldNames 属性名 数组
	 */
	public List<FieldModel> buildMultivaluedParam(Object value, FieldType fieldType, String... fieldNames) {
		
		List<FieldModel> list = new ArrayList<>();
		
		if (value == null) { return list; }

		if (fieldType == null) { return list; }

		if (fieldNames == null || fieldNames.length == 0) { return list; }
		
		// Branch order matters: arrays are tested first, then List, Set and String; any other
		// type, such as a number or date, is used as a single value.
		Class<?> valueClazz = value.getClass();
		
		if (ClassUtil.isArray(valueClazz)) {
			
			int valueLength = Array.getLength(value);
			for (int i = 0; i < valueLength; i++) {
				Object tempValue = Array.get(value, i);
				for (String fieldName : fieldNames) {
					// Unlike buildParam, this loop can add null for empty elements; the add
					// methods skip null models, so no text or parameter is produced for them.
					list.add(this.buildFieldModel(fieldName, tempValue, fieldType));
				}
			}
			
		} else if (ClassUtil.isInheritType(List.class, valueClazz)) {
			
			List<?> tempList = (List<?>) value;
			for (Object tempValue : tempList) {
				for (String fieldName : fieldNames) {
					list.add(this.buildFieldModel(fieldName, tempValue, fieldType));
				}
			}
			
		} else if (ClassUtil.isInheritType(Set.class, valueClazz)) {
			
			Set<?> tempList = (Set<?>) value;
			for (Object tempValue : tempList) {
				for (String fieldName : fieldNames) {
					list.add(this.buildFieldModel(fieldName, tempValue, fieldType));
				}
			}
			
		} else if (ClassUtil.isInheritType(String.class, valueClazz)) {
			
			// The string is split at commas without trimming, so "a, b" gives "a" and " b". By
			// Java's split rules, trailing empty pieces vanish: "a,b," gives two values.
			String[] valueArr = value.toString().split(",");
			for (String tempValue : valueArr) {
				for (String fieldName : fieldNames) {
					list.add(this.buildFieldModel(fieldName, tempValue, fieldType));
				}
			}
			
		} else {
			
			for (String fieldName : fieldNames) {
				list.add(this.buildFieldModel(fieldName, value, fieldType));
			}
			
		}
		
		return list;
	}
	
	public List<FieldModel> buildMultivaluedLikeParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.LIKE,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedLikeLeftParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.LIKE_LEFT,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedLikeRightParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.LIKE_RIGHT,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedEqualParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.EQUAL,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedGtParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.GT,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedLtParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.LT,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedGtEtParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.GT_ET,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedLtEtParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.LT_ET,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedInParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.IN,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedNotEqualParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.NOT_EQUAL,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedNotInParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.NOT_IN,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedNullParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.NULL,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedNotNullParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.NOT_NULL,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedRegexpParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.REGEXP,  fieldNames);
	}
	
	public List<FieldModel> buildMultivaluedNotRegexpParam(String paramName, String... fieldNames) {
		
		if (paramName == null || _paramMap == null || fieldNames == null) {
			return new ArrayList<>();
		}
		
		return this.buildMultivaluedParam(_paramMap.get(paramName), FieldType.NOT_REGEXP,  fieldNames);
	}
	
	/**
	 * 创建FieldModel,value不能为空串或null,fieldName属性不能为空
	 *  
	 * @param fieldName 属性名
	 * @param value 值，不能为空串或null，一般用于数字和文本类型
	 * @param fieldType 参数查询类型
	 * @return 若出错则返回null
	 */
	public FieldModel buildFieldModel(String fieldName, Object value, FieldType fieldType) {
		
		// These checks match the constructor's assertion, so empty input gives null here instead
		// of reaching the assertion.
		if (SmallTool.isEmpty(fieldName) || SmallTool.isEmpty(value) || fieldType == null) {
			return null;
		}
		
		// Dots are replaced because they cannot appear in a parameter name. Field "u.name" with
		// the counter at 3 gets ":u_name3" in the text.
		return new FieldModel(fieldName, value, fieldType, new StringBuilder(fieldName.replace(".", "_")).append(getSecurityNameCount()).toString());
	}
	
	private int getSecurityNameCount() {
		return securityNameCount++;
	}
	
	/**
	 * 返回statement Buffer的非空格起始角标(not empty index)，没有非空格字符返回0
	 * @return
	 */
	private int getStatementBufferNotEmptyIndex() {
		// Counts leading spaces; for "  a = 1" the result is 2, the index of "a".
		if (_statementBuffer.length() == 0) {
			return 0;
		}
		int index = 0;
		int length = _statementBuffer.length();
		for (int i = 0; i < length; i++) {
			if (_statementBuffer.charAt(i) == ' ') {
				index = i + 1;
			} else {
				break;
			}
		}
		return index;
	}
	
	private int getOrGroupStartIndex() {
		int index = this.getStatementBufferNotEmptyIndex();
		// A leading "and" stays outside the group so the text still starts with its connector.
		if (_statementBuffer.substring(index).toLowerCase().startsWith("and ")) {
			// Skips the four characters of "and ". For " and a = :a0" the index moves from 1 to 5,
			// so the group opens after the connector: " and (a = :a0 or ...)".
			index += 4;
		}
		return index;
	}
	
	/**
	 * Wraps the array in a list and gives the same result as the list version; an empty or null
	 * array returns false.
	 */
	public boolean addFieldModelAndStatement(FieldModel... fieldModel) {
		if (fieldModel == null || fieldModel.length == 0) {
			return false;
		}
		return this.addFieldModelAndStatement(Arrays.asList(fieldModel));
	}
	
	/**
	 * 添加 FieldModel 到 _addFieldList 且将 toStatement()的值以and的方式 添加到 _statementBuffer
	 * @param fieldModelList
	 * @return
	 */
	public boolean addFieldModelAndStatement(List<FieldModel> fieldModelList) {
		
		if (fieldModelList == null || fieldModelList.size() == 0) {
			return false;
		}
		
		List<FieldModel> tempFieldList = new ArrayList<>();
		StringBuffer tempStatement = new StringBuffer();
		String statement = null;
		FieldModel tempFieldModel = null;
		
		// Null models and models with empty statement text are dropped. This keeps _addFieldList
		// in step with the text, so setParameter never binds a name that is absent from the
		// statement.
		for (int i = 0; i < fieldModelList.size(); i++) {
			tempFieldModel = fieldModelList.get(i);
			if (tempFieldModel == null) {
				continue;
			}
			
			statement = tempFieldModel.toStatement();
			if (SmallTool.isEmpty(statement)) {
				continue;
			}
			
			tempFieldList.add(tempFieldModel);
			
			// Models within one call are alternatives, for example one per field or per split
			// value, so they join by OR.
			if (tempStatement.length() > 0) {
				tempStatement.append(" or ");
			}
			tempStatement.append(statement);
		}
		
		if (tempFieldList.size() <= 0) {
			return false;
		}
		
		_addFieldList.addAll(tempFieldList);
		// Every AND term gets a leading " and ". With no prefix the buffer therefore begins with "
		// and ", which a caller-supplied prefix must be able to take, for example one ending in
		// "where 1=1".
		_statementBuffer.append(" and ");
		// Brackets are needed only for several alternatives, so the OR stays inside the term. With
		// buffer " 1=1" and fields name and nickname, the result is " 1=1 and (name = :name0 or
		// nickname = :nickname1)".
		if (tempFieldList.size() > 1) {
			_statementBuffer.append("(").append(tempStatement).append(")");
		} else {
			_statementBuffer.append(tempStatement);
		}
		
		return true;
	}
	
	public boolean addOrFieldModelAndStatement(FieldModel... fieldModel) {
		if (fieldModel == null || fieldModel.length == 0) {
			return false;
		}
		return this.addOrFieldModelAndStatement(Arrays.asList(fieldModel));
	}
	
	public boolean addOrFieldModelAndStatement(List<FieldModel> fieldModelList) {
		
		if (fieldModelList == null || fieldModelList.size() == 0) {
			return false;
		}
		
		// Filtering matches the AND version: nulls and empty statements are skipped, and only
		// surviving models are recorded for binding.
		List<FieldModel> tempFieldList = new ArrayList<>();
		StringBuffer tempStatement = new StringBuffer();
		String statement = null;
		FieldModel tempFieldModel = null;
		
		for (int i = 0; i < fieldModelList.size(); i++) {
			tempFieldModel = fieldModelList.get(i);
			if (tempFieldModel == null) {
				continue;
			}
			
			statement = tempFieldModel.toStatement();
			if (SmallTool.isEmpty(statement)) {
				continue;
			}
			
			tempFieldList.add(tempFieldModel);
			
			if (tempStatement.length() > 0) {
				tempStatement.append(" or ");
			}
			tempStatement.append(statement);
		}
		
		if (tempFieldList.size() <= 0) {
			return false;
		}
		
		_addFieldList.addAll(tempFieldList);
		if (" 1=1".equals(_statementBuffer.toString())) {
			// The placeholder alone is no condition, so the new group takes its place.
			_statementBuffer.replace(0, _statementBuffer.length(), " (").append(tempStatement).append(")");
		} else if (_statementBuffer.length() > 0) {
			// The opening parenthesis goes after any leading spaces and a leading "and", so
			// everything added so far is grouped with the new OR part. For example, " a = :a0"
			// followed by an OR on b becomes " (a = :a0 or b = :b1)", and a later AND then applies
			// to the whole group.
			_statementBuffer.insert(this.getOrGroupStartIndex(), "(");
			_statementBuffer.append(" or ").append(tempStatement).append(")");
		} else /* _statementBuffer.length() == 0 */ {
			// An empty buffer has no earlier condition to group with, so the OR part stands alone
			// in brackets without a leading space.
			_statementBuffer.append("(").append(tempStatement).append(")");
		}
		
		return true;
	}

	/**
	 * 
	 * 添加 另外的条件
	 * statement 被添加的条件，请传如 X and Y or Z...
	 * 例如 addAndStatement("age > 18 and age < 35 and sex = 0 or sex = 1")
	 * @param paramName
	 * @param addStatement
	 * @return
	 */
	public <M> boolean addAndStatement(String paramName, AddStatement<M> addStatement) {
		// Needs both a usable key and a formatter; an absent or empty map value also returns false
		// before any conversion.
		if (SmallTool.isEmpty(paramName) || addStatement == null) {
			return false;
		}
		if (_paramMap == null || SmallTool.isEmpty(_paramMap.get(paramName))) {
			return false;
		}
		// The target type is the first type argument found on the given AddStatement by
		// ClassUtil.getGenericityClass, and the map value is converted to it. When the conversion
		// yields null, nothing is added.
		Class<M> valueClazz = (Class<M>) ClassUtil.getGenericityClass(AddStatement.class, addStatement, 0);
		M m = ObjUtil.valueConvert(_paramMap.get(paramName), valueClazz, null);
		if (m == null) {
			return false;
		}
		// The formatter builds raw text from the converted value. Named parameters inside it are
		// not recorded in _addFieldList, so setParameter does not bind them.
		String statement = addStatement.formatStatement(paramName, m);
		if (SmallTool.isEmpty(statement)) {
			return false;
		}
		return this.addAndStatement(statement);
	}
	
	/**
	 * 
	 * 添加 另外的条件
	 * statement 被添加的条件，请传如 X and Y or Z...
	 * 例如 addAndStatement("age > 18 and age < 35 and sex = 0 or sex = 1")
	 * @param paramName
	 * @param mapper
	 * @return
	 */
	public <M> boolean addAndStatement(String paramName, Function<M, String> mapper) {
		if (SmallTool.isEmpty(paramName) || mapper == null) {
			return false;
		}
		if (_paramMap == null || SmallTool.isEmpty(_paramMap.get(paramName))) {
			return false;
		}
		// Same flow as the AddStatement overload, with the type argument taken from the Function
		// and the text produced by mapper.apply.
		Class<M> valueClazz = (Class<M>) ClassUtil.getGenericityClass(Function.class, mapper, 0);
		M m = ObjUtil.valueConvert(_paramMap.get(paramName), valueClazz, null);
		if (m == null) {
			return false;
		}
		String statement = mapper.apply(m);
		if (SmallTool.isEmpty(statement)) {
			return false;
		}
		return this.addAndStatement(statement);
	}
	
	/**
	 * 
	 * 添加 另外的条件
	 * statement 被添加的条件，请传如 X and Y or Z...
	 * 例如 addAndStatement("age > 18 and age < 35 and sex = 0 or sex = 1")
	 * 
	 * @param statement
	 * @return
	 */
	public <M> boolean addAndStatement(String statement) {
		
		if (SmallTool.isEmpty(statement)) {
			return false;
		}
		
		// Removes a leading "and" in any case, so a caller's "AND x = 1" does not become "and AND
		// x = 1". Thanks to the word boundary, "android = 1" is left intact.
		statement = statement.replaceFirst("^(?i)\\s*and\\b\\s*", "");
		// The text is appended as given, without brackets. An OR inside it binds by normal SQL
		// precedence with the surrounding conditions.
		_statementBuffer.append(" and ").append(statement);
		return true;
	}
	
	/**
	 * 
	 * 添加 另外的条件( 添加条件是通过 ()进行同级别的 or 拼接        )
	 * statement 被添加的条件，请传如 X and Y or Z...
	 * 例如 addOrStatement("(age > 18 and age < 50 and sex = 0) or (sex = 1)")
	 * @param paramName
	 * @param addStatement
	 * @return
	 */
	public <M> boolean addOrStatement(String paramName, AddStatement<M> addStatement) {
		if (SmallTool.isEmpty(paramName) || addStatement == null) {
			return false;
		}
		if (_paramMap == null || SmallTool.isEmpty(_paramMap.get(paramName))) {
			return false;
		}
		// Converts the map value as addAndStatement does, then hands the formatted text to the
		// plain addOrStatement.
		Class<M> valueClazz = (Class<M>) ClassUtil.getGenericityClass(AddStatement.class, addStatement, 0);
		M m = ObjUtil.valueConvert(_paramMap.get(paramName), valueClazz, null);
		if (m == null) {
			return false;
		}
		String statement = addStatement.formatStatement(paramName, m);
		if (SmallTool.isEmpty(statement)) {
			return false;
		}
		return this.addOrStatement(statement);
	}
	
	/**
	 * 
	 * 添加 另外的条件( 添加条件是通过 ()进行同级别的 or 拼接        )
	 * statement 被添加的条件，请传如 X and Y or Z...
	 * 例如 addOrStatement("(age > 18 and age < 50 and sex = 0) or (sex = 1)")
	 * @param paramName
	 * @param mapper
	 * @return
	 */
	public <M> boolean addOrStatement(String paramName, Function<M, String> mapper) {
		if (SmallTool.isEmpty(paramName) || mapper == null) {
			return false;
		}
		if (_paramMap == null || SmallTool.isEmpty(_paramMap.get(paramName))) {
			return false;
		}
		// Mirrors the AddStatement overload but formats through the Function; nothing is added
		// when conversion or formatting yields null or empty.
		Class<M> valueClazz = (Class<M>) ClassUtil.getGenericityClass(Function.class, mapper, 0);
		M m = ObjUtil.valueConvert(_paramMap.get(paramName), valueClazz, null);
		if (m == null) {
			return false;
		}
		String statement = mapper.apply(m);
		if (SmallTool.isEmpty(statement)) {
			return false;
		}
		return this.addOrStatement(statement);
	}
	
	/**
	 * 
	 * 添加 另外的条件( 添加条件是通过 ()进行同级别的 or 拼接        )
	 * statement 被添加的条件，请传如 X and Y or Z...
	 * 例如 addOrStatement("(age > 18 and age < 50 and sex = 0) or (sex = 1)")
	 * 
	 * @param statement
	 * @return
	 */
	public <M> boolean addOrStatement(String statement) {
		
		if (SmallTool.isEmpty(statement)) {
			return false;
		}
		
		// Strips a leading "or" in any case; because of the word boundary, "order_no = 1" keeps
		// its text.
		statement = statement.replaceFirst("^(?i)\\s*or\\b\\s*", "");
		// Same three cases as addOrFieldModelAndStatement. A lone placeholder is replaced,
		// existing text is wrapped together with the new part, and an empty buffer gets just the
		// bracketed part.
		if (" 1=1".equals(_statementBuffer.toString())) {
			_statementBuffer.replace(0, _statementBuffer.length(), " (").append(statement).append(")");
		} else if (_statementBuffer.length() > 0) {
			_statementBuffer.insert(this.getOrGroupStartIndex(), "(");
			_statementBuffer.append(" or ").append(statement).append(")");
		} else /* _statementBuffer.length() == 0 */ {
			_statementBuffer.append("(").append(statement).append(")");
		}
		return true;
	}

	/**
	 * 
	 * 添加 另外的条件
	 * statement 被添加的条件，请传如 X and Y or Z...
	 * 例如 addStatement("age > 18 and age < 50 and sex = 0 or sex = 1")
	 * @param paramName
	 * @param addStatement
	 * @return
	 */
	public <M> boolean addStatement(String paramName, AddStatement<M> addStatement) {
		if (SmallTool.isEmpty(paramName) || addStatement == null) {
			return false;
		}
		if (_paramMap == null || SmallTool.isEmpty(_paramMap.get(paramName))) {
			return false;
		}
		// Converts and formats as the other paramName overloads do; the resulting text is appended
		// with no connector at all.
		Class<M> valueClazz = (Class<M>) ClassUtil.getGenericityClass(AddStatement.class, addStatement, 0);
		M m = ObjUtil.valueConvert(_paramMap.get(paramName), valueClazz, null);
		if (m == null) {
			return false;
		}
		String statement = addStatement.formatStatement(paramName, m);
		if (SmallTool.isEmpty(statement)) {
			return false;
		}
		return this.addStatement(statement);
	}
	
	/**
	 * 
	 * 添加 另外的条件
	 * statement 被添加的条件，请传如 X and Y or Z...
	 * 例如 addStatement("age > 18 and age < 50 and sex = 0 or sex = 1")
	 * @param paramName
	 * @param mapper
	 * @return
	 */
	public <M> boolean addStatement(String paramName, Function<M, String> mapper) {
		if (SmallTool.isEmpty(paramName) || mapper == null) {
			return false;
		}
		if (_paramMap == null || SmallTool.isEmpty(_paramMap.get(paramName))) {
			return false;
		}
		// Function form of the same flow; a null conversion result or empty text returns false.
		Class<M> valueClazz = (Class<M>) ClassUtil.getGenericityClass(Function.class, mapper, 0);
		M m = ObjUtil.valueConvert(_paramMap.get(paramName), valueClazz, null);
		if (m == null) {
			return false;
		}
		String statement = mapper.apply(m);
		if (SmallTool.isEmpty(statement)) {
			return false;
		}
		return this.addStatement(statement);
	}
	
	/**
	 * 
	 * 添加 另外的条件
	 * statement 被添加的条件，请传如 X and Y or Z...
	 * 例如 addStatement("age > 18 and age < 50 and sex = 0 or sex = 1")
	 * 
	 * @param statement
	 * @return
	 */
	public <M> boolean addStatement(String statement) {
		
		if (SmallTool.isEmpty(statement)) {
			return false;
		}
		
		// Only leading whitespace is removed, and one space is put back. No connector is added, so
		// the caller must include "and", "order by" or whatever the text needs.
		statement = statement.replaceFirst("^\\s*", "");
		_statementBuffer.append(" ").append(statement);
		return true;
	}
	
	@Override
	public String toString() {
		// The head and the buffer are joined directly, since the buffer text already starts with a
		// space. For example, "select * from t where" plus " 1=1 and a = :a0". With neither part
		// set, the result is "".
		String statement = _statementBuffer.toString();
		if (statement.length() > 0) {
			return (_initStatement == null) ? statement : new StringBuilder(_initStatement).append(statement).toString();
		} else {
			return (_initStatement == null) ? "" : _initStatement;
		}
	}
	
	/**
	 * Returns the live buffer, so changes made through it show up in toString and in every later
	 * query. Parameters added this way are not recorded for binding.
	 */
	public StringBuffer getStatementBuffer() {
		return _statementBuffer;
	}
	
	/**
	 * Runs the whole toString() text as native SQL, with no paging.
	 */
	public <M> List<M> queryListBySql(Class<M> clazz) {
		
		NativeQuery<?> query = this._session.createNativeQuery(this.toString());
		this.setParameter(query);
		
		// The result mapping is chosen in this order: Map types get one alias-keyed map per row,
		// classes the session metamodel reports as entities are added as entities, and any other
		// class is filled by column alias through aliasToBean.
		if (ClassUtil.isInheritType(Map.class, clazz)) {
			query.unwrap(NativeQueryImpl.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		} else if (getSession().getSessionFactory().getMetamodel().entity(clazz.getName()) != null){
			query.addEntity(clazz);
		} else {
			query.unwrap(NativeQueryImpl.class).setResultTransformer(Transformers.aliasToBean(clazz));
		}
		
		return (List<M>) query.list();
	}
	
	public <M> List<M> queryListByHql(Class<M> clazz) {
		// The typed HQL query takes its result type from clazz; parameters are bound before list()
		// runs.
		Query<M> query = this.getSession().createQuery(this.toString(), clazz);
		this.setParameter(query);
		return query.list();
	}
	
	/**
	 * These overloads pass null for the missing suffixes, which the full method turns into empty
	 * strings.
	 */
	public <M> List<M> queryPageBySql(Class<M> calzz, String querySqlPrefix, String countSqlPrefix, Paginate paginate) {
		return this.queryPageBySql(calzz, querySqlPrefix, null, countSqlPrefix, null, paginate);
	}
	
	public <M> List<M> queryPageBySql(Class<M> calzz, String querySqlPrefix, String querySqlSuffix, String countSqlPrefix, Paginate paginate) {
		return this.queryPageBySql(calzz, querySqlPrefix, querySqlSuffix, countSqlPrefix, null, paginate);
	}

	/**
	 * 
	 * 此语句需是从 某个位置到结束，参看 toString()
	 * AND (xxx1 = 'xxx1' AND xxx2 = 'xxx2' AND xxx3 in (xxx3_1, xxx3_2))
	 * 或者
	 * WHERE (xxx1 = 'xxx1' AND xxx2 = 'xxx2' AND xxx3 in (xxx3_1, xxx3_2))
	 * 其中不要出现比所传入的 querySqlPrefix 和 countSqlPrefix低优先级的聚合运算、分组、排序运算符
	 *
	 * @param clazz
	 * @param querySqlPrefix
	 * @param querySqlSuffix
	 * @param countSqlPrefix
	 * @param countSqlSuffix
	 * @param paginate
	 * @return
	 */
	public <M> List<M> queryPageBySql(Class<M> clazz, String querySqlPrefix, String querySqlSuffix, String countSqlPrefix, String countSqlSuffix, Paginate paginate) {

		// Pads so that the pieces join with single spaces. "select * from t" becomes "select *
		// from t " and "order by id" becomes " order by id"; a null or empty piece becomes "".
		if (!SmallTool.isEmpty(querySqlPrefix)) {
			if (!querySqlPrefix.endsWith(" ")) {
				querySqlPrefix += " ";
			}
		} else {
			querySqlPrefix = "";
		}
		if (!SmallTool.isEmpty(querySqlSuffix)) {
			if (!querySqlSuffix.startsWith(" ")) {
				querySqlSuffix = " " + querySqlSuffix;
			}
		} else {
			querySqlSuffix = "";
		}
		if (!SmallTool.isEmpty(countSqlPrefix)) {
			if (!countSqlPrefix.endsWith(" ")) {
				countSqlPrefix += " ";
			}
		} else {
			countSqlPrefix = "";
		}
		if (!SmallTool.isEmpty(countSqlSuffix)) {
			if (!countSqlSuffix.startsWith(" ")) {
				countSqlSuffix = " " + countSqlSuffix;
			}
		} else {
			countSqlSuffix = "";
		}
		
		Integer startIndex = null;
		Integer pageSize = null;
		boolean isPaging = false; // 是否启用分页查询(默认不启用)
		
		// Counting and paging happen only when both a count prefix and a Paginate are given;
		// otherwise the main query returns every matching row.
		if (!SmallTool.isEmpty(countSqlPrefix) && paginate != null) {
			// The count statement wraps the same condition text as the main query, so both see
			// identical filters and parameters.
			NativeQuery<?> countQuery = this._session.createNativeQuery(new StringBuilder(countSqlPrefix).append(this.toString()).append(countSqlSuffix).toString());
			this.setParameter(countQuery);

			// A null or non-numeric count result is read as 0 by SmallTool.toLong, which leads to
			// the empty-page return below.
			long total = SmallTool.toLong(countQuery.uniqueResult(), 0L);
			startIndex = paginate.getStartIndex();
			pageSize = paginate.getPageSize();
			paginate.setTotalCount(total);
			// With no matching rows the main query is never run, and the Paginate receives an
			// empty list.
			if (total <= 0L) {
				// 没有数据
				List<M> list = new ArrayList<>();
				paginate.setList(list);
				return list;
			}
			isPaging = true;
		}
		
		// The condition text is read again at this point; it is unchanged unless the count query
		// path modified the instance, which it does not.
		NativeQuery<?> query = this._session.createNativeQuery(new StringBuilder(querySqlPrefix).append(this.toString()).append(querySqlSuffix).toString());
		
		if (ClassUtil.isInheritType(Map.class, clazz)) {
			query.unwrap(NativeQueryImpl.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		} else if (getSession().getSessionFactory().getMetamodel().entity(clazz.getName()) != null){
			query.addEntity(clazz);
		} else {
			query.unwrap(NativeQueryImpl.class).setResultTransformer(Transformers.aliasToBean(clazz));
		}
		
		// Both bounds come from the Paginate only on the counting path. Without a count prefix, no
		// paging is applied even when a Paginate is given.
		if (startIndex != null && pageSize != null) {
			query.setFirstResult(startIndex);
			query.setMaxResults(pageSize);
		}
		// Parameters are bound after the result mapping is set; every parameter named in the text
		// must be bound before list() runs.
		this.setParameter(query);
            
        List<M> itemList = (List<M>) query.list();

		if (paginate != null) {
        	paginate.setList(itemList);
        	
    		// Without a count query, the total is the number of rows returned, for example 7 rows
    		// gives a total of 7.
    		if (!isPaging) {
				paginate.setTotalCount(itemList.size());
			}
        }
		
		return itemList;
	}
	
	/**
	 * HQL counterparts of the SQL overloads; missing suffixes are passed as null.
	 */
	public <M> List<M> queryPageByHql(Class<M> calzz, String queryHqlPrefix, String countHqlPrefix, Paginate paginate) {
		return this.queryPageByHql(calzz, queryHqlPrefix, null, countHqlPrefix, null, paginate);
	}
	
	public <M> List<M> queryPageByHql(Class<M> calzz, String queryHqlPrefix, String queryHqlSuffix, String countHqlPrefix, Paginate paginate) {
		return this.queryPageByHql(calzz, queryHqlPrefix, queryHqlSuffix, countHqlPrefix, null, paginate);
	}
	
	/**
	 * 
	 * 此语句需是从 某个位置到结束，参看 toString()
	 * AND (xxx1 = 'xxx1' AND xxx2 = 'xxx2' AND xxx3 in (xxx3_1, xxx3_2))
	 * 或者
	 * WHERE (xxx1 = 'xxx1' AND xxx2 = 'xxx2' AND xxx3 in (xxx3_1, xxx3_2))
	 * 其中不要出现比所传入的 queryHqlPrefix 和 countHqlPrefix和 suffix 低优先级的聚合运算、分组、排序运算符
	 *
	 * @param calzz
	 * @param queryHqlPrefix
	 * @param queryHqlSuffix
	 * @param countHqlPrefix
	 * @param countHqlSuffix
	 * @param paginate
	 * @return
	 */
	public <M> List<M> queryPageByHql(Class<M> calzz, String queryHqlPrefix, String queryHqlSuffix, String countHqlPrefix, String countHqlSuffix, Paginate paginate) {
		
		// Pads the pieces the same way as the SQL version, so prefix, condition and suffix join
		// with single spaces.
		if (!SmallTool.isEmpty(queryHqlPrefix)) {
			if (!queryHqlPrefix.endsWith(" ")) {
				queryHqlPrefix += " ";
			}
		} else {
			queryHqlPrefix = "";
		}
		if (!SmallTool.isEmpty(queryHqlSuffix)) {
			if (!queryHqlSuffix.startsWith(" ")) {
				queryHqlSuffix = " " + queryHqlSuffix;
			}
		} else {
			queryHqlSuffix = "";
		}
		if (!SmallTool.isEmpty(countHqlPrefix)) {
			if (!countHqlPrefix.endsWith(" ")) {
				countHqlPrefix += " ";
			}
		} else {
			countHqlPrefix = "";
		}
		if (!SmallTool.isEmpty(countHqlSuffix)) {
			if (!countHqlSuffix.startsWith(" ")) {
				countHqlSuffix = " " + countHqlSuffix;
			}
		} else {
			countHqlSuffix = "";
		}
		
		Integer startIndex = null;
		Integer pageSize = null;
		boolean isPaging = false; // 是否启用分页查询(默认不启用)
		
		if (!SmallTool.isEmpty(countHqlPrefix) && paginate != null) {
			// The count HQL uses the same condition text and parameters as the main query; its
			// single result is read as a long, defaulting to 0.
			Query<?> countQuery = this.getSession().createQuery(new StringBuilder(countHqlPrefix).append(this.toString()).append(countHqlSuffix).toString());
			this.setParameter(countQuery);

			long total = SmallTool.toLong(countQuery.uniqueResult(), 0L);
			startIndex = paginate.getStartIndex();
			pageSize = paginate.getPageSize();
			paginate.setTotalCount(total);
			if (total <= 0L) {
				// 没有数据
				List<M> list = new ArrayList<>();
				paginate.setList(list);
				return list;
			}
			isPaging = true;
		}
		
		Query<?> query = this._session.createQuery(new StringBuilder(queryHqlPrefix).append(this.toString()).append(queryHqlSuffix).toString());
		
		// Only Map results get a transformer; for any other class, rows come back as the HQL
		// select clause produces them, cast unchecked to M.
		if (ClassUtil.isInheritType(Map.class, calzz)) {
			query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		}
		
		if (startIndex != null && pageSize != null) {
			query.setFirstResult(startIndex);
			query.setMaxResults(pageSize);
		}
		this.setParameter(query);
            
        List<M> itemList = (List<M>) query.list();
        
		if (paginate != null) {
        	paginate.setList(itemList);
        	
    		if (!isPaging) {
				paginate.setTotalCount(itemList.size());
			}
        }
		
		return itemList;
	}
	
	public SQLQueryHelper createSQLQuery() {
		return this.createSQLQuery(null, null);
	}
	
	public SQLQueryHelper createSQLQuery(String querySqlPrefix, String querySqlSuffix) {

		if (this._session == null) {
			return null;
		}

		// Pads prefix and suffix as in the paging methods, so "select * from t" and "order by id"
		// join the condition with single spaces.
		if (!SmallTool.isEmpty(querySqlPrefix)) {
			if (!querySqlPrefix.endsWith(" ")) {
				querySqlPrefix += " ";
			}
		} else {
			querySqlPrefix = "";
		}
		if (!SmallTool.isEmpty(querySqlSuffix)) {
			if (!querySqlSuffix.startsWith(" ")) {
				querySqlSuffix = " " + querySqlSuffix;
			}
		} else {
			querySqlSuffix = "";
		}
		
		// The query is created and its parameters bound here, before it is handed on. Add calls
		// made after this point do not affect the query.
		NativeQuery<?> query = this._session.createNativeQuery(new StringBuilder(querySqlPrefix).append(this.toString()).append(querySqlSuffix).toString());
		this.setParameter(query);
		
		return SQLQueryHelper.build(this._session, query);
	}
	
	/**
	 * Binds each recorded FieldModel under its generated name. The value shape depends on the
	 * query kind and the comparison type.
	 */
	public void setParameter(Query<?> query) {
		
		if (query == null) {
			return;
		}
		
		Object value = null;
		Object useValue = null;
		FieldModel fieldModel = null;
		
		for (int i = 0; i < _addFieldList.size(); i++) {
			fieldModel = _addFieldList.get(i);
			if (fieldModel == null) {
				continue;
			}
			
			value = fieldModel.value;
			
			// Native queries receive the value as a string made by ObjUtil.toString, while HQL
			// queries receive the object itself. IN and NOT_IN ignore this and use the raw value.
			useValue = (query instanceof NativeQuery) ?  ObjUtil.toString(value) : value;
			
			switch (fieldModel.fieldType) {
				
				case EQUAL: {
					query.setParameter(fieldModel.securityName, useValue);
					break;
				}
				case LIKE: {
					// Wraps both ends, so "ab" becomes "%ab%" and matches text that contains "ab".
					query.setParameter(fieldModel.securityName, new StringBuilder("%").append(useValue).append("%").toString());
					break;
				}
				case LIKE_LEFT: {
					// Appends the wildcard only at the end, so "ab" becomes "ab%" and matches
					// values that begin with "ab".
					query.setParameter(fieldModel.securityName, useValue + "%");
					break;
				}
				case LIKE_RIGHT: {
					// Prepends the wildcard only, so "ab" becomes "%ab" and matches values that
					// end with "ab".
					query.setParameter(fieldModel.securityName, new StringBuilder("%").append(useValue).toString());
					break;
				}
				case GT: {
					query.setParameter(fieldModel.securityName, useValue);
					break;
				}
				case LT: {
					query.setParameter(fieldModel.securityName, useValue);
					break;
				}
				case GT_ET: {
					query.setParameter(fieldModel.securityName, useValue);
					break;
				}
				case LT_ET: {
					query.setParameter(fieldModel.securityName, useValue);
					break;
				}
				case IN: {
					// List binding gets the original value, so collections, arrays and comma
					// strings can be expanded into several elements.
					this.setListParameter(query, fieldModel.securityName, value);
					break;
				}
				case NOT_EQUAL: {
					query.setParameter(fieldModel.securityName, useValue);
					break;
				}
				case NOT_IN: {
					this.setListParameter(query, fieldModel.securityName, value);
					break;
				}
				case REGEXP: {
					query.setParameter(fieldModel.securityName, useValue);
					break;
				}
				case NOT_REGEXP: {
					query.setParameter(fieldModel.securityName, useValue);
					break;
				}
				// NULL and NOT_NULL statements contain no placeholder, so they have nothing to
				// bind and fall through here.
				default: {
					break;
				}
				
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void setListParameter(Query<?> query, String securityName, Object value) {
		if (query instanceof NativeQuery) {
			// Text is split at commas without trimming, so "1,2,3" binds three strings, "1", "2"
			// and "3".
			if (value instanceof String || value instanceof StringBuffer || value instanceof StringBuilder) {
				query.setParameterList(securityName, value.toString().split(","));
			} else if (value instanceof Collection) {
				List<String> list = new ArrayList<>();
				Collection collection = (Collection) value;
				for (Object obj : collection) {
					list.add(ObjUtil.toString(obj));
				}
				query.setParameterList(securityName, list);
			} else if (ClassUtil.isArray(value.getClass())) {
				List<String> list = new ArrayList<>();
				for (int i = 0; i < Array.getLength(value); i++) {
					list.add(ObjUtil.toString(Array.get(value, i)));
				}
				query.setParameterList(securityName, list);
			} else {
				// Any other single value becomes a one-element list, so "in (:x)" still receives a
				// list.
				query.setParameterList(securityName, Arrays.asList(ObjUtil.toString(value)));
			}
		} else {
			if (value instanceof String || value instanceof StringBuffer || value instanceof StringBuilder) {
				query.setParameterList(securityName, value.toString().split(","));
			} else if (value instanceof Collection) {
				// For HQL the collection is passed as is, with element types kept.
				query.setParameterList(securityName, (Collection) value);
			} else if (ClassUtil.isArray(value.getClass())) {
				// Copies the array element by element into an Object[], which also boxes primitive
				// arrays: int[]{1, 2} becomes {1, 2} as Integers.
				Object[] arr = new Object[Array.getLength(value)];
				for (int i = 0; i < arr.length; i++) {
					arr[i] = Array.get(value, i);
				}
				query.setParameterList(securityName, arr);
			} else {
				query.setParameterList(securityName, Arrays.asList(value));
			}
		}
	}
	
	/**
	 * Turns a parameter name and a value already converted to T into raw statement text; an empty
	 * result makes the caller add nothing.
	 */
	public static interface AddStatement<T> {
		String formatStatement(String paramName, T value);
	}
	
	
	/**
	 * One comparison of a field against a value, together with the generated parameter name that
	 * links its statement text to its binding in setParameter.
	 */
	public static class FieldModel {

		private FieldType fieldType;
		private String fieldName;
		private String securityName;
		private Object value;
		
		/**
		 * 
		 * @param fieldName 属性名称 不能为null或空
		 * @param value 查询值 不能为null或空，若是Collection或Array,那么parameterList的方式设置值会被使用
		 * @param fieldType 查询方式
		 * @param securityName 安全引用名，此值需要保证唯一性
		 */
		public FieldModel(String fieldName, Object value, FieldType fieldType, String securityName) {
			// Rejects an empty name, value, type or parameter name through AssertUtil.notTrue;
			// buildFieldModel checks the same conditions first, so normal add paths never reach
			// the assertion with empty input.
			AssertUtil.notTrue(
				 SmallTool.isEmpty(fieldName)
				|| SmallTool.isEmpty(value)
				|| fieldType == null
				|| SmallTool.isEmpty(securityName)
				, "参数错误");
			this.fieldName = fieldName;
			this.value = value;
			this.fieldType = fieldType;
			this.securityName = securityName;
		}
		
		/**
		 * Produces only the comparison text with a named placeholder; the value itself is attached
		 * later by setParameter under the same name.
		 */
		public String toStatement() {
			
			if (fieldType == null) { return ""; }
			
			switch (fieldType) {
			case EQUAL:
				return new StringBuilder(fieldName).append(" = :").append(securityName).toString();
			case LIKE:
				// The three LIKE types give identical text; they differ only in where setParameter
				// puts the "%" wildcards.
				return new StringBuilder(fieldName).append(" like :").append(securityName).toString();
			case LIKE_LEFT:
				return new StringBuilder(fieldName).append(" like :").append(securityName).toString();
			case LIKE_RIGHT:
				return new StringBuilder(fieldName).append(" like :").append(securityName).toString();
			case GT:
				return new StringBuilder(fieldName).append(" > :").append(securityName).toString();
			case LT:
				return new StringBuilder(fieldName).append(" < :").append(securityName).toString();
			case GT_ET:
				return new StringBuilder(fieldName).append(" >= :").append(securityName).toString();
			case LT_ET:
				return new StringBuilder(fieldName).append(" <= :").append(securityName).toString();
			case IN:
				// The placeholder sits inside brackets, and setListParameter binds a list to it,
				// which Hibernate expands into one entry per element.
				return new StringBuilder(fieldName).append(" in (:").append(securityName).append(")").toString();
			case NOT_EQUAL:
				return new StringBuilder(fieldName).append(" <> :").append(securityName).toString();
			case NOT_IN:
				return new StringBuilder(fieldName).append(" not in (:").append(securityName).append(")").toString();
			case NULL:
				// The value chooses the test rather than being bound: SmallTool.toBoolean(value,
				// true) being true gives "is null" and false gives "is not null". No placeholder
				// is produced.
				return new StringBuilder(fieldName).append(" is ").append(SmallTool.toBoolean(value, true) ? "null" : "not null").toString();
			case NOT_NULL:
				// The inverse of NULL: a true value gives "is not null" and a false one gives "is
				// null".
				return new StringBuilder(fieldName).append(" is ").append(SmallTool.toBoolean(value, true) ? "not null" : "null").toString();
			case REGEXP:
				// Emits the "regexp" keyword as it stands, so the statement is only valid where
				// the database and HQL dialect accept that operator.
				return new StringBuilder(fieldName).append(" regexp :").append(securityName).toString();
			case NOT_REGEXP:
				return new StringBuilder(fieldName).append(" not regexp :").append(securityName).toString();
			default:
				return "";
			}
			
		}
		
		public FieldType getFieldType() {
			return fieldType;
		}
		public String getFieldName() {
			return fieldName;
		}
		public String getSecurityName() {
			return securityName;
		}
		public Object getValue() {
			return value;
		}
		
	}
	
	
	/**
	 * Chooses both the operator text in FieldModel.toStatement and the binding style in
	 * setParameter.
	 */
	public static enum FieldType {
		EQUAL,
		LIKE,
		LIKE_LEFT,
		LIKE_RIGHT,
		GT,
		LT,
		GT_ET,
		LT_ET,
		IN,
		NOT_EQUAL,
		NOT_IN,
		NULL,
		NOT_NULL,
		/**
		 * 类似MySQL的正则查询
		 * @see #REGEXP
		 */
		REGEXP,
		/**
		 * 类似MySQL的非正则查询
		 * @see #REGEXP
		 */
		NOT_REGEXP,;
	}
	
}
