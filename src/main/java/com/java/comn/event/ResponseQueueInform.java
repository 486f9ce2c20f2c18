/*
 * Queues response callbacks per key in arrival order and hands each incoming result to the oldest
 * callback of that key. A callback leaves its queue only when its response method returns true;
 * otherwise it stays at the head and also receives the next result. One lock guards the map and
 * every list.
 */
package com.java.comn.event;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 回调队列通知器
 * 
 * @param <K>
 *            通知对象主键类型
 */
public class ResponseQueueInform<K, V extends ResponseInform<M1, M2>, M1, M2> {
	private final Map<K, LinkedList<V>> _cacheMap= new HashMap<K, LinkedList<V>>();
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
			LinkedList<V> list = _cacheMap.get(k);
			if (list==null) {
				// Lists are created on the first record for a key and stay in the map even after
				// they empty.
				list = new LinkedList<V>();
				_cacheMap.put(k, list);
			}
			
			list.addLast(v);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			_cacheMapLock.unlock();
		}
		
		return true;
	}

	/**
	 * 回复通知对象结果,数据有可能为空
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
			LinkedList<V> list = _cacheMap.get(k);
			if (list==null||list.size()==0) {
				return null;
			}
			
			v = list.getFirst();
			if (v==null) {
				return null;
			}
			
			// Example: record(k, a) then record(k, b); if a.response returns false, a stays first,
			// b keeps waiting, and a is returned. An exception from the callback is printed, and a
			// is still returned without being removed.
			if (v.response(isSucess, sucessMsg, failMsg)) {
				list.removeFirst();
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
	 * 移除队列通知对象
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
			LinkedList<V> list = _cacheMap.get(k);
			if (list==null||list.size()==0) {
				return false;
			}
			
			// Clears the queue but keeps the key's empty list in the map.
			list.clear();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			_cacheMapLock.unlock();
		}
		
		return true;
	}
	
	/**
	 * 移除指定的通知对象
	 * 
	 * @param k
	 * @param v
	 * @return
	 */
	public boolean remove(K k, V v) {
		if (k==null||v==null) {
			return false;
		}
		
		_cacheMapLock.lock();
		try {
			LinkedList<V> list = _cacheMap.get(k);
			if (list==null||list.size()==0) {
				return false;
			}
			
			// indexOf matches by equals, so only the first equal callback is removed.
			int index = list.indexOf(v);
			if (index<0) {
				return false;
			}
			
			list.remove(index);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			_cacheMapLock.unlock();
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return _cacheMap.toString();
	}
}
