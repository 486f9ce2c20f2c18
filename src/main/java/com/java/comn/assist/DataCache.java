/*
 * Keeps query results per key in an insertion-ordered map of CacheItem entries. It loads through
 * the subclass's query when a key has no value, and refreshes when an entry expires or a refresh
 * is forced. Refreshes run inline, or through loadDataDispose when isSyncLoad is false; each
 * entry's ValueLoadState stops a key from being queued twice. Stores made through addToCache fire
 * the first-cache and change hooks. Map reads and structural changes take cacheMapLock, while each
 * entry guards its own fields with updateLock.
 */
package com.java.comn.assist;

import com.java.comn.thread.UpdateStateParallelDispose;
import com.java.comn.util.SmallTool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 查询数据类缓存的基类<br />
 * 提供查询数据的缓存+数据即时更新的功能
 * @param <ID> 主键ID
 * @param <Value> 缓存值类型
 */
public abstract class DataCache<ID, Value> {

	/**
	 * 加载数据状态 <br />
	 * None 不需要加载 <br />
	 * Wait 等待加载 <br />
	 * LoadIng 正在加载
	 */
	private enum ValueLoadState {
		/**
		 * Wait is set when a key is handed to loadDataDispose, LoadIng while doExecute queries it,
		 * and None once a value is stored or the attempt ends.
		 */
		None, Wait, LoadIng
	}

	/**
	 * 缓存的数据<br />
	 * 支持排序
	 */
	private volatile Map<ID, CacheItem<ID, Value>> cacheMap = new LinkedHashMap<ID, CacheItem<ID, Value>>();

	/**
	 * cacheMap的修改锁
	 * @see {@link #sort(Comparator)} {@link #clear()} {@link #remove(Object)} {@link #createOrUpdateCacheItem(Object, Object, Integer)}
	 */
	private volatile ReentrantLock cacheMapLock = new ReentrantLock();

	/**
	 * 缓存有效时间, 默认空表示不过期, 单位毫秒
	 */
	private Integer expireTime;

	/**
	 * 是否已首次缓存过数据
	 */
	private boolean isActiveFirstCache;

	/**
	 * true,则允许ID为空,默认true
	 */
	private boolean isAllowNullID = true;

	/**
	 * 是否同步加载数据<br />
	 * true,同步；false,异步
	 */
	private final boolean isSyncLoad;

	/**
	 * 查询数据
	 * @param id 主键ID
	 * @return 如果返回null,表示没有值或者异常
	 */
	public abstract Value query(ID id);

	/**
	 * 第一次刷新缓存之前调用
	 */
	public void onFirstCacheBefore(ID id, Value newValue) {
	}

	/**
	 * 第一次刷新缓存之后调用
	 */
	public void onFirstCacheAfter(ID id, Value newValue) {
	}

	/**
	 * 刷新缓存之后
	 */
	public void onDataChange(ID id, Value newValue) {
	}

	/**
	 * Defaults are no expiry and asynchronous refresh, and every constructor ends in the (Integer,
	 * boolean) one.
	 */
	public DataCache() {
		this((Integer) null);
	}

	public DataCache(boolean isSyncLoad) {
		this((Integer) null, isSyncLoad);
	}

	public DataCache(Integer expireTime) {
		this(expireTime, false);
	}

	public DataCache(Long expireTime) {
		this(expireTime, false);
	}

