package com.java.comn.util;

import com.esotericsoftware.reflectasm.FieldAccess;
import com.esotericsoftware.reflectasm.MethodAccess;
import net.jodah.typetools.TypeResolver;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import jdk.internal.reflect.FieldAccessor;
import jdk.internal.reflect.ReflectionFactory;
import sun.reflect.generics.reflectiveObjects.ParameterizedTypeImpl;

public final class ClassUtil {
	/**
	 * 获取FieldAccess 对象缓存,key 为class 类
	 */
	private static final Map<Class<?>, FieldAccess> _fieldAccessMap = Collections.synchronizedMap(new HashMap<Class<?>, FieldAccess>());
	/**
	 * 获取MethodAccess 对象缓存,key 为class 类
	 */
	private static final Map<Class<?>, MethodAccess> _methodAccessMap = Collections.synchronizedMap(new HashMap<Class<?>, MethodAccess>());
	/**
	 * 获取 ClassInfo 类信息对象缓存,key 为class 类
	 */
	private static final Map<Class<?>, ClassInfo> _classInfoMap = Collections.synchronizedMap(new HashMap<Class<?>, ClassInfo>());

	/**
	 * 此方法为缓存法。
	 * 
	 * 注意：FieldAccess 对象，不可以获取静态变量
	 * 
	 * @param clazz
	 * @return 获取 FieldAccess 对象;如果为null ,则返回null;
	 */
	public static final FieldAccess getFieldAccess(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		// Caching under the normalized class means every '$' subclass shares the entry of its
		// plain superclass.
		clazz = toGeneralClass(clazz);
		FieldAccess fieldAccess = _fieldAccessMap.get(clazz);
		if (fieldAccess != null) {
			return fieldAccess;
		}
		fieldAccess = FieldAccess.get(clazz);
		_fieldAccessMap.put(clazz, fieldAccess);
		return fieldAccess;
	}

	/**
	 * 此方法为缓存法。
	 * 
	 * @param clazz
	 * @return MethodAccess 对象;如果为null ,则返回null;
	 */
	public static final MethodAccess getMethodAccess(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		clazz = toGeneralClass(clazz);
		MethodAccess methodAccess = _methodAccessMap.get(clazz);
		if (methodAccess != null) {
			return methodAccess;
		}
		methodAccess = MethodAccess.get(clazz);
		_methodAccessMap.put(clazz, methodAccess);
		return methodAccess;
	}

	/**
	 * 加载类路径
	 * 
	 * @param classPath
	 * @return
	 */
	public static Class<?> getClass(String classPath) {
		// Returns null for a name that SmallTool.isEmpty rejects, and for any Exception from
		// loading. Loading initializes the class.
		if (SmallTool.isEmpty(classPath)) {
			return null;
		}
		Class<?> clazz = null;
		try {
			clazz = Class.forName(classPath);
		} catch (Exception e) {
			return null;
		}
		return clazz;
	}

