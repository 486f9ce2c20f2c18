package com.java.comn.assist;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 线程安全 固定容量有序 HashMap
 */
public class FixedLinkedHashMap<K,T> {

	/** 线性HashMap */
	private final LinkedHashMap<K,T> linkedMap = new LinkedHashMap<K,T>();
	/** 数据锁 */
	private final ReentrantLock _dataLock = new ReentrantLock();
	
	/** 容器容量 */
	private int fixedSize = 100;
		
	/**
	 * 数据变更事件 （默认空实现）
	 */
	public void dataChange(){}
		
	/**
	 * 构造函数 （默认容量：100）
	 */
	public FixedLinkedHashMap(){
		
	}
	
	/**
	 * 构造函数
	 * @param fixedSize 容器容量
	 */
	public FixedLinkedHashMap(int fixedSize){
		this.fixedSize = fixedSize;
	}
	
	/**
	 * 添加项
	 * @param k 键
	 * @param t 值
	 * @return 是否成功
	 */
	public boolean put(K k, T t){
		if (k==null || t==null){ return false; }
		
		_dataLock.lock();
		try {
			// Putting an existing key again keeps that key's original position. Eviction therefore
			// goes by first insertion, not by latest update.
			linkedMap.put(k, t);
			compress();
		} finally {
			_dataLock.unlock();
		}
		
		// 数据变更事件
		dataChange();
		return true;
	}
	
	/**
	 * 添加全部数据
	 * @param map 数据集合
	 * @return 是否成功
	 */
	public boolean putAll(Map<K,T> map){
		if (map==null || map.size()==0){ return false; }
		
		_dataLock.lock();
		try {
			K k = null;
			T t = null;
			for (Map.Entry<K,T> entry : map.entrySet()){
				k = entry.getKey();
				t = entry.getValue();
				// Entries with null keys are skipped, but null values are stored here, unlike in
				// put.
				if (k == null){ continue; }
				linkedMap.put(k, t);
			}
			compress();
		} finally {
			_dataLock.unlock();
		}
		
		// 数据变更事件
		dataChange();
		return true;
	}
	
	/**
	 * 压缩集合
	 * @return 是否成功(false:当前数据未满，不需要删除) 
	 */
	public boolean compress(){
		// Returns true once the size reaches fixedSize, even if nothing is removed. setFixedSize
		// then fires dataChange at that size too.
		if (linkedMap.size() < fixedSize){ return false; }	// 未超过限制数据
		
		_dataLock.lock();
		try {
			Iterator<K> iter = linkedMap.keySet().iterator();
			// Drops the oldest entries until the size equals fixedSize, e.g. capacity 3 with 5
			// entries removes the first two. With a capacity of 0 or less, every entry is removed.
			// The lock is reentrant, so calls from put and putAll do not block here.
			while (iter.hasNext() && linkedMap.size() > fixedSize){
				iter.next();
				iter.remove();
			}
		} finally {
			_dataLock.unlock();
		}
		return true;
	}
	
	/**
	 * 查看集合中是否包含指定键
	 * @param key 键
	 * @return
	 */
	public boolean containsKey(Object key){
		return linkedMap.containsKey(key);
	}
	
	/**
	 * 查看集合中是否包含指定值
	 * @param value 值
	 * @return
	 */
	public boolean containsValue(Object value){
		return linkedMap.containsValue(value);
	}
	
	/**
	 * 查看集合是否为空
	 * @return
	 */
	public boolean isEmpty(){
		return linkedMap.isEmpty();
	}
	
	/**
	 * 获取集合项键值对下标
	 * @return 集合项键值对下标
	 * @see FixedLinkedHashMap#linkedMap
	 */
	public Set<Map.Entry<K,T>> entrySet(){
		return linkedMap.entrySet();
	}
	
	/**
	 * 获取元素值
	 * @see FixedLinkedHashMap#linkedMap
	 * @return 元素值
	 */
	public Collection<T> getValues(){
		return linkedMap.values();
	}

	/**
	 * 获取 Map 封装的实体类
	 * @return Map 封装的实体类
	 * @see FixedLinkedHashMap#linkedMap
	 */
	public Map<K,T> getMap(){
		// This is the internal map itself, and changes made through it skip the lock, the capacity
		// and dataChange.
		return linkedMap;
	}

	/**
	 * 根据键获取值
	 * @param k 键
	 * @return 值
	 */
	public T get(K k){
		if (k==null) {return null;}
		_dataLock.lock();
		try {
			return linkedMap.get(k);
		} finally {
			_dataLock.unlock();
		}
	}
	
	/**
	 * 删除项
	 * @param k 键
	 * @return 是否成功
	 */
	public boolean remove(K k){
		if (k==null){ return false; }
		
		boolean isRemoved = false;
		_dataLock.lock();
		try {
			isRemoved = linkedMap.containsKey(k);
			linkedMap.remove(k);
		} finally {
			_dataLock.unlock();
		}
		
		if (isRemoved){
			// 数据变更事件
			dataChange();
		}
		
		return isRemoved;
	}

	/**
	 * 清空集合所有项
	 */
	public void clear(){
		// Emptiness is read before locking, and the event fires only if there was something to
		// clear.
		boolean isEmpty = linkedMap.isEmpty();
		
		_dataLock.lock();
		try {
			linkedMap.clear();
		} finally {
			_dataLock.unlock();
		}
		
		if (!isEmpty) {
			// 数据变更事件
			dataChange();
		}
	}
	
	/**
	 * 获取容器容量
	 * @return 容器容量
	 */
	public int getFixedSize() {
		return fixedSize;
	}
	
	/**
	 * 设置容器容量
	 * @param fixedSize 容器容量
	 */
	public void setFixedSize(int fixedSize) {
		// Shrinking the capacity evicts the oldest entries at once.
		this.fixedSize = fixedSize;
		if (compress()){
			// 数据变更事件
			dataChange();
		}
	}
	
	/**
	 * 获取容器当前使用数量
	 * @return 容器当前使用数量
	 */
	public int getCurrentSize(){
		return linkedMap.size();
	}
	
	/**
	 * override
	 * @see Object#toString()
	 */
	@Override
	public String toString(){
		return linkedMap.toString();
	}
}