	public DataCache(Long expireTime, boolean isSyncLoad) {
		// Values outside the int range are capped at Integer.MAX_VALUE or Integer.MIN_VALUE.
		this((expireTime != null ? Integer.valueOf((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, expireTime.longValue()))) : null), isSyncLoad);
	}

	public DataCache(Integer expireTime, boolean isSyncLoad) {
		super();
		this.isSyncLoad = isSyncLoad;
		setExpireTime(expireTime);
	}

	/**
	 * 更新Cache的调度
	 */
	private UpdateStateParallelDispose<ID> loadDataDispose = new UpdateStateParallelDispose<ID>() {

		// Only a key still marked Wait is queried, so a request whose state was reset in between,
		// for example by addToCache, is dropped. The finally block returns the entry to None even
		// when query throws, so the key can be queued again.
		@Override
		protected void doExecute(ID k, long updateCount) {
			// Recreates the entry if the key was removed or cleared after it was queued.
			CacheItem<ID, Value> cacheItem = DataCache.this.getOrCreateCacheItem(k);
			try {
				if (ValueLoadState.Wait == cacheItem.getValueLoadState()) {
					cacheItem.updateValueLoadState(ValueLoadState.LoadIng);
					DataCache.this.loadValue(k);
				}
			} finally {
				cacheItem.updateValueLoadState(ValueLoadState.None);
			}
		}
	};

	/**
	 * 获取缓存数据
	 * @return 如果返回null,表示没有值或者异常, 当缓存不存在时通过query加载数据
	 */
	public Value get(ID id) {
		return get(id, false);
	}

	/**
	 * 获取缓存数据
	 * @param isForceUpdate true,则强制更新
	 * @return 如果返回null,表示没有值或者异常
	 */
	public Value get(ID id, boolean isForceUpdate) {
		return get(id, isForceUpdate, getExpireTime());
	}

	public Value get(ID id, Integer overTime) {
		return get(id, false, overTime);
	}

	/**
	 * 获取缓存数据
	 * @param isForceUpdate true,则强制更新
	 * @return 如果返回null,表示没有值或者异常
	 */
	public Value get(ID id, boolean isForceUpdate, Integer overTime) {
		// With null IDs disallowed, a null key returns null without touching the map.
		if (!isAllowNullID() && id == null) {
			return null;
		}
		CacheItem<ID, Value> cacheItem = getOrCreateCacheItem(id);
		Value cache = (cacheItem == null ? null : cacheItem.value);
		// A null value counts as missing, so a key whose query returns null is queried again on
		// every call, even in asynchronous mode.
		boolean isNeedLoadValue = (cacheItem == null || cache == null);
		if (isNeedLoadValue) {
			return loadValue(id, overTime);
		}
		// A forced refresh in asynchronous mode returns the current value at once and queues at
		// most one reload per key.
		if (isForceUpdate) {
			if (isSyncLoad()) {
				return loadValue(id, overTime);
			}
			ValueLoadState valueLoadState = cacheItem.getValueLoadState();
			if (valueLoadState == null || ValueLoadState.None == valueLoadState) {
				cacheItem.updateValueLoadState(ValueLoadState.Wait);
				loadDataDispose.update(id);// 异步加载
			}
			return cache;
		}
		// 判断数据是否过期
		if (!isOutOfDate(id)) {// 缓存数据没有过期
			return cache;
		}
		if (isSyncLoad()) {
			return loadValue(id, overTime);
		}
		// The stale value is returned while the reload is pending.
		ValueLoadState valueLoadState = cacheItem.getValueLoadState();
		if (valueLoadState == null || ValueLoadState.None == valueLoadState) {
			cacheItem.updateValueLoadState(ValueLoadState.Wait);
			loadDataDispose.update(id);// 异步加载
		}
		return cache;
	}

	/**
	 * 同步加载数据
	 */
	public Value loadValue(ID id) {
		return loadValue(id, expireTime);
	}

	/**
	 * 加载数据
	 */
	public Value loadValue(ID id, Integer overTime) {
		// Query runs for any id. addToCache then refuses a null id when null IDs are disallowed,
		// so that result is returned but not stored.
		Value value = query(id);
		addToCache(id, value, overTime);
		return value;
	}

	/**
	 * 直接同步加载数据, 并且更新缓存
	 * @return 返回最新的值
	 */
	public Value update(ID id) {
		if (!isAllowNullID() && id == null) {
			return null;
		}
		Value value = query(id);
		addToCache(id, value, expireTime);
		return value;
	}

	/**
	 * 通知更新, 不等待查询结果
	 * @return 返回true表示已发起异步更新；false表示已有加载在等待或进行中
	 */
	public boolean informUpdate(ID id) {
		if (!isAllowNullID() && id == null) {
			return false;
		}
		// Creating the entry first gives the load state a place to live even for an unseen key.
		// The entry starts with a null value, so a later get still queries synchronously.
		CacheItem<ID, Value> cacheItem = getOrCreateCacheItem(id);
		ValueLoadState valueLoadState = cacheItem.getValueLoadState();
		// Returns false while the key is already Wait or LoadIng, so repeated notices collapse
		// into one reload.
		if (valueLoadState == null || ValueLoadState.None == valueLoadState) {
			cacheItem.updateValueLoadState(ValueLoadState.Wait);
			loadDataDispose.update(id);// 异步加载
			return true;
		}
		return false;
	}

	/**
	 * 获取缓存数据主键ID列表
	 */
	public List<ID> getKeyList() {
		cacheMapLock.lock();
		try {
			// Copies the keys under the lock so callers can iterate without holding it.
			return new ArrayList<ID>(cacheMap.keySet());
		} finally {
			cacheMapLock.unlock();
		}
	}

	/**
	 * 直接在缓存获取数据
	 * @return 如果返回null,表示没有值或者异常
	 */
	public Value getByCache(ID id) {
		CacheItem<ID, Value> cacheItem = getCacheItem(id);
		if (cacheItem == null) {
			return null;
		}
		return cacheItem.value;
	}

	/**
	 * 更新指定ID的数据到缓存
	 * @return 返回操作是否成功
	 */
	public boolean addToCache(ID id, Value value) {
		return addToCache(id, value, getExpireTime());
	}

	/**
	 * 更新指定ID的数据到缓存
	 * @return 返回操作是否成功
	 */
	public boolean addToCache(ID id, Value value, Integer overTime) {
		if (!isAllowNullID() && id == null) {
			return false;
		}
		// The first-cache hooks run while the flag is false. The flag is set only after
		// onFirstCacheAfter returns, so a hook that throws leaves it false.
		if (!isActiveFirstCache()) {// 首次缓存前的回调
			onFirstCacheBefore(id, value);
		}
		CacheItem<ID, Value> cacheItem = createOrUpdateCacheItem(id, value, overTime);
		// Resetting to None here overrides a queued Wait, so doExecute for that key skips its
		// query.
		cacheItem.updateValueLoadState(ValueLoadState.None);
		onDataChange(id, value);
		if (!isActiveFirstCache()) {// 首次缓存后的回调
			onFirstCacheAfter(id, value);
			isActiveFirstCache = true;
		}
		return true;
	}

	/**
	 * 判断数据是否过期<br />
	 * 查看expireTime,如果为空默认不过期; 小于等于0表示永远过期
	 */
	public boolean isOutOfDate(ID id) {
		// A key with no entry counts as out of date.
		CacheItem<ID, Value> cacheItem = getCacheItem(id);
		if (cacheItem == null || cacheItem.isOutOfDate()) {
			return true;
		}
		return false;
	}

	public boolean isActiveFirstCache() {
		return isActiveFirstCache;
	}

	/**
	 * 返回缓存有效时间, 默认空表示不过期, 单位毫秒
	 */
	public Integer getExpireTime() {
		return expireTime;
	}

	/**
	 * 设置缓存有效时间, 默认空表示不过期, 单位毫秒
	 */
	public void setExpireTime(Integer expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * 通过自定义的比较器对所有的缓存数据进行排序
	 * @param comparator
	 * @return 操作结果
	 */
	public boolean sort(Comparator<Map.Entry<ID, Value>> comparator) {
		if (comparator == null) {
			return false;
		}
		cacheMapLock.lock();
		try {
		// This snapshot of entries keyed by ID lets the sorted keys be mapped back to their
		// CacheItem objects. The items themselves are reused, keeping their timestamps and load
		// state.
		Map<ID, CacheItem<ID, Value>> tempCacheMap = new HashMap<ID, CacheItem<ID, Value>>(cacheMap);
		Map<ID, Value> tempMap = new LinkedHashMap<ID, Value>();
		// 1.初始化临时数据
		for (Map.Entry<ID, CacheItem<ID, Value>> entry : tempCacheMap.entrySet()) {
			tempMap.put(entry.getKey(), entry.getValue().value);
		}
		// 2.执行缓存数据排序
		Map<ID, Value> laterMap = SmallTool.sort(tempMap, comparator);
		// A null result from SmallTool.sort returns false without touching the cache.
		if (laterMap == null) {
			return false;
		}
		// 3.按排序结果组装缓存临时数据
		Map<ID, CacheItem<ID, Value>> tempLaterCacheMap = new LinkedHashMap<ID, CacheItem<ID, Value>>();
		for (Map.Entry<ID, Value> entry : laterMap.entrySet()) {
			tempLaterCacheMap.put(entry.getKey(), tempCacheMap.get(entry.getKey()));
		}
		// 4.加锁替换缓存数据
		cacheMapLock.lock();
		try {
			cacheMap.clear();
			cacheMap.putAll(tempLaterCacheMap);
		} finally {
			cacheMapLock.unlock();
		}
		return true;
		} finally {
			cacheMapLock.unlock();
		}
	}

	/**
	 * 返回缓存数据的总数
	 */
	public int size() {
		// Reads the size without taking cacheMapLock.
		return cacheMap.size();
	}

	/**
	 * 清空所有缓存
	 */
	public void clear() {
		cacheMapLock.lock();
		try {
			cacheMap.clear();
		} finally {
			cacheMapLock.unlock();
		}
	}

	/**
	 * 移除缓存
	 */
	public boolean remove(ID id) {
		cacheMapLock.lock();
		try {
			cacheMap.remove(id);
		} finally {
			cacheMapLock.unlock();
		}
		return true;
	}

	/**
	 * 是否同步加载数据 <br />
	 * true,同步；false,异步
	 */
	public boolean isSyncLoad() {
		return isSyncLoad;
	}

	/**
	 * 是否允许ID为空,默认true
	 */
	public boolean isAllowNullID() {
		return isAllowNullID;
	}

	/**
	 * 设置是否允许ID为空,默认true
	 */
	public void setAllowNullID(boolean isAllowNullID) {
		this.isAllowNullID = isAllowNullID;
	}

	/*----------------------------------------------------------------+
	| 私有方法
	+----------------------------------------------------------------*/
	/**
	 * 获取缓存实例
	 */
	private CacheItem<ID, Value> getCacheItem(ID id) {
		cacheMapLock.lock();
		try {
			return cacheMap.get(id);
		} finally {
			cacheMapLock.unlock();
		}
	}

	/**
	 * 获取缓存实例,如果没有则初始化
	 */
	private CacheItem<ID, Value> getOrCreateCacheItem(ID id) {
		CacheItem<ID, Value> cacheItem = getCacheItem(id);
		if (cacheItem != null) {
			return cacheItem;
		}
		// A missing key gets a placeholder entry with a null value, the current time and the
		// cache-wide expireTime.
		return createOrUpdateCacheItem(id, null, expireTime);
	}

	/**
	 * 更新缓存实例,如果没有则初始化
	 */
	private CacheItem<ID, Value> createOrUpdateCacheItem(ID id, Value value, Integer overTime) {
		// Check, lock, then check again, so two threads creating the same key end up sharing one
		// entry. An existing entry is updated outside cacheMapLock, under its own updateLock.
		CacheItem<ID, Value> cacheItem = getCacheItem(id);
		if (cacheItem == null) {// 不存在
			cacheMapLock.lock();
			try {
				cacheItem = getCacheItem(id);
				if (cacheItem == null) {
					// updateTime is stamped now, so expiry counts from this store.
					cacheItem = CacheItem.build(value, System.currentTimeMillis(), overTime);
					cacheMap.put(id, cacheItem);
				}
			} finally {
				cacheMapLock.unlock();
			}
		} else {// 存在
			cacheItem = cacheItem.update(value, System.currentTimeMillis(), overTime);
		}
		return cacheItem;
	}

	/*----------------------------------------------------------------+
	| 内部类
	+----------------------------------------------------------------*/
	/**
	 * 缓存实体的基本信息项
	 * @param <ID> 主键ID
	 * @param <Value> 缓存值类型
	 */
	private static class CacheItem<ID, Value> {

		/*--------------------+
		| 字段属性
		+--------------------*/
		/** 缓存刷新的多线程锁 */
		private ReentrantLock updateLock = new ReentrantLock();

		/** 加载状态, None表示不需要加载 */
		private volatile ValueLoadState valueLoadState = ValueLoadState.None;

		/** 值 */
		private volatile Value value;

		/** 最近一次更新时间 */
		private volatile Long updateTime;

		/** 过期时间, 单位毫秒. null:表示不过期,永远有效; 小于等于0表示永远无效 */
		private volatile Integer expireTime;

		/*--------------------+
		| 构造方法
		+--------------------*/
		private CacheItem() {
			super();
		}

		/*--------------------+
		| 业务方法
		+--------------------*/
		/**
		 * 初始化
		 */
		private static <ID, Value> CacheItem<ID, Value> build(Value value, Long updateTime, Integer expireTime) {
			return new CacheItem<ID, Value>().update(value, updateTime, expireTime);
		}

		/**
		 * 更新
		 */
		private CacheItem<ID, Value> update(Value value, Long updateTime, Integer expireTime) {
			updateLock.lock();
			try {
				this.value = value;
				this.updateTime = updateTime;
				this.expireTime = expireTime;
			} finally {
				updateLock.unlock();
			}
			return this;
		}

		/**
		 * 判断数据是否过期<br />
		 * 如果expireTime 为空默认不过期; 小于等于0表示永远无效
		 */
		private boolean isOutOfDate() {
			// Example: with expireTime 5000 and an update at 1000, a check at 6000 sees a gap of
			// 5000, which is not greater, so the entry is still valid; at 6001 it is out of date.
			// A null expireTime never expires, and zero or negative always does.
			Long updateTime = getUpdateTime();
			if (updateTime == null) {
				return true;
			}
			Integer expireTime = getExpireTime();
			if (expireTime == null) {
				return false;
			} else if (expireTime.intValue() <= 0) {
				return true;
			}
			// 判断时间是否过期,当前时间-最后更新时间>过期时间
			if ((System.currentTimeMillis() - updateTime.longValue()) > expireTime.intValue()) {// 数据过期
				return true;
			}
			return false;
		}

		/*--------------------+
		| get/set
		+--------------------*/
		private ValueLoadState getValueLoadState() {
			return valueLoadState;
		}

		private ValueLoadState updateValueLoadState(ValueLoadState updateValueState) {
			// A null request leaves the state unchanged and just reports the current one.
			if (updateValueState == null) {
				return this.valueLoadState;
			}
			updateLock.lock();
			try {
				this.valueLoadState = updateValueState;
			} finally {
				updateLock.unlock();
			}
			return this.valueLoadState;
		}

		private Long getUpdateTime() {
			return updateTime;
		}

		private Integer getExpireTime() {
			return expireTime;
		}

	}
}