	/**
	 * 检查 name 是否存在 c 字符
	 * 
	 * @param name
	 * @param c
	 * @return
	 */
	public static boolean indexOf(String name, char c) {
		// name must be non-null.
		for (char cc : name.toCharArray()) {
			if (cc == c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 取出普通类
	 * 
	 * @param clazz
	 * @return
	 */
	public static Class<?> toGeneralClass(Class<?> clazz) {
		if (clazz == null || clazz == Object.class) {
			return clazz;
		}
		String name = clazz.getName();
		// Every class whose name contains '$' is replaced by its nearest superclass whose name
		// does not. Generated subclasses map onto the class they extend, and so do nested and
		// anonymous classes. For example, Outer$Inner extending Object resolves to Object. A
		// '$'-named interface has no superclass and gives null.
		while (name == null || name.length() == 0 || name.contains("$")) {
			clazz = clazz.getSuperclass();
			if (clazz == null) {
				return null;
			} else {
				name = clazz.getName();
			}
		}
		return clazz;
	}

	/**
	 * 获取 ClassInfo 对象
	 * 
	 * @param obj
	 * @return
	 */
	public static ClassInfo getClassInfo(Object obj) {
		if (obj == null) {
			return null;
		}
		return getClassInfo(obj.getClass());
	}

	/**
	 * 获取 ClassInfo 对象
	 * 
	 * @param clazz
	 * @return
	 */
	public static ClassInfo getClassInfo(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		clazz = toGeneralClass(clazz);
		// Object has no ClassInfo, so every lookup that normalizes to Object (including '$'
		// classes extending Object directly) returns null.
		if (clazz == Object.class) {
			return null;
		}
		// Only successful builds are cached; a class whose build fails is rebuilt on each call.
		ClassInfo classInfo = _classInfoMap.get(clazz);
		if (classInfo == null) {
			classInfo = ClassInfo.build(clazz);
			if (classInfo == null) {
				return null;
			} else {
				_classInfoMap.put(clazz, classInfo);
			}
		}
		return classInfo;
	}

	/**
	 * 获取字段{ 包含父类的所有}
	 * 
	 * @param clazz
	 * @param fieldName
	 * @return
	 */
	public static Field getField(Class<?> clazz, String fieldName) {
		return getField(clazz, fieldName, true);
	}

	/**
	 * 获取字段
	 * 
	 * @param clazz
	 * @param fieldName
	 * @param isSuperclass
	 *            是否强制向上查找
	 * @return
	 */
	public static Field getField(Class<?> clazz, String fieldName, boolean isSuperclass) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		// ClassInfo holds neither static nor final fields, so such fields are never found here,
		// even in superclasses.
		Field field = classInfo.getField(fieldName);
		if (field == null && isSuperclass) {
			return getField(clazz.getSuperclass(), fieldName, isSuperclass);
		} else {
			return field;
		}

	}

	/**
	 * 获取本类字段
	 * 
	 * @param clazz
	 * @return
	 */
	public static Set<Field> getFields(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		Set<Field> fieldSet = classInfo.getFields();
		return fieldSet;

	}

	/**
	 * 获取字段{ 包含父类的所有}
	 * 
	 * @param clazz
	 * @param fieldPattern
	 * @return
	 */
	public static Set<Field> getFields(Class<?> clazz, String fieldPattern) {
		return getFields(clazz, fieldPattern, true);
	}

	/**
	 * 获取字段
	 * 
	 * @param clazz
	 * @param isSuperclass
	 *            是否强制向上查找
	 * @return
	 */
	public static Set<Field> getFields(Class<?> clazz, boolean isSuperclass) {
		return getFields(clazz, null, isSuperclass);
	}

	/**
	 * 获取字段
	 * 
	 * @param clazz
	 * @param fieldPattern
	 * @param isSuperclass
	 *            是否强制向上查找
	 * @return
	 */
	public static Set<Field> getFields(Class<?> clazz, String fieldPattern, boolean isSuperclass) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		Set<Field> fieldSet = classInfo.getFields(fieldPattern);
		// ClassInfo.getFields returns a new set on each call, so adding superclass fields here
		// does not alter the cached ClassInfo.
		if (fieldSet != null && isSuperclass) {
			Set<Field> superclassSet = getFields(clazz.getSuperclass(), fieldPattern, isSuperclass);
			if (superclassSet == null) {
				return fieldSet;
			} else {
				fieldSet.addAll(superclassSet);
				return fieldSet;
			}
		} else {
			return fieldSet;
		}
	}

	/**
	 * 获取本类字段名
	 * 
	 * @param clazz
	 * @return
	 */
	public static String[] getFieldNames(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		return classInfo.getFieldNames();
	}

	/**
	 * 获取类的字段类型
	 * 
	 * @param clazz
	 * @param fieldName
	 * @return
	 */
	public static Class<?> getFieldType(Class<?> clazz, String fieldName) {
		if (clazz == null || SmallTool.isEmpty(fieldName)) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		return classInfo.getFieldType(fieldName);
	}

	/**
	 * 获取对象 某字段的值，默认返回类型为 Object
	 * 
	 * @param obj
	 * @param fieldName
	 * @return
	 */
	public static Object getFieldValue(Object obj, String fieldName) {
		return getFieldValue(obj, fieldName, Object.class, null);
	}

	/**
	 * 获取对象 某字段的值
	 * 
	 * @param obj
	 * @param fieldName
	 * @param returnType
	 *            类型
	 * @return
	 */
	public static <V> V getFieldValue(Object obj, String fieldName, Class<V> returnType) {
		return getFieldValue(obj, fieldName, returnType, null);
	}

	/**
	 * 获取对象 某字段的值
	 * 
	 * @param obj
	 * @param fieldName
	 * @param returnType
	 *            类型
	 * @param defaultValue
	 *            默认值
	 * @return
	 */
	public static <V> V getFieldValue(Object obj, String fieldName, Class<V> returnType, V defaultValue) {
		if (obj == null || SmallTool.isEmpty(fieldName) || returnType == null) {
			return defaultValue;
		}
		Field field = getField(obj.getClass(), fieldName);
		return getFieldValue(obj, field, returnType, defaultValue);
	}

	/**
	 * 获取对象 某字段的值，默认返回类型为 Object
	 * 
	 * @param obj
	 * @param field
	 * @return
	 */
	public static Object getFieldValue(Object obj, Field field) {
		return getFieldValue(obj, field, Object.class, null);
	}

	/**
	 * 获取对象 某字段的值
	 * 
	 * @param obj
	 * @param field
	 * @param returnType
	 *            类型
	 * @return
	 */
	public static <V> V getFieldValue(Object obj, Field field, Class<V> returnType) {
		return getFieldValue(obj, field, returnType, null);
	}

	/**
	 * 获取对象 某字段的值
	 * 
	 * @param obj
	 * @param field
	 * @param returnType
	 *            类型
	 * @param defaultValue
	 *            默认值
	 * @return
	 */
	public static <V> V getFieldValue(Object obj, Field field, Class<V> returnType, V defaultValue) {
		// A null object, field or return type returns defaultValue. So does an object that is not
		// an instance of the field's declaring class, or any reflective failure.
		if (obj == null || field == null || returnType == null) {
			return defaultValue;
		}
		try {
			Class<?> cls = field.getDeclaringClass();
			if (!cls.isInstance(obj)) {
				return defaultValue;
			}
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			Object value = field.get(obj);
			// The raw value goes through ObjUtil.valueConvert with the same default, so a value
			// that cannot be converted to returnType also falls back to defaultValue.
			return ObjUtil.<V> valueConvert(value, returnType, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 * 设置对象 某字段的值
	 * 
	 * @param obj
	 * @param fieldName
	 * @param value
	 * @return
	 */
	public static boolean setFieldValue(Object obj, String fieldName, Object value) {
		if (obj == null || SmallTool.isEmpty(fieldName)) {
			return false;
		}
		Field field = getField(obj.getClass(), fieldName);
		return setFieldValue(obj, field, value);
	}

	/**
	 * 设置对象 某字段的值
	 * 
	 * @param obj
	 * @param field
	 * @param value
	 * @return
	 */
	public static boolean setFieldValue(Object obj, Field field, Object value) {
		// Returns false for a null object or field, or an object that is not an instance of the
		// field's declaring class. A failed set prints the trace and returns false.
		if (obj == null || field == null) {
			return false;
		}
		try {
			Class<?> cls = field.getDeclaringClass();
			if (!cls.isInstance(obj)) {
				return false;
			}
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			field.set(obj, value);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取方法的返回类型
	 * 
	 * @param clazz
	 * @param methodName
	 * @param paramTypes
	 * @return
	 */
	public static Class<?> getMethodReturnType(Class<?> clazz, String methodName, Class<?>... paramTypes) {
		if (clazz == null || SmallTool.isEmpty(methodName)) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		return classInfo.getMethodReturnType(methodName, paramTypes);
	}

	/**
	 * 获取属性方法{ 包含父类的所有}
	 * 
	 * @param clazz
	 * @param methodName
	 * @return
	 */
	public static Method getMethod(Class<?> clazz, String methodName) {
		return getMethod(clazz, methodName, true);
	}

	/**
	 * 获取属性方法
	 * 
	 * @param clazz
	 * @param methodName
	 * @param isSuperclass
	 *            是否强制向上查找
	 * @return
	 */
	public static Method getMethod(Class<?> clazz, String methodName, boolean isSuperclass) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		Method method = classInfo.getMethod(methodName);
		if (method == null && isSuperclass) {
			return getMethod(clazz.getSuperclass(), methodName, isSuperclass);
		} else {
			return method;
		}
	}

	/**
	 * 获取属性方法
	 * 
	 * @param clazz
	 * @param methodName
	 * @param methodParams
	 * @return
	 */
	public static Method getMethod(Class<?> clazz, String methodName, Class<?>... methodParams) {
		return getMethod(clazz, methodName, true, methodParams);
	}

	/**
	 * 获取属性方法
	 * 
	 * @param clazz
	 * @param methodName
	 * @param isSuperclass
	 * @param methodParams
	 * @return
	 */
	public static Method getMethod(Class<?> clazz, String methodName, boolean isSuperclass, Class<?>... methodParams) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		Method method = classInfo.getMethod(methodName, methodParams);
		if (method == null && isSuperclass) {
			return getMethod(clazz.getSuperclass(), methodName, isSuperclass, methodParams);
		} else {
			return method;
		}
	}

	/**
	 * 获取属性方法
	 * 
	 * @param clazz
	 * @param methodName
	 * @param paramsCount
	 * @return
	 */
	public static Method getMethod(Class<?> clazz, String methodName, int paramsCount) {
		return getMethod(clazz, methodName, true, paramsCount);
	}

	/**
	 * 获取属性方法
	 * 
	 * @param clazz
	 * @param methodName
	 * @param isSuperclass
	 *            是否强制向上查找
	 * @return
	 */
	public static Method getMethod(Class<?> clazz, String methodName, boolean isSuperclass, int paramsCount) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		Method method = classInfo.getMethod(methodName, paramsCount);
		if (method == null && isSuperclass) {
			return getMethod(clazz.getSuperclass(), methodName, isSuperclass, paramsCount);
		} else {
			return method;
		}

	}

	/**
	 * 获取本类的属性方法
	 * 
	 * @param clazz
	 */
	public static Set<Method> getMethods(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		return classInfo.getMethods();
	}

	/**
	 * 获取属性方法
	 * 
	 * @param clazz
	 * @param isSuperclass
	 *            是否强制向上查找
	 */
	public static Set<Method> getMethods(Class<?> clazz, boolean isSuperclass) {
		// A null pattern and -1 mean no filter: all non-static methods are returned.
		return getMethods(clazz, null, -1, isSuperclass);
	}

	/**
	 * 获取属性方法{ 包含父类的所有}
	 * 
	 * @param clazz
	 * @param methodPattern
	 * @return
	 */
	public static Set<Method> getMethods(Class<?> clazz, String methodPattern) {
		// paramsCount 0 restricts the pattern search to methods with no parameters.
		return getMethods(clazz, methodPattern, 0, true);
	}

	/**
	 * 获取属性方法{ 包含父类的所有}
	 * 
	 * @param clazz
	 * @param methodPattern
	 * @param paramsCount
	 * @return
	 */
	public static Set<Method> getMethods(Class<?> clazz, String methodPattern, int paramsCount) {
		return getMethods(clazz, methodPattern, paramsCount, true);
	}

	/**
	 * 获取属性方法
	 * 
	 * @param clazz
	 * @param methodPattern
	 * @param paramsCount
	 * @param isSuperclass
	 *            是否强制向上查找
	 * @return
	 */
	public static Set<Method> getMethods(Class<?> clazz, String methodPattern, int paramsCount,
			boolean isSuperclass) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		Set<Method> methodSet = classInfo.getMethods(methodPattern, paramsCount);
		// Overridden methods appear once per declaring class, because Method.equals compares the
		// declaring class.
		if (methodSet != null && isSuperclass) {
			Set<Method> superclassSet = getMethods(clazz.getSuperclass(), methodPattern, paramsCount,
					isSuperclass);
			if (superclassSet == null) {
				return methodSet;
			} else {
				methodSet.addAll(superclassSet);
				return methodSet;
			}
		} else {
			return methodSet;
		}
	}

	/**
	 * 获取 所有 get 开头的Method
	 * 
	 * @param clazz
	 * @param isSuperclass
	 *            是否强制向上查找
	 * @return
	 */
	public static Set<Method> getBeepGetMethods(Class<?> clazz, boolean isSuperclass) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		Set<Method> methodSet = classInfo.getBeepGetMethods();
		if (methodSet != null && isSuperclass) {
			Set<Method> superclassSet = getBeepGetMethods(clazz.getSuperclass(), isSuperclass);
			if (superclassSet == null) {
				return methodSet;
			} else {
				methodSet.addAll(superclassSet);
				return methodSet;
			}
		} else {
			return methodSet;
		}
	}

	/**
	 * 获取 所有 is 开头的Method
	 * 
	 * @param clazz
	 * @param isSuperclass
	 *            是否强制向上查找
	 * @return
	 */
	public static Set<Method> getBeepIsMethods(Class<?> clazz, boolean isSuperclass) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		Set<Method> methodSet = classInfo.getBeepIsMethods();
		if (methodSet != null && isSuperclass) {
			Set<Method> superclassSet = getBeepIsMethods(clazz.getSuperclass(), isSuperclass);
			if (superclassSet == null) {
				return methodSet;
			} else {
				methodSet.addAll(superclassSet);
				return methodSet;
			}
		} else {
			return methodSet;
		}
	}

