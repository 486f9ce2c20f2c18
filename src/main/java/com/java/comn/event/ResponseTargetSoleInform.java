/*
 * Holds one response callback per key inside a separate map for each target, so the same key can
 * carry independent callbacks for different targets. record creates a target's map on first use.
 * response delivers a result to the callback at target and key and drops it once it returns true.
 * The remove methods drop a single key or a whole target, and all access to both levels goes
 * through one lock.
 */
package com.java.comn.event;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 回调对象的单通知器
 * 
 * <br>为每一个回调对象提供一个对应的通知器
 * 
 * @param <T>
 *            通知对象主体类型
 */
public class ResponseTargetSoleInform<T, K, V extends ResponseInform<M1, M2>, M1, M2> {
	/**
	 * Inner maps are not removed when they empty, only by remove(target) or clearAll, so
	 * isExist(target) stays true after a target's last key is answered or removed.
	 */
	private final Map<T, Map<K, V>> _cacheMap = new HashMap<T, Map<K, V>>();
	private final ReentrantLock _cacheMapLock = new ReentrantLock();
	
	/**
	 * 记录通知对象,提供主体、主键与通知对象,任一为空会返回false
	 * 
	 * @param target
	 * @param k
	 * @param v
	 *            通知对象
	 * @return
	 */
	public boolean record(T target, K k, V v) {
		if (target==null||k==null||v==null) {
			return false;
		}
		
		_cacheMapLock.lock();
		try {
			Map<K, V> target_map = _cacheMap.get(target);
			if (target_map==null) {
				target_map = new HashMap<K, V>();
				_cacheMap.put(target, target_map);
			}
			
			// Removing first leaves the same result as put alone: the new callback replaces any
			// earlier one for this key.
			target_map.remove(k);
			target_map.put(k, v);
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
	public V response(T target, K k, boolean isSucess, M1 sucessMsg, M2 failMsg) {
		if (target==null||k==null) {
			return null;
		}
		
		_cacheMapLock.lock();
		V v = null;
		try {
			Map<K, V> target_map = _cacheMap.get(target);
			if (target_map==null) {
				return null;
			}
			
			v = target_map.get(k);
			if (v==null) {
				return null;
			}
			
			// A false return keeps the callback for the next result, and the callback is returned
			// either way.
			if (v.response(isSucess, sucessMsg, failMsg)) {
				target_map.remove(k);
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
	 * @param target
	 * @param k
	 * @return
	 */
	public boolean remove(T target, K k) {
		if (target==null||k==null) {
			return false;
		}
		
		_cacheMapLock.lock();
		try {
			Map<K, V> target_map = _cacheMap.get(target);
			if (target_map==null) {
				return false;
			}
			
			// True only when a callback was actually stored under the key.
			return target_map.remove(k)!=null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			_cacheMapLock.unlock();
		}
	}

	/**
	 * 移除主体的所有通知对象
	 * 
	 * @param target
	 * @return
	 */
	public boolean remove(T target) {
		if (target==null) {
			return false;
		}
		
		_cacheMapLock.lock();
		try {
			return _cacheMap.remove(target)!=null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			_cacheMapLock.unlock();
		}
	}
	
	/**
	 * 主体的通知对象是否存在
	 * 
	 * @param target
	 * @return
	 */
	public boolean isExist(T target) {
		if (target==null) {
			return false;
		}
		
		_cacheMapLock.lock();
		try {
			return _cacheMap.containsKey(target);
		} finally {
			_cacheMapLock.unlock();
		}
	}
	
	/**
	 * 通知对象是否存在
	 * 
	 * @param target
	 * @param k
	 * @return
	 */
	public boolean isExist(T target, K k) {
		if (target==null||k==null) {
			return false;
		}
		
		// Reads both maps under the lock.
		_cacheMapLock.lock();
		try {
			Map<K, V> target_map = _cacheMap.get(target);
			if (target_map==null) {
				return false;
			}
			
			return target_map.containsKey(k);
		} finally {
			_cacheMapLock.unlock();
		}
	}
	
	@Override
	public String toString() {
		return _cacheMap.toString();
	}
}
