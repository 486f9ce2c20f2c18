package com.java.comn.assist;

import com.java.comn.util.ClassUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 泛型获取 Class 与 Type <br>
 * 请使用 GenericClazz<TEntity> 形式使用 <br>
 */
public abstract class GenericClazz<T>{
	
	/**
	 * 请不要加入  static 修饰,否则无法获取泛型类型
	 * @see ClassUtil#getGenericityClass(Class, Class, int) 使用
	 * @return
	 */
	public Class<T> getClazz(){
		// T is read from this.getClass(), so it only resolves when the instance's class fixes T in
		// its extends clause, e.g. new GenericClazz<List<String>>(){}; index 0 is T, the only type
		// parameter.
		return ClassUtil.getGenericityClass(GenericClazz.class, this.getClass(), 0);
	}
	
	/**
	 * 请不要加入  static 修饰,否则无法获取泛型类型
	 * @see ClassUtil#getGenericityType(Class, int) 使用
	 * @return
	 */
	public Type getType(){
		// Same rule as getClazz(): the type argument comes from the runtime subclass, and index 0
		// selects T.
		return ClassUtil.getGenericityType(this.getClass(), 0);
	}
	
	/**
	 * 获取对象类型
	 * @param value
	 * @return
	 */
	public static <M> Class<M> getClazz(M value) {
		// A null value has no runtime class, so callers get null rather than an exception.
		if(value==null) {
			return null;
		}
		try {
			// getClass() yields the erased runtime class, e.g. ArrayList.class for any
			// ArrayList<String>; the cast to Class<M> is unchecked and adds no type arguments.
			return (Class<M>) value.getClass();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取类型 {@code Class<Map<String,Object>>}
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <KEY,VALUE> Class<Map<KEY,VALUE>> getMapClazz() {
		// The result is HashMap.class typed as Class<Map<KEY,VALUE>>; KEY and VALUE are erased, so
		// every call returns the same Class object whatever they are.
		return getClazz(new HashMap<KEY,VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<Map<String,Object>>}
	 * @param keyClazz 不使用
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <KEY,VALUE> Class<Map<KEY,VALUE>> getMapClazz(Class<KEY> keyClazz, Class<VALUE> valueClazz) {
		// keyClazz and valueClazz are never read and only steer compile-time inference of KEY and
		// VALUE, so null is accepted.
		return getClazz(new HashMap<KEY,VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<Map<String,Object>>}
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <KEY,VALUE> Class<Map<KEY,VALUE>> getLinkedMapClazz() {
		// Although declared as Map, the returned class is LinkedHashMap.class, not Map.class.
		return getClazz(new LinkedHashMap<KEY,VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<Map<String,Object>>}
	 * @param keyClazz 不使用
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <KEY,VALUE> Class<Map<KEY,VALUE>> getLinkedMapClazz(Class<KEY> keyClazz, Class<VALUE> valueClazz) {
		return getClazz(new LinkedHashMap<KEY,VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<HashMap<String,Object>>}
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <KEY,VALUE> Class<HashMap<KEY,VALUE>> getHashMapClazz() {
		return getClazz(new HashMap<KEY,VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<HashMap<String,Object>>}
	 * @param keyClazz 不使用
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <KEY,VALUE> Class<HashMap<KEY,VALUE>> getHashMapClazz(Class<KEY> keyClazz, Class<VALUE> valueClazz) {
		return getClazz(new HashMap<KEY,VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<TreeMap<String,Object>>}
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <KEY,VALUE> Class<TreeMap<KEY,VALUE>> getTreeMapClazz() {
		// The throwaway TreeMap is empty and never compares keys, so KEY need not be Comparable
		// here.
		return getClazz(new TreeMap<KEY,VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<TreeMap<String,Object>>}
	 * @param keyClazz 不使用
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <KEY,VALUE> Class<TreeMap<KEY,VALUE>> getTreeMapClazz(Class<KEY> keyClazz, Class<VALUE> valueClazz) {
		return getClazz(new TreeMap<KEY,VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<LinkedHashMap<String,Object>>}
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <KEY,VALUE> Class<LinkedHashMap<KEY,VALUE>> getLinkedHashMapClazz() {
		return getClazz(new LinkedHashMap<KEY,VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<LinkedHashMap<String,Object>>}
	 * @param keyClazz 不使用
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <KEY,VALUE> Class<LinkedHashMap<KEY,VALUE>> getLinkedHashMapClazz(Class<KEY> keyClazz, Class<VALUE> valueClazz) {
		return getClazz(new LinkedHashMap<KEY,VALUE>());
	}

	/**
	 * 获取类型 {@code Class<Set<Object>>}
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<Set<VALUE>> getSetClazz() {
		// Declared as Set, but the returned class is HashSet.class.
		return getClazz(new HashSet<VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<Set<Object>>}
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<Set<VALUE>> getSetClazz(Class<VALUE> valueClazz) {
		return getClazz(new HashSet<VALUE>());
	}

	/**
	 * 获取类型 {@code Class<HashSet<Object>>}
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<HashSet<VALUE>> getHashSetClazz() {
		return getClazz(new HashSet<VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<HashSet<Object>>}
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<HashSet<VALUE>> getHashSetClazz(Class<VALUE> valueClazz) {
		return getClazz(new HashSet<VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<LinkedHashSet<Object>>}
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<LinkedHashSet<VALUE>> getLinkedHashSetClazz() {
		return getClazz(new LinkedHashSet<VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<LinkedHashSet<Object>>}
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<LinkedHashSet<VALUE>> getLinkedHashSetClazz(Class<VALUE> valueClazz) {
		return getClazz(new LinkedHashSet<VALUE>());
	}

	/**
	 * 获取类型 {@code Class<TreeSet<Object>>}
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<TreeSet<VALUE>> getTreeSetClazz() {
		// The empty TreeSet performs no comparison, so VALUE need not be Comparable.
		return getClazz(new TreeSet<VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<TreeSet<Object>>}
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<TreeSet<VALUE>> getTreeSetClazz(Class<VALUE> valueClazz) {
		return getClazz(new TreeSet<VALUE>());
	}

	/**
	 * 获取类型 {@code Class<List<Object>>}
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<List<VALUE>> getListClazz() {
		// Declared as List, but the returned class is ArrayList.class.
		return getClazz(new ArrayList<VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<List<Object>>}
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<List<VALUE>> getListClazz(Class<VALUE> valueClazz) {
		return getClazz(new ArrayList<VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<List<Map<String,Object>>>}
	 * @param keyClazz 不使用
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <KEY,VALUE> Class<List<Map<KEY,VALUE>>> getMapListClazz(Class<KEY> keyClazz, Class<VALUE> valueClazz) {
		// The element type is erased, so this returns ArrayList.class, the same object as
		// getListClazz().
		return getClazz(new ArrayList<Map<KEY,VALUE>>());
	}

	/**
	 * 获取类型 {@code Class<ArrayList<Object>>}
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<ArrayList<VALUE>> getArrayListClazz() {
		return getClazz(new ArrayList<VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<ArrayList<Object>>}
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<ArrayList<VALUE>> getArrayListClazz(Class<VALUE> valueClazz) {
		return getClazz(new ArrayList<VALUE>());
	}

	/**
	 * 获取类型 {@code Class<LinkedList<Object>>}
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<LinkedList<VALUE>> getLinkedListClazz() {
		return getClazz(new LinkedList<VALUE>());
	}
	
	/**
	 * 获取类型 {@code Class<LinkedList<Object>>}
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <VALUE> Class<LinkedList<VALUE>> getLinkedListClazz(Class<VALUE> valueClazz) {
		return getClazz(new LinkedList<VALUE>());
	}

	/**
	 * 获取类型 {@code Class<ArrayList<Map<String,Object>>>}
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <KEY,VALUE> Class<ArrayList<Map<KEY,VALUE>>> getMapArrayListClazz() {
		// The Map element type is erased; the result equals getArrayListClazz().
		return getClazz(new ArrayList<Map<KEY,VALUE>>());
	}
	
	/**
	 * 获取类型 {@code Class<ArrayList<Map<String,Object>>>}
	 * @param keyClazz 不使用
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <KEY,VALUE> Class<ArrayList<Map<KEY,VALUE>>> getMapArrayListClazz(Class<KEY> keyClazz, Class<VALUE> valueClazz) {
		return getClazz(new ArrayList<Map<KEY,VALUE>>());
	}

	/**
	 * 获取类型 {@code Class<ArrayList<HashMap<String,Object>>>}
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <KEY,VALUE> Class<ArrayList<HashMap<KEY,VALUE>>> getHashMapArrayListClazz() {
		return getClazz(new ArrayList<HashMap<KEY,VALUE>>());
	}
	
	/**
	 * 获取类型 {@code Class<ArrayList<HashMap<String,Object>>>}
	 * @param keyClazz 不使用
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <KEY,VALUE> Class<ArrayList<HashMap<KEY,VALUE>>> getHashMapArrayListClazz(
			Class<KEY> keyClazz, Class<VALUE> valueClazz) {
		return getClazz(new ArrayList<HashMap<KEY,VALUE>>());
	}
	
	/**
	 * 获取类型 {@code Class<ArrayList<LinkedHashMap<String,Object>>>}
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <KEY,VALUE> Class<ArrayList<LinkedHashMap<KEY,VALUE>>> getLinkedHashMapArrayListClazz() {
		return getClazz(new ArrayList<LinkedHashMap<KEY,VALUE>>());
	}
	
	/**
	 * 获取类型 {@code Class<ArrayList<LinkedHashMap<String,Object>>>}
	 * @param keyClazz 不使用
	 * @param valueClazz 不使用
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <KEY,VALUE> Class<ArrayList<LinkedHashMap<KEY,VALUE>>> getLinkedHashMapArrayListClazz(
			Class<KEY> keyClazz, Class<VALUE> valueClazz) {
		return getClazz(new ArrayList<LinkedHashMap<KEY,VALUE>>());
	}
}