	/**
	 * 获取 所有 is , get 开头的Method
	 * 
	 * @param clazz
	 * @param isSuperclass
	 *            是否强制向上查找
	 * @return
	 */
	public static Set<Method> getBeepGetAndIsMethods(Class<?> clazz, boolean isSuperclass) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		// String.matches needs a whole-name match; this accepts no-arg methods named get... or
		// is...
		Set<Method> methodSet = classInfo.getMethods("(get|is).*", 0);
		if (methodSet != null && isSuperclass) {
			Set<Method> superclassSet = getBeepGetAndIsMethods(clazz.getSuperclass(), isSuperclass);
			if (superclassSet == null) {
				return methodSet;
			} else {
				methodSet.addAll(superclassSet);
				return methodSet;
			}
		} else {
			return methodSet;
		}
	}

	/**
	 * 根据属性名获取对应的get 方法
	 * 
	 * @param clazz
	 * @param property
	 * @return
	 */
	public static Method getGetMethod(Class<?> clazz, String property) {
		return getGetMethod(clazz, property, true);
	}

	/**
	 * 根据属性名获取对应的get 方法
	 * 
	 * @param clazz
	 * @param property
	 * @param isSuperclass
	 * @return
	 */
	public static Method getGetMethod(Class<?> clazz, String property, boolean isSuperclass) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		Method method = classInfo.getGetMethod(property);
		if (method == null && isSuperclass) {
			return getGetMethod(clazz.getSuperclass(), property, isSuperclass);
		} else {
			return method;
		}
	}

	/**
	 * 根据属性名获取对应的set 方法
	 * 
	 * @param clazz
	 * @param property
	 * @return
	 */
	public static Method getSetMethod(Class<?> clazz, String property) {
		return getSetMethod(clazz, property, true);
	}

	/**
	 * 根据属性名获取对应的set 方法
	 * 
	 * @param clazz
	 * @param property
	 * @param isSuperclass
	 * @return
	 */
	public static Method getSetMethod(Class<?> clazz, String property, boolean isSuperclass) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		Method method = classInfo.getSetMethod(property);
		if (method == null && isSuperclass) {
			return getSetMethod(clazz.getSuperclass(), property, isSuperclass);
		} else {
			return method;
		}
	}

	/**
	 * 根据属性名获取对应的 is 方法
	 * 
	 * @param clazz
	 * @param property
	 * @return
	 */
	public static Method getIsMethod(Class<?> clazz, String property) {
		return getIsMethod(clazz, property, true);
	}

	/**
	 * 根据属性名获取对应的 is 方法
	 * 
	 * @param clazz
	 * @param property
	 * @param isSuperclass
	 * @return
	 */
	public static Method getIsMethod(Class<?> clazz, String property, boolean isSuperclass) {
		if (clazz == null) {
			return null;
		}
		ClassInfo classInfo = getClassInfo(clazz);
		if (classInfo == null) {
			return null;
		}
		Method method = classInfo.getIsMethod(property);
		if (method == null && isSuperclass) {
			return getIsMethod(clazz.getSuperclass(), property, isSuperclass);
		} else {
			return method;
		}
	}

	/**
	 * 执行该对象的某方法,返回 Object 类型
	 * 
	 * @param obj
	 *            该对象
	 * @param methodName
	 *            该对象的方法名称
	 * @param params
	 *            参数
	 * @return
	 */
	public static Object invokeMethod(Object obj, String methodName, Object... params) {
		return invokeMethod(obj, methodName, Object.class, null, params);
	}

	/**
	 * 执行该对象的某方法
	 * 
	 * @param obj
	 *            该对象
	 * @param methodName
	 *            该对象的方法名称
	 * @param returnType
	 *            类型
	 * @param params
	 *            参数
	 * @return
	 */
	public static <V> V invokeMethod(Object obj, String methodName, Class<V> returnType, Object... params) {
		return invokeMethod(obj, methodName, returnType, null, params);
	}

	/**
	 * 执行该对象的某方法
	 * 
	 * @param obj
	 *            该对象
	 * @param methodName
	 *            该对象的方法名称
	 * @param returnType
	 *            类型
	 * @param defaultValue
	 *            异常值
	 * @param params
	 *            参数
	 * @return
	 */
	public static <V> V invokeMethod(Object obj, String methodName, Class<V> returnType, V defaultValue,
			Object... params) {
		if (obj == null || SmallTool.isEmpty(methodName) || returnType == null) {
			return defaultValue;
		}
		// Picks the first declared non-static method with this name, wherever it is found in the
		// class chain, regardless of parameter types. With overloads, which one runs depends on
		// declaration order.
		Method method = getMethod(obj.getClass(), methodName);
		return invokeMethod(obj, method, returnType, defaultValue, params);
	}

	/**
	 * 执行方法,返回 Object 类型
	 * 
	 * @param obj
	 *            该对象
	 * @param method
	 *            要执行的方法
	 * @param params
	 *            参数
	 * @return
	 */
	public static Object invokeMethod(Object obj, Method method, Object... params) {
		return invokeMethod(obj, method, Object.class, null, params);
	}

	/**
	 * 执行方法
	 * 
	 * @param obj
	 *            该对象
	 * @param method
	 *            要执行的方法
	 * @param returnType
	 *            类型
	 * @param params
	 *            参数
	 * @return
	 */
	public static <V> V invokeMethod(Object obj, Method method, Class<V> returnType, Object... params) {
		return invokeMethod(obj, method, returnType, null, params);
	}

	/**
	 * 执行方法
	 * 
	 * @param obj
	 *            该对象
	 * @param method
	 *            要执行的方法
	 * @param returnType
	 *            类型
	 * @param defaultValue
	 *            异常值
	 * @param params
	 *            参数
	 * @return
	 */
	public static <V> V invokeMethod(Object obj, Method method, Class<V> returnType, V defaultValue,
			Object... params) {
		// Returns defaultValue for a null argument, an object not an instance of the method's
		// declaring class, or any failure, including exceptions thrown by the invoked method.
		if (obj == null || method == null || returnType == null) {
			return defaultValue;
		}
		try {
			Class<?> cls = method.getDeclaringClass();
			if (!cls.isInstance(obj)) {
				return defaultValue;
			}
			if (params == null) {
				params = new Object[] {};
			}
			if (!method.isAccessible()) {
				method.setAccessible(true);
			}
			Object value = method.invoke(obj, params);
			return ObjUtil.<V> valueConvert(value, returnType, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 * 实例根据class 对象获取T的具类型化
	 * 
	 * @param t
	 *            需要改变类以子类来获取
	 * @param indexP
	 *            序号[0 开始]
	 * @return
	 */
	public static <P> Class<P> getGenericityClass(Object t, int indexP) {
		// t must be non-null; its runtime class is read without a check.
		return getGenericityClass(null, t.getClass(), indexP);
	}

	/**
	 * 实例根据class 对象获取T的具类型化
	 * 
	 * @param t
	 *            泛型类型，为 null 时取父类
	 * @param obj
	 *            需要改变类以子类来获取
	 * @param indexP
	 *            序号[0 开始]
	 * @return
	 */
	public static <P> Class<P> getGenericityClass(Type t, Object obj, int indexP) {
		// A Class passed here is treated as an instance, so its own class (java.lang.Class) is
		// inspected. Callers holding a Class should use the Class overload.
		if (obj == null) {
			return null;
		}
		return getGenericityClass(t, obj.getClass(), indexP);
	}

	/**
	 * 实例根据class 对象获取T的具类型化
	 * 
	 * @param curType
	 *            需要改变类以子类来获取
	 * @param index
	 *            序号[0 开始]
	 * @return
	 */
	public static <T> Class<T> getGenericityClass(Class<?> curType, int index) {
		return getGenericityClass(null, curType, index);
	}

	/**
	 * 动态化范型 的具体类型以子类为准
	 * 
	 * @param t
	 * @param curType
	 * @param index
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getGenericityClass(Type t, Class<?> curType, int index) {
		try {
			if (curType == null) {
				return null;
			}
			// Negative indexes are treated as 0, so an index of -3 reads the first type argument.
			index = (index < 0 ? 0 : index); // 取值[0 开始]
			// 取出父类
			t = (t != null ? t : curType.getGenericSuperclass());
			try {
				// 动态化范型
				Class<?>[] clazzArr = TypeResolver.resolveRawArguments(t, curType);
				if (clazzArr != null && index < clazzArr.length) {
					return (Class<T>) clazzArr[index];
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (t instanceof ParameterizedType) {
				Type[] typeParam = ((ParameterizedType) t).getActualTypeArguments();
				if (index < 0 || index >= typeParam.length) {
					return null;
				}
				Type type = typeParam[index];
				if (type instanceof Class) {
					return (Class<T>) type;
				} else if (type instanceof ParameterizedTypeImpl) {
					return (Class<T>) ((ParameterizedTypeImpl) type).getRawType();
				} else {
					return null;
				}
			} else {
				Type[] genTypeArr = curType.getGenericInterfaces();
				// 如果父类为空。则取接口
				Type[] typeParam = null;
				// Type arguments are counted across the generic interfaces in declaration order.
				// For class C implements A<String>, B<Integer, Long>, index 2 skips A's one
				// argument, becomes 1, and returns Long from B. If the argument at that index is
				// neither a class nor a parameterized type, the loop goes on to the next interface
				// with the same index.
				for (int i = 0; i < genTypeArr.length; i++) {
					if (genTypeArr[i] instanceof ParameterizedType) {
						typeParam = ((ParameterizedType) genTypeArr[i]).getActualTypeArguments();
						if (index >= typeParam.length) {
							index -= typeParam.length;
							if (index < 0) {
								return null;
							}
							continue;
						} else if (index < typeParam.length) {
							Type type = typeParam[index];
							if (type instanceof Class) {
								return (Class<T>) type;
							} else if (type instanceof ParameterizedTypeImpl) {
								return (Class<T>) ((ParameterizedTypeImpl) type).getRawType();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only the generic superclass is read, with no interface fallback. The result may be a
	 * ParameterizedType or a TypeVariable, not just a Class.
	 */
	public static Type getGenericityType(Class<?> curClazz, int index) {
		try {
			if (curClazz == null) {
				return null;
			}
			index = (index < 0 ? 0 : index); // 取值[0 开始]
			Type superType = curClazz.getGenericSuperclass();
			if (!(superType instanceof ParameterizedType)) {
				return null;
			}
			Type[] typeParam = ((ParameterizedType) superType).getActualTypeArguments();
			if (index < 0 || index >= typeParam.length) {
				return null;
			}
			return typeParam[index];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断是否为基本类型
	 * 
	 * @return
	 */
	public static boolean isBaseType(Object obj) {
		if (obj == null) {
			return false;
		}
		return isBaseType(obj.getClass());
	}

	/**
	 * 判断是否为基本类型
	 * 
	 * @return true - 基本类型; false- 自定义类型
	 */
	public static boolean isBaseType(Class<?> clazz) {
		if (clazz == null) {
			return false;
		}
		// void.class also counts here, since Class.isPrimitive is true for it; Object.class counts
		// as base as well.
		if (clazz == String.class || clazz == Byte.class || clazz == Short.class
				|| clazz == Integer.class || clazz == Long.class || clazz == Float.class
				|| clazz == Double.class || clazz == Boolean.class || clazz == Date.class
				|| clazz == Character.class || clazz == BigInteger.class
				|| clazz == BigDecimal.class || clazz == Object.class || clazz.isPrimitive()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否为基本类型
	 * 
	 * @return true - 基本类型; false- 自定义类型
	 */
	public static boolean isBaseType(Type type) {
		if (type == null) {
			return false;
		}
		// Unlike the Class overload, only the listed types count, so void.class is not base here.
		if (type == byte.class || type == short.class || type == int.class || type == long.class || type == float.class
				|| type == double.class || type == boolean.class || type == char.class || type == String.class
				|| type == Byte.class || type == Short.class || type == Integer.class || type == Long.class
				|| type == Float.class || type == Double.class || type == Boolean.class || type == Date.class
				|| type == Character.class || type == BigInteger.class || type == BigDecimal.class
				|| type == Object.class) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否为 数组
	 * 
	 * @return true - 数组; false- 不是数组
	 */
	public static boolean isArray(Object obj) {
		if (obj == null) {
			return false;
		}
		return isArray(obj.getClass());
	}

	/**
	 * 判断是否为 数组
	 * 
	 * @return true - 数组; false- 不是数组
	 */
	public static boolean isArray(Class<?> clazz) {
		if (clazz == null) {
			return false;
		}
		if (clazz.isArray()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否为枚举
	 * 
	 * @return true - 枚举; false- 不是枚举
	 */
	public static boolean isEnumType(Object obj) {
		if (obj == null) {
			return false;
		}
		return isEnumType(obj.getClass());
	}

	/**
	 * 判断是否为枚举
	 * 
	 * @return true - 枚举; false- 不是枚举
	 */
	public static boolean isEnumType(Class<?> clazz) {
		if (clazz == null) {
			return false;
		}
		if (Enum.class.isAssignableFrom(clazz)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否继承父类
	 * 
	 * @param superClazz
	 *            父类对象
	 * @param currentObj
	 *            该对象
	 * @return
	 */
	public static boolean isInheritType(Class<?> superClazz, Object currentObj) {
		if (superClazz == null || currentObj == null) {
			return false;
		}
		return isInheritType(superClazz, currentObj.getClass());
	}

	/**
	 * 判断 currentClass 类是否是 superClazz 的之类或自身（同类）
	 * 
	 * @param superClazz
	 * @param currentClass
	 * @return
	 */
	public static boolean isInheritType(Class<?> superClazz, Class<?> currentClass) {
		if (superClazz == null || currentClass == null) {
			return false;
		}
		if (superClazz.isAssignableFrom(currentClass)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否为原始(主)类型
	 * 
	 * @return true - 原始类型; false- 不是原始类型
	 */
	public static boolean isPrimitive(Object obj) {
		if (obj == null) {
			return false;
		}
		return isPrimitive(obj.getClass());
	}

	/**
	 * 判断是否为原始(主)类型
	 * 
	 * @return true - 原始类型; false- 不是原始类型
	 */
	public static boolean isPrimitive(Class<?> clazz) {
		if (clazz == null) {
			return false;
		}
		if (clazz.isPrimitive()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取该包名下的所有该class 之子类
	 * 
	 * 注意：负责尽量不要写 用private 因为编译打包后。无法加载 class
	 * 
	 * @param clazz
	 * @return 类集合
	 */
	public static <T> List<Class<T>> getPackageClass(Class<T> clazz) {
		if (clazz == null) {
			return new ArrayList<Class<T>>();
		}
		return getPackageClass(clazz, clazz.getPackage().getName());
	}

	/**
	 * 获取该包名下的所有该class 之子类
	 * 
	 * 注意：负责尽量不要写 用private 因为编译打包后。无法加载 class
	 * 
	 * @param clazz
	 * @param basePackageClass
	 * @return 类集合
	 */
	public static <T> List<Class<T>> getPackageClass(Class<T> clazz, Class<?>... basePackageClass) {
		if (clazz == null) {
			return new ArrayList<Class<T>>();
		}
		List<String> basePackageList = new ArrayList<String>();
		for (Class<?> tempClazz : basePackageClass) {
			if (tempClazz != null) {
				basePackageList.add(tempClazz.getPackage().getName());
			}
		}
		if (basePackageList.size() == 0) {
			basePackageList.add(clazz.getPackage().getName());
		}
		return getPackageClass(clazz, basePackageList.toArray(new String[basePackageList.size()]));
	}

	/**
	 * 获取该包名下的所有该class 之子类
	 * 
	 * 注意：负责尽量不要写 用private 因为编译打包后。无法加载 class
	 * 
	 * @param clazz
	 * @param packageName
	 * @return 类集合
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<Class<T>> getPackageClass(Class<T> clazz, String... packageName) {
		List<Class<T>> returnClassList = new ArrayList<Class<T>>();
		if (clazz == null || packageName == null || packageName.length == 0) {
			return returnClassList;
		}
		List<Class<?>> allClass = null;
		for (int i = 0; i < packageName.length; i++) {
			allClass = getPackageClass(packageName[i]);
			if (allClass == null) {
				continue;
			}
			for (Class<?> tempClazz : allClass) {
				// Only concrete or abstract subclasses are kept; interfaces and clazz itself are
				// excluded.
				if (clazz.isAssignableFrom(tempClazz) && !tempClazz.isInterface()
						&& !clazz.equals(tempClazz)) {
					returnClassList.add((Class<T>) tempClazz);
				}
			}
		}
		return returnClassList;
	}

	/**
	 * 获取该包名下的所有CLass
	 * 
	 * 注意：负责尽量不要写 用private 因为编译打包后。无法加载 class
	 * 
	 * @param packageName
	 * @return 类集合
	 */
	public static List<Class<?>> getPackageClass(String... packageName) {
		List<Class<?>> classList = new ArrayList<Class<?>>();
		if (packageName == null || packageName.length == 0) {
			return classList;
		}
		for (String tempPackageName : packageName) {
			try {
				// 是否循环迭代
				boolean recursive = true;
				// 获取包的名字 并进行替换
				String packageDirName = tempPackageName.replace('.', '/');
				// 定义一个枚举的集合 并进行循环来处理这个目录下的things
				Enumeration<URL> dirs;
				// Each matching classpath root is scanned. Only "file" and "jar" URLs are handled;
				// other protocols are skipped.
				dirs = Thread.currentThread().getContextClassLoader().getResources(packageDirName);
				// 循环迭代下去
				while (dirs.hasMoreElements()) {
					// 获取下一个元素
					URL url = dirs.nextElement();
					// 得到协议的名称
					String protocol = url.getProtocol();
					// 如果是以文件的形式保存在服务器上
					if ("file".equals(protocol)) {
						// 获取包的物理路径
						String filePath = URLDecoder.decode(url.getFile(), "UTF-8");
						// 以文件的方式扫描整个包下的文件 并添加到集合中
						getPackageClassInDirectory(tempPackageName, filePath, recursive, classList);
					} else if ("jar".equals(protocol)) {
						// 如果是jar包文件
						// 定义一个JarFile
						try {
							JarFile jar;
							jar = ((JarURLConnection) url.openConnection()).getJarFile();
							// 从此jar包 得到一个枚举类
							Enumeration<JarEntry> entries = jar.entries();
							// 同样的进行循环迭代
							while (entries.hasMoreElements()) {
								// 获取jar里的一个实体 可以是目录 和一些jar包里的其他文件 如META-INF等文件
								JarEntry entry = entries.nextElement();
								String name = entry.getName();
								// 如果是以/开头的
								if (name.charAt(0) == '/') {
									// 获取后面的字符串
									name = name.substring(1);
								}
								// 如果前半部分和定义的包名相同
								if (name.startsWith(packageDirName)) {
									// The package name is taken from the entry path itself. For
									// "com/a/b/X.class", tempPackageName becomes "com.a.b" and the
									// class name is substring(8, 9) = "X".
									int idx = name.lastIndexOf('/');
									// 如果包含"/" 则属于某个包
									if (idx != -1) {
										// 获取包名 把"/"替换成"."
										tempPackageName = name.substring(0, idx).replace('/', '.');
									}

									// 如果可以迭代下去 并且是一个.class文件 而且不是目录
									if ((idx != -1 || recursive) && name.endsWith(".class")
											&& !entry.isDirectory()) {
										// 去掉后面的.class 只留下类名
										String className = name.substring(tempPackageName.length() + 1,
												name.length() - 6);
										try {
											// 添加到classes
											classList.add(
													Class.forName(tempPackageName + '.' + className));
										} catch (Throwable e) {
											e.printStackTrace();
										}
									}
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return classList;
	}

	/**
	 * 以文件的形式来获取包下的所有Class
	 * 
	 * @param packageName
	 * @param packagePath
	 * @param recursive
	 * @param classes
	 */
	public static void getPackageClassInDirectory(final String packageName, final String packagePath, final boolean recursive,
			List<Class<?>> classes) {
		// 获取此包的目录 建立一个File
		File dir = new File(packagePath);
		// 如果不存在或者 也不是目录就直接返回
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		// 如果存在 就获取包下的所有文件 包括目录
		File[] dirfiles = dir.listFiles(new FileFilter() {
			// 自定义过滤规则 如果可以循环(包含子目录) 或则是以.class结尾的文件(编译好的java类文件)
			public boolean accept(File file) {
				// Subdirectories are accepted only when recursive is set. Files are accepted by
				// their ".class" suffix alone.
				return (recursive && file.isDirectory()) || (file.getName().endsWith(".class"));
			}
		});
		// 循环所有文件
		for (File file : dirfiles) {
			// 如果是目录 则继续扫描
			if (file.isDirectory()) {
				// The subpackage name is extended by the directory name, e.g. "com.a" plus "b"
				// gives "com.a.b".
				getPackageClassInDirectory(packageName + "." + file.getName(),
						file.getAbsolutePath(), recursive, classes);
			} else {
				// 如果是java类文件 去掉后面的.class 只留下类名
				String className = file.getName().substring(0, file.getName().length() - 6);
				try {
					// 添加到集合中去
					classes.add(Class.forName(packageName.replace('/', '.') + '.' + className));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 设置对象 final 字段的值
	 * 
	 * @param target
	 *            实例对象
	 * @param fieldName
	 *            字段名称
	 * @param value
	 *            值
	 */
	public static boolean setStaticFinalFieldValue(Object target, String fieldName, Object value) {
		try {
			if (target == null || SmallTool.isEmpty(fieldName)) {
				return false;
			}
			// getDeclaredField looks only at the runtime class of target, not its superclasses,
			// and it does find final fields, which ClassInfo never lists. A missing field returns
			// false quietly; other failures print the stack trace.
			final Field field = target.getClass().getDeclaredField(fieldName);
			return setFinalFieldValue(target, field, value);
		} catch (NoSuchFieldException ex) {
			// ignore
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 设置class 的 final static 值
	 * 
	 * @param field
	 *            静态字段
	 * @param value
	 *            值
	 */
	public static boolean setStaticFinalFieldValue(Field field, Object value) {
		try {
			if (field == null) {
				return false;
			}
			field.setAccessible(true);
			int mod = field.getModifiers();
			// Only static fields get past this point; an instance field returns false before its
			// modifiers are touched.
			if (!Modifier.isStatic(mod)) {
				return false;
			}
			// Clearing FINAL in the Field's private "modifiers" slot has to happen before
			// newFieldAccessor is called, so that the accessor it builds for this Field allows
			// writes. The passed Field object keeps the changed modifiers after this call. If the
			// runtime does not expose "modifiers", the exception path prints the trace and returns
			// false.
			int modNew = mod & ~Modifier.FINAL; // 将final 去除
			final Field modifiersField = getModifiersField();
			modifiersField.setAccessible(true);
			modifiersField.setInt(field, modNew);

			FieldAccessor fa = ReflectionFactory.getReflectionFactory().newFieldAccessor(field, true);
			// The target is null because the field is static.
			fa.set(null, value);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Field 的 "modifiers" 字段（Java 12 起 getDeclaredField 过滤了它，需经 getDeclaredFields0 取得）
	 */
	private static Field getModifiersField() throws Exception {
		Method getDeclaredFields0 = Class.class.getDeclaredMethod("getDeclaredFields0", boolean.class);
		getDeclaredFields0.setAccessible(true);
		for (Field f : (Field[]) getDeclaredFields0.invoke(Field.class, false)) {
			if ("modifiers".equals(f.getName())) {
				return f;
			}
		}
		throw new NoSuchFieldException("modifiers");
	}

	/**
	 * 设置final 修改成 非final 并设置值
	 * 
	 * @param target
	 *            实例对象
	 * @param field
	 *            字段
	 * @param value
	 *            值
	 * @return
	 */
	public static boolean setFinalFieldValue(Object target, Field field, Object value) {
		try {
			if (target == null || field == null) {
				return false;
			}
			field.setAccessible(true);
			final Field modifiersField = getModifiersField();
			modifiersField.setAccessible(true);
			// Same modifier change as the static variant, but the value is written into target.
			// The Field keeps its cleared FINAL bit afterwards.
			modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
			FieldAccessor fa = ReflectionFactory.getReflectionFactory().newFieldAccessor(field, true);
			fa.set(target, value);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取工程根路径 客户端 servlet web容器跟路径 包含[WEB-INF] ,web 容器：如：客户端为 Tomcat 的webapps
	 * 
	 * @return
	 */
	public static String getRootPath() {
		String path = null;
		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			URL url = classLoader.getResource("");
			if (url != null) {
				String tempPath = FileUtil.toFilePath(url.getFile());
				if (!SmallTool.isEmpty(tempPath)) {
					File dir = new File(tempPath);
					// Walks up from the classpath root to the nearest ancestor that
					// FileUtil.isFolder accepts.
					while (dir != null && !FileUtil.isFolder(dir.getAbsolutePath())) {
						dir = dir.getParentFile();
					}
					if (dir != null) {
						path = dir.getAbsolutePath();
					}
				}

			}
		} catch (Exception e) {
		}

		try {
			if (SmallTool.isEmpty(path)) { // jar 全量打包获取不到 getResource("")
				File file = FileUtil.getFile(
						ClassUtil.class.getProtectionDomain().getCodeSource().getLocation().getFile());
				// A jar's location is a file, so its parent directory is used as the root.
				if (file != null) {
					if (file.isDirectory()) {
						path = file.getAbsolutePath();
					} else { // 为 文件
						file = file.getParentFile();
						if (file != null) {
							path = file.getAbsolutePath();
						}
					}
				}
			}
		} catch (Exception e) {
		}

		if (SmallTool.isEmpty(path)) {
			return null;
		}
		path = FileUtil.decodeUrlPath(path); // 中文解码
		path = FileUtil.toStandardPath(path, File.separator);
		// Drops the leading separator before a drive letter: "/C:/app/" becomes "C:/app/".
		if (path.startsWith(File.separator) && path.length() >= 4 && path.charAt(2) == ':'
				&& path.charAt(3) == File.separatorChar) { // Windos 跟盘符
			path = path.substring(1);
		}
		// Guarantees a trailing separator, which the suffix checks below rely on.
		path = path.endsWith(File.separator) ? path : (path + File.separator);
		// Strips a trailing "lib/" (4 characters): "/opt/app/lib/" becomes "/opt/app/".
		if (path.endsWith("lib" + File.separator)) {
			path = path.substring(0, path.length() - 4);
		}
		// Strips a trailing "libs/" (5 characters).
		if (path.endsWith("libs" + File.separator)) {
			path = path.substring(0, path.length() - 5);
		}
		// "WEB-INF/classes/" is 16 characters (4 * 4): "/srv/app/WEB-INF/classes/" becomes
		// "/srv/app/".
		if (path.endsWith("WEB-INF" + File.separator + "classes" + File.separator)) {
			path = path.substring(0, path.length() - 4 * 4);
		}

		return path;
	}

	/**
	 * 获取 /rootDir 根路径名称
	 * 
	 * @return
	 */
	public static String getRootDirName() {
		File dir = FileUtil.getFile(getRootPath());
		return dir != null ? dir.getName() : null;
	}

	/**
	 * 获取根路径下的 tmp 文件夹(不存在着自动创建)
	 * 
	 * @return eg: 如 /rootDir/tmp
	 */
	public static final String getRootTmpDir() {
		// Creates the tmp folder under the root returned by getRootPath.
		File file = FileUtil.createFolder(String.format("%s/%s", getRootPath(), "/tmp"));
		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * 获取自带类的加载器对象
	 * 
	 * @return
	 */
	public static ClassLoader getDefaultClassLoader() {
		// The lookup order is context loader, then this class's loader, then the system loader.
		// Security failures at either guarded step leave cl unchanged.
		ClassLoader cl = null;
		try {
			cl = Thread.currentThread().getContextClassLoader();
		} catch (Exception ex) {
			// 过滤没有权限的报错
		}
		if (cl == null) {
			// No thread context class loader -> use class loader of this class.
			cl = ClassUtil.class.getClassLoader();
			if (cl == null) {
				// getClassLoader() returning null indicates the bootstrap
				// ClassLoader
				try {
					cl = ClassLoader.getSystemClassLoader();
				} catch (Exception ex) {
					// 过滤没有权限的报错
				}
			}
		}
		return cl;
	}

	/**
	 * 类的字段与方法信息
	 * 
	 */
	public static final class ClassInfo {
		/**
		 * 属性缓存对象
		 */
		private Map<String, Integer> fieldIndexMap = new HashMap<String, Integer>();

		/**
		 * 对应的Class 对象
		 */
		private Class<?> _clazz;

		/**
		 * 非 static、非 final 的字段
		 */
		private Field[] fields;
		/**
		 * 非 static 的方法
		 */
		private Method[] methods;

		private ClassInfo() {

		}

		/**
		 * 注意： 不包含 static 字段和 final 字段，也不包含 static 方法
		 * 
		 * @param clazz
		 * @return
		 */
		public static ClassInfo build(Class<?> clazz) {
			// Returns null when field or method setup fails, so that the caller skips caching.
			if (clazz == null) {
				return null;
			}
			ClassInfo classInfo = new ClassInfo();
			classInfo._clazz = clazz;
			if (!classInfo.initField(classInfo._clazz)) {
				return null;
			}
			if (!classInfo.initMethod(classInfo._clazz)) {
				return null;
			}
			return classInfo;
		}

		/**
		 * Keeps only non-static, non-final fields, each made accessible. fieldIndexMap maps a name
		 * to its position in fields; names are unique within one class.
		 */
		private boolean initField(Class<?> clazz) {
			try {
				Field[] fieldArr = clazz.getDeclaredFields();
				List<Field> fieldList = new ArrayList<Field>();
				for (Field field : fieldArr) {
					if (field == null || Modifier.isFinal(field.getModifiers()) // 排除
																				// final
																				// 字段
							|| Modifier.isStatic(field.getModifiers())) { // 排除
																			// static
																			// 字段
						continue;
					}
					field.setAccessible(true);
					fieldList.add(field);
				}
				int fieldSize = fieldList.size();
				this.fields = new Field[fieldSize];
				Field field = null;
				for (int i = 0; i < fieldList.size(); i++) {
					field = fieldList.get(i);
					this.fields[i] = field;
					this.fieldIndexMap.put(field.getName(), i);
				}
				return true;

			} catch (Exception e) {
				// 过滤 java.lang.reflect.MalformedParameterizedTypeException
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Keeps every non-static declared method, made accessible. The array order is the order
		 * getDeclaredMethods returned, which the name lookups below search from the start.
		 */
		private boolean initMethod(Class<?> clazz) {
			try {
				Method[] methodArr = clazz.getDeclaredMethods();
				List<Method> methodList = new ArrayList<Method>();
				for (Method method : methodArr) {
					if (method == null || Modifier.isStatic(method.getModifiers())) { // 排除
																						// static
																						// 方法
						continue;
					}
					method.setAccessible(true);
					methodList.add(method);
				}
				int methodSize = methodList.size();
				this.methods = new Method[methodSize];
				Method method = null;
				for (int i = 0; i < methodList.size(); i++) {
					method = methodList.get(i);
					this.methods[i] = method;
				}
				return true;

			} catch (Exception e) {
				// 过滤 java.lang.reflect.MalformedParameterizedTypeException
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * 获取对应的Class 对象
		 * 
		 * @return
		 */
		public Class<?> getClazz() {
			return _clazz;
		}

		/**
		 * 获取属性字段名称搜索
		 * 
		 * @param fieldName
		 * @return
		 */
		public int getFieldIndex(String fieldName) {
			// -1 means a null name or a name not in fields.
			if (fieldName == null) {
				return -1;
			}
			Integer index = this.fieldIndexMap.get(fieldName);
			if (index == null) {
				return -1;
			}
			return index;
		}

		/**
		 * 获取字段类型
		 * 
		 * @param fieldName
		 *            字段名
		 * @return
		 */
		public Class<?> getFieldType(String fieldName) {
			int index = getFieldIndex(fieldName);
			if (index < 0) {
				return null;
			}
			return this.fields[index].getType();
		}

		/**
		 * 获取字段类型
		 * 
		 * @param fieldIndex
		 *            字段序号
		 * @return
		 */
		public Class<?> getFieldType(int fieldIndex) {
			if (fieldIndex < 0 || fieldIndex >= this.fields.length) {
				return null;
			}
			return this.fields[fieldIndex].getType();
		}

		/**
		 * 获取字段
		 * 
		 * @param fieldIndex
		 *            字段序号
		 * @return
		 */
		public Field getField(int fieldIndex) {
			if (fieldIndex < 0 || fieldIndex >= this.fields.length) {
				return null;
			}
			return this.fields[fieldIndex];
		}

		/**
		 * 获取字段
		 * 
		 * @param fieldName
		 *            字段名
		 * @return
		 */
		public Field getField(String fieldName) {
			int index = getFieldIndex(fieldName);
			if (index < 0) {
				return null;
			}
			return this.fields[index];
		}

		/**
		 * 获取字段名列表
		 * 
		 * @return
		 */
		public String[] getFieldNames() {
			String[] fieldNames = new String[this.fields.length];
			for (int i = 0; i < this.fields.length; i++) {
				fieldNames[i] = this.fields[i].getName();
			}
			return fieldNames;
		}

		/**
		 * 获取字段列表
		 * 
		 * @return
		 */
		public Set<Field> getFields() {
			return new HashSet<Field>(Arrays.asList(this.fields));
		}

		/**
		 * 获取字段类型列表
		 * 
		 * @return
		 */
		public Class<?>[] getFieldTypes() {
			Class<?>[] fieldTypes = new Class<?>[this.fields.length];
			for (int i = 0; i < this.fields.length; i++) {
				fieldTypes[i] = this.fields[i].getType();
			}
			return fieldTypes;
		}

		/**
		 * 获取字段名称
		 * 
		 * @param fieldIndex
		 *            序号
		 * @return
		 */
		public String getFieldName(int fieldIndex) {
			if (fieldIndex < 0 || fieldIndex >= this.fields.length) {
				return null;
			}
			return this.fields[fieldIndex].getName();
		}

		/**
		 * 根据 正则搜索查找 Field
		 * 
		 * @param fieldPattern
		 * @return
		 */
		public Set<Field> getFields(String fieldPattern) {
			// An empty pattern returns all fields. Otherwise the whole name must match: "id"
			// matches only "id", while ".*Id" also matches "userId".
			if (SmallTool.isEmpty(fieldPattern)) {
				return new HashSet<Field>(Arrays.asList(this.fields));
			}
			Set<Field> fieldSet = new HashSet<Field>();
			String fieldName = null;
			Field field = null;
			for (int i = 0; i < this.fields.length; i++) {
				fieldName = this.fields[i].getName();
				if (fieldName.matches(fieldPattern)) {
					field = this.fields[i];
					if (field != null) {
						fieldSet.add(field);
					}
				}

			}
			return fieldSet;
		}

		/**
		 * 获取方法序号
		 * 
		 * @param methodName
		 *            对应的方法名
		 * @return
		 */
		public int getMethodIndex(String methodName) {
			int n = this.methods.length;
			for (int i = 0; i < n; i++) {
				if (this.methods[i].getName().equals(methodName)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * 获取方法序号
		 * 
		 * @param methodName
		 *            对应的方法名
		 * @param paramTypes
		 *            参数类型列表
		 * @return
		 */
		public int getMethodIndex(String methodName, Class<?>... paramTypes) {
			int n = this.methods.length;
			for (int i = 0; i < n; i++) {
				if (this.methods[i].getName().equals(methodName)
						&& Arrays.equals(paramTypes, this.methods[i].getParameterTypes())) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * 获取根据方法名，获取方法的序号
		 * 
		 * @param methodName
		 *            方法名
		 * @param paramsCount
		 *            参数个数
		 * @return 方法序号
		 */
		public int getMethodIndex(String methodName, int paramsCount) {
			int n = this.methods.length;
			for (int i = 0; i < n; i++) {
				if (this.methods[i].getName().equals(methodName)
						&& this.methods[i].getParameterCount() == paramsCount) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * 获取方法名称
		 * 
		 * @param methodIndex
		 *            方法序号
		 * @return
		 */
		public String getMethodName(int methodIndex) {
			if (methodIndex < 0 || methodIndex >= this.methods.length) {
				return null;
			}
			return this.methods[methodIndex].getName();
		}

		/**
		 * 获取方法名称列表
		 * 
		 * @return
		 */
		public String[] getMethodNames() {
			String[] methodNames = new String[this.methods.length];
			for (int i = 0; i < this.methods.length; i++) {
				methodNames[i] = this.methods[i].getName();
			}
			return methodNames;
		}

		/**
		 * 获取方法列表
		 * 
		 * @return
		 */
		public Set<Method> getMethods() {
			return new HashSet<Method>(Arrays.asList(this.methods));
		}

		/**
		 * 基中参数类型列表
		 * 
		 * @return
		 */
		public Class<?>[][] getMethodParameterTypes() {
			Class<?>[][] parameterTypes = new Class<?>[this.methods.length][];
			for (int i = 0; i < this.methods.length; i++) {
				parameterTypes[i] = this.methods[i].getParameterTypes();
			}
			return parameterTypes;
		}

		/**
		 * 返回类型列表
		 * 
		 * @return
		 */
		public Class<?>[] getMethodReturnTypes() {
			Class<?>[] returnTypes = new Class<?>[this.methods.length];
			for (int i = 0; i < this.methods.length; i++) {
				returnTypes[i] = this.methods[i].getReturnType();
			}
			return returnTypes;
		}

		/**
		 * 根据方法序号，获取方法参数类型
		 * 
		 * @param methodIndex
		 * @return eg: [] 表示无参数 null 表示无此方法序号
		 */
		public Class<?>[] getMethodParamTypes(int methodIndex) {
			if (methodIndex < 0 || methodIndex >= this.methods.length) {
				return null;
			}
			return this.methods[methodIndex].getParameterTypes();
		}

		/**
		 * 根据方法，获得此方法的返回值类型
		 * 
		 * @param methodIndex
		 * @return
		 */
		public Class<?> getMethodReturnType(int methodIndex) {
			if (methodIndex < 0 || methodIndex >= this.methods.length) {
				return null;
			}
			return this.methods[methodIndex].getReturnType();
		}

		/**
		 * 根据方法，获得此方法的返回值类型
		 * 
		 * @return
		 */
		public Class<?> getMethodReturnType(String methodName, Class<?>... paramTypes) {
			int n = this.methods.length;
			for (int i = 0; i < n; i++) {
				if (this.methods[i].getName().equals(methodName)
						&& Arrays.equals(paramTypes, this.methods[i].getParameterTypes())) {
					return this.methods[i].getReturnType();
				}
			}
			return null;
		}

		/**
		 * 获取方法
		 * 
		 * @param methodIndex
		 *            方法序号
		 * @return
		 */
		public Method getMethod(int methodIndex) {
			if (methodIndex < 0 || methodIndex >= this.methods.length) {
				return null;
			}
			return this.methods[methodIndex];
		}

		/**
		 * 获取方法
		 * 
		 * @param methodName
		 *            方法名
		 * @param paramTypes
		 *            参数类型列表
		 * @return
		 */
		public Method getMethod(String methodName, Class<?>... paramTypes) {
			int n = this.methods.length;
			for (int i = 0; i < n; i++) {
				if (this.methods[i].getName().equals(methodName)
						&& Arrays.equals(paramTypes, this.methods[i].getParameterTypes())) {
					return this.methods[i];
				}
			}
			return null;
		}

		/**
		 * 获取方法
		 * 
		 * @param methodName
		 *            方法名
		 * @param paramsCount
		 *            参数个数
		 * @return
		 */
		public Method getMethod(String methodName, int paramsCount) {
			int n = this.methods.length;
			for (int i = 0; i < n; i++) {
				if (this.methods[i].getName().equals(methodName)
						&& this.methods[i].getParameterCount() == paramsCount) {
					return this.methods[i];
				}
			}
			return null;
		}

		/**
		 * 获取方法
		 * 
		 * @param methodName
		 *            方法名
		 * @return
		 */
		public Method getMethod(String methodName) {
			int n = this.methods.length;
			for (int i = 0; i < n; i++) {
				if (this.methods[i].getName().equals(methodName)) {
					return this.methods[i];
				}
			}
			return null;
		}

		/**
		 * 根据 正则搜索查找 Method
		 * 
		 * @param methodPattern
		 * @return
		 */
		public Set<Method> getMethods(String methodPattern) {
			return getMethods(methodPattern, 0);
		}

		/**
		 * 根据 正则搜索查找 Method
		 * 
		 * @param methodPattern
		 * @param paramsCount
		 *            参数个数，小于 0 时不限
		 * @return
		 */
		public Set<Method> getMethods(String methodPattern, int paramsCount) {
			// Both filters empty returns all methods. An empty pattern with paramsCount >= 0
			// filters by count only.
			if (SmallTool.isEmpty(methodPattern) && paramsCount < 0) {
				return new HashSet<Method>(Arrays.asList(this.methods));
			}
			Set<Method> methodSet = new HashSet<Method>();
			String methodName = null;
			Method method = null;
			boolean methodPatternIsEmpty = SmallTool.isEmpty(methodPattern);
			for (int i = 0; i < this.methods.length; i++) {
				methodName = this.methods[i].getName();
				if ((methodPatternIsEmpty || methodName.matches(methodPattern))
						&& (paramsCount < 0 || this.methods[i].getParameterCount() == paramsCount)) {
					method = this.methods[i];
					if (method != null) {
						methodSet.add(method);
					}
				}

			}
			return methodSet;
		}

		/**
		 * 获取 所有 get 开头的无参Method
		 * 
		 * @return
		 */
		public Set<Method> getBeepGetMethods() {
			return getMethods("get.*", 0);
		}

		/**
		 * 获取 所有 is 开头的无参Method
		 * 
		 * @return
		 */
		public Set<Method> getBeepIsMethods() {
			return getMethods("is.*", 0);
		}

		/**
		 * 获取 所有 set 开头的单参Method
		 * 
		 * @return
		 */
		public Set<Method> getSetMethods() {
			return getMethods("set.*", 1);
		}

		/**
		 * 根据属性名获取对应的get 方法
		 * 
		 * @param property
		 * @return
		 */
		public Method getGetMethod(String property) {
			// property must still be non-empty after the prefix is removed, or charAt(0) throws.
			// "name" and "getName" both look up getName with no parameters.
			if (property.startsWith("get")) {
				property = property.substring(3); // 去除 get 三个字符
			}
			// 首字符大写
			property = Character.toUpperCase(property.charAt(0)) + property.substring(1);
			return getMethod("get" + property, 0);
		}

		/**
		 * 根据属性名获取对应的get 方法
		 * 
		 * @param property
		 * @param paramTypes
		 * @return
		 */
		public Method getGetMethod(String property, Class<?>... paramTypes) {
			if (property.startsWith("get")) {
				property = property.substring(3); // 去除 get 三个字符
			}
			// 首字符大写
			property = Character.toUpperCase(property.charAt(0)) + property.substring(1);
			return getMethod("get" + property, paramTypes);
		}

		/**
		 * 根据属性名获取对应的set 方法
		 * 
		 * @param property
		 * @return
		 */
		public Method getSetMethod(String property) {
			// "name" and "setName" both look up setName with one parameter.
			if (property.startsWith("set")) { // 1
				property = property.substring(3); // 去除 set 三个字符
			}
			// 首字符大写
			property = Character.toUpperCase(property.charAt(0)) + property.substring(1); // 变成Set属性

			// 1
			Method method = getMethod("set" + property, 1);
			if (method != null) {
				return method;
			}
			// 2 去掉 Is 前缀再查找
			if (property.matches("Is[A-Z].*")) {
				property = property.substring(2);
				method = getMethod("set" + property, 1);
			}
			return method;
		}

		/**
		 * 根据属性名获取对应的set 方法
		 * 
		 * @param property
		 * @param paramTypes
		 * @return
		 */
		public Method getSetMethod(String property, Class<?>... paramTypes) {
			if (property.startsWith("set")) { // 1
				property = property.substring(3); // 去除 set 三个字符
			}
			// 首字符大写
			property = Character.toUpperCase(property.charAt(0)) + property.substring(1); // 变成Set属性

			// 1
			Method method = getMethod("set" + property, paramTypes);
			if (method != null) {
				return method;
			}
			// 2 去掉 Is 前缀再查找
			if (property.matches("Is[A-Z].*")) {
				property = property.substring(2);
				method = getMethod("set" + property, paramTypes);
			}
			return method;
		}

		/**
		 * 根据属性名获取对应的 is 方法
		 * 
		 * @param property
		 * @return
		 */
		public Method getIsMethod(String property) {
			// Only methods without parameters match.
			return getIsMethod(property, new Class<?>[0]);
		}

		/**
		 * 根据属性名获取对应的 is 方法
		 * 
		 * @param property
		 * @param paramTypes
		 * @return
		 */
		public Method getIsMethod(String property, Class<?>... paramTypes) {
			char firstUpperCase = Character.toUpperCase(property.charAt(0));
			char firstLowerCase = Character.toLowerCase(property.charAt(0));
			String remainProperty = property.substring(1);
			int n = this.methods.length;
			for (int i = 0; i < n; i++) {
				// Accepts the name with or without an "is" prefix and with either case of the
				// first letter. For "active", this matches isActive, isactive, Active and active.
				// Parameter types must match exactly.
				if (this.methods[i].getName().matches(String.format("(is)?[%s|%s]%s", firstUpperCase,
						firstLowerCase, remainProperty))
						&& Arrays.equals(paramTypes, this.methods[i].getParameterTypes())) {
					return this.methods[i];
				}
			}
			return null;
		}

	}

}
