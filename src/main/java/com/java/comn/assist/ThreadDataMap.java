/*
 * Keeps a separate string-keyed map for each thread, held in a ConcurrentHashMap keyed by the
 * Thread object. Accessors find the calling thread's map through getMap, which creates it on first
 * use. Reads, writes and removals call clearInvalidMap, which runs a sweep at most about once a
 * second. The sweep drops entries whose thread is null or no longer alive, so maps of finished
 * threads do not pile up.
 */
package com.java.comn.assist;

import com.java.comn.thread.LastStatePeacekeepMember;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadDataMap {
	/**
	 * Start time in epoch millis of the last sweep; it starts at 0, so the first sweep is never
	 * throttled.
	 */
	private long lastClearMapTime = 0L;
	// 数据存放的源
	private Map<Thread, Map<String, Object>> threadDataMap = new ConcurrentHashMap<Thread, Map<String, Object>>();
	// 清除已失效线程的数据
	private LastStatePeacekeepMember<Long> clearPeacekeepMember = new LastStatePeacekeepMember<Long>() {
		@Override
		protected void doExecute(Long t) {
			// The time is stamped before iterating, so calls made while the sweep runs see a
			// recent timestamp and skip.
			lastClearMapTime = System.currentTimeMillis();
			Iterator<Map.Entry<Thread, Map<String, Object>>> iter = threadDataMap.entrySet().iterator();
			Map.Entry<Thread, Map<String, Object>> entry = null;
			Thread thread = null;
			while (iter.hasNext()) {
				try {
					entry = iter.next();
					if (entry == null) {
						iter.remove();
					}

					thread = entry.getKey();
					// Entries are dropped only when their thread is null or no longer alive.
					if (thread == null || !thread.isAlive()) {
						iter.remove();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	public void clearInvalidMap() {
		// With no per-thread maps there is nothing to sweep, so the time check and task are
		// skipped.
		if (threadDataMap.size() == 0) {
			return;
		}

		// 距上次清理不超过1秒则跳过
		if (System.currentTimeMillis() - lastClearMapTime <= (1000l)) {
			return;
		}

		// For example, a call 1500 ms after the last sweep reaches here, while one 800 ms after it
		// returned above.
		clearPeacekeepMember.execute();
	}

	public Map<String, Object> getMap() {
		Thread thread = Thread.currentThread();
		// Each map is a plain HashMap that is reached only through the calling thread's own entry.
		Map<String, Object> map = threadDataMap.get(thread);
		if (map != null) {
			return map;
		}

		map = new HashMap<String, Object>();
		threadDataMap.put(thread, map);
		return map;
	}

	public <V> V getMapValue(String key, Class<V> clazz) {
		return getMapValue(key, clazz, null);
	}

	public <V> V getMapValue(String key, Class<V> clazz, V defaultValue) {
		if (clazz == null) {
			return defaultValue;
		}

		clearInvalidMap();

		// The default is converted before the key check, so an empty key returns the converted
		// default rather than the raw one.
		defaultValue = ObjUtil.defaultValueConvert(clazz, defaultValue);

		if (SmallTool.isEmpty(key)) {
			return defaultValue;
		}

		return ObjUtil.valueConvert(getMap().get(key), clazz, defaultValue);
	}

	public boolean setMapValue(String key, Object value) {
		if (SmallTool.isEmpty(key)) {
			return false;
		}

		getMap().put(key, value);

		// This sweep runs after the write; a sweep does not drop the caller's own entry, since the
		// calling thread is alive.
		clearInvalidMap();

		return true;
	}

	public Object removeMapValue(String key) {
		if (SmallTool.isEmpty(key)) {
			return null;
		}

		clearInvalidMap();

		return getMap().remove(key);
	}

	public boolean clearMap() {
		// Empties only the calling thread's map; its entry stays registered, while removeMap drops
		// the entry itself.
		getMap().clear();

		return true;
	}

	public Map<String, Object> removeMap() {
		clearInvalidMap();

		Thread thread = Thread.currentThread();
		return threadDataMap.remove(thread);
	}

	public boolean removeAll() {
		// Discards every thread's data, not just the caller's.
		threadDataMap.clear();

		return true;
	}

	public boolean containsKey(String key) {
		if (SmallTool.isEmpty(key)) {
			return false;
		}

		return getMap().containsKey(key);
	}

	public boolean containsValue(Object value) {
		return getMap().containsValue(value);
	}

	public int getThreadDataSize() {
		return threadDataMap.size();
	}

	public int getMapSize() {
		return getMap().size();
	}

	@Override
	public String toString() {
		return threadDataMap.toString();
	}
}
