package com.java.comn.assist;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 固定大小顺序集合 （线程安全）
 */
public class FixedLinkedList<T> {
	
	/** 线性集合 */
	private final LinkedList<T> list = new LinkedList<T>();
	/** 数据锁 */
	private final ReentrantLock _dataLock = new ReentrantLock();
	
	/** 集合容量 */
	private volatile int fixedSize = 100;
	/** 顺序方向, 默认：正序 (false:逆序) */
	private volatile boolean isClimaol = true;
	
	/**
	 * 数据变更事件 （默认空实现）
	 */
	public void dataChange(){}
	
	/**
	 * 构造函数 （默认容量：100）
	 */
	public FixedLinkedList(){
		
	}

	/**
	 * 构造函数 （顺序：正序）
	 * @param fixedSize 集合容量
	 */
	public FixedLinkedList(int fixedSize){
		this.fixedSize = fixedSize;
	}
	
	/**
	 * 构造函数
	 * @param fixedSize 集合容量
	 * @param isClimaol 顺序方向 (false:逆序)
	 */
	public FixedLinkedList(int fixedSize, boolean isClimaol){
		this.fixedSize = fixedSize;
		this.isClimaol = isClimaol;
	}
	
	/**
	 * 添加
	 * @param t 新数据项
	 * @return 是否成功
	 */
	public boolean add(T t){
		if (t == null) { return false; }
		
		_dataLock.lock();
		try {
			
			// Normal order adds at the tail and trims the head; reverse order adds at the head and
			// trims the tail. Either way the newest items are kept.
			if (isClimaol){
				list.addLast(t);
			} else {
				list.addFirst(t);
			}
			compress();			// 每添加一个数据马上压缩集合
		} finally {
			_dataLock.unlock();
		}
		
		dataChange();
		return true;
	}
	
	/**
	 * 在集合前添加
	 * @param t 新数据项
	 * @return 是否成功
	 */
	public boolean addFirst(T t){
		if (t == null) { return false; }
		
		_dataLock.lock();
		try {
			// In normal order trimming starts at the head, so on a full list the item just added
			// is the one dropped. With capacity 2: [a,b] becomes [c,a,b], then [a,b].
			list.addFirst(t);
			compress();			// 每添加一个数据马上压缩集合
		} finally {
			_dataLock.unlock();
		}
		
		dataChange();
		return true;
	}
	
	/**
	 * 在集合末尾添加
	 * @param t 新数据项
	 * @return 是否成功
	 */
	public boolean addLast(T t){
		if (t == null) { return false; }
		
		_dataLock.lock();
		try {
			list.addLast(t);
			compress();			// 每添加一个数据马上压缩集合
		} finally {
			_dataLock.unlock();
		}
		
		dataChange();
		return true;
	}
	
	/**
	 * 添加
	 * @param t 数据项集合
	 * @return 是否成功
	 */
	public boolean addAll(Collection<? extends T> t){
		// Null elements are not filtered here, unlike in add. In reverse order each element goes
		// to the head, so [x,y] ends up as y, x, followed by the old items.
		if (t == null || t.size()==0) { return false; }
		
		_dataLock.lock();
		try {
			Iterator<? extends T> iter = t.iterator();
			while (iter.hasNext()){
				if (isClimaol){
					list.addLast(iter.next());
				} else {
					list.addFirst(iter.next());
				}
			}
			compress();			// 添加完成后压缩集合
		} finally {
			_dataLock.unlock();
		}
		
		dataChange();
		return true;
	}
	
	/**
	 * 移除集合第一项
	 * @return 第一项数据
	 */
	public T removeFirst(){
		T t = null;
		_dataLock.lock();
		try {
			// LinkedList.removeFirst throws NoSuchElementException on an empty list. So t is null
			// only when a null stored by addAll is removed.
			t = list.removeFirst();
		} finally {
			_dataLock.unlock();
		}
		
		if (t != null) {
			dataChange();
		}
		return t;
	}
	
	/**
	 * 移除集合最后一项
	 * @return 最后一项数据
	 */
	public T removeLast(){
		T t = null;
		_dataLock.lock();
		try {
			t = list.removeLast();
		} finally {
			_dataLock.unlock();
		}
		
		if (t != null) {
			dataChange();
		}
		return t;
	}
	
	/**
	 * 删除多余项，压缩集合
	 * @return 是否成功(false:当前数据未满，不需要删除) 
	 */
	public boolean compress(){
		// Returns true once the size reaches fixedSize, even if nothing is removed.
		if (list.size() < fixedSize){ return false; }
		while (list.size() > fixedSize){
			if (isClimaol){
				// Each removal goes through removeFirst or removeLast. They take the reentrant
				// lock again and fire dataChange once per dropped item, in addition to the event
				// from the add.
				removeFirst();
			} else {
				removeLast();
			}
		}
		return true;
	}
	
	/**
	 * 获取 List 封装的实体类
	 * @return List 封装的实体类
	 */
	public LinkedList<T> getLinkedList(){
		// This is the internal list itself, and changes made through it skip the lock, the
		// capacity and dataChange.
		return list;
	}
	
	/**
	 * 清空集合所有项
	 */
	public void clear(){
		boolean isEmpty = list.isEmpty();
		
		_dataLock.lock();
		try {
			list.clear();
		} finally {
			_dataLock.unlock();
		}
		
		if (!isEmpty) {
			dataChange();
		}
	}

	/**
	 * get fixedSize
	 * @return fixedSize
	 */
	public int getFixedSize() {
		return fixedSize;
	}

	/**
	 * set fixedSize
	 * @param fixedSize fixedSize
	 */
	public void setFixedSize(int fixedSize) {
		this.fixedSize = fixedSize;
		if (compress()){
			dataChange();	// 删除了多余集合项，触发数据变更事件
		}
	}

	/**
	 * get isClimaol
	 * @return isClimaol
	 */
	public boolean isClimaol() {
		return isClimaol;
	}

	
	/**
	 * 设置顺序方向
	 * @param isClimaol 顺序方向 (false-逆序)
	 */
	public void setClimaol(boolean isClimaol) {
		// Only later adds and trims use the new direction; items already stored keep their order.
		this.isClimaol = isClimaol;
	}
	
	/**
	 * 获取集合当前使用数量
	 * @return 集合当前使用数量
	 */
	public int getCurrentSize(){
		return list.size();
	}
}
