/*
 * Keeps at most one response callback per key and delivers results to it under a single lock. The
 * callback is dropped once its response method returns true and stays for further results
 * otherwise.
 */
package com.java.comn.event;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 回调单通知器
 * 
 * 每条记录只记录一个通知对象
 * 
 * @param <K>
 *            通知对象主键类型
 */
public class ResponseSoleInform<K, V extends ResponseInform<M1, M2>, M1, M2> {
	private final Map<K, V> _cacheMap= new HashMap<K, V>();
	private final ReentrantLock _cacheMapLock = new ReentrantLock();
	
	/**
	 * 记录通知对象,提供主键与通知对象,主键或通知对象为空会返回false
	 * 
	 * @param k
	 *            主键
	 * @param v
	 *            通知对象
	 * @return
	 */
	public boolean record(K k, V v) {
		if (k==null||v==null) {
			return false;
		}
		
		_cacheMapLock.lock();
		try {
			// A second record for the same key replaces the earlier callback without notifying it.
			_cacheMap.put(k, v);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			_cacheMapLock.unlock();
		}
		
		return true;
	}

	/**
	 * 回复通知对象结果
	 * 
	 * @param isSucess
	 * @param sucessMsg
	 * @param failMsg
	 */
	public V response(K k, boolean isSucess, M1 sucessMsg, M2 failMsg) {
		if (k==null) {
			return null;
		}
		
		_cacheMapLock.lock();
		V v = null;
		try {
			v = _cacheMap.get(k);
			if (v==null) {
				return null;
			}
			
			// The callback is returned whether or not it was removed; if it throws, the exception
			// is printed and the entry stays.
			if (v.response(isSucess, sucessMsg, failMsg)) {
				_cacheMap.remove(k);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			_cacheMapLock.unlock();
		}
		
		return v;
	}

	
	/**
	 * 移除所有通知对象
	 */
	public void clearAll() {
		_cacheMapLock.lock();
		try {
			_cacheMap.clear();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			_cacheMapLock.unlock();
		}
	}

	/**
	 * 移除通知对象
	 * 
	 * @param k
	 * @return
	 */
	public boolean remove(K k) {
		if (k==null) {
			return false;
		}
		
		_cacheMapLock.lock();
		try {
			// Returns true even when no callback was recorded for the key; only a thrown exception
			// yields false.
			_cacheMap.remove(k);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			_cacheMapLock.unlock();
		}
		
		return true;
	}
	
	/**
	 * 通知对象是否存在
	 * 
	 * @param k
	 * @return
	 */
	public boolean isExist(K k) {
		if (k==null) {
			return false;
		}
		
		// Read under the lock.
		_cacheMapLock.lock();
		try {
			return _cacheMap.containsKey(k);
		} finally {
			_cacheMapLock.unlock();
		}
	}
	
	@Override
	public String toString() {
		return _cacheMap.toString();
	}
}
