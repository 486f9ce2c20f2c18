/*
 * Groups incoming T values by a classify string and gives each classify its own PeacekeepMember,
 * whose doExecute callback passes each batch to the abstract doExecute with that classify. execute
 * finds or creates the BatchExecuteItem under batchExecuteMapLock, stamps its active time and
 * hands the collection to its member. Completed runs trigger a sweep that drops items idle past
 * the clear interval. The same lock also guards pushing new min and max counts to existing items.
 */
package com.java.comn.thread;

import com.java.comn.util.SmallTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 基于一个泛型：T的批量执行
 * 支持最大数量调用
 * 支持最小数量调用
 * 支持批量存活时间为1分钟
 * 
 */

public abstract class ClassifyBatchExecute<T> {

	/**
	 * 批次集合的Map
	 */
	private final Map<String,BatchExecuteItem> batchExecuteMap = new ConcurrentHashMap<String,BatchExecuteItem>();
	
	/**
	 * 批次集合的Map互斥锁
	 */
	private ReentrantLock batchExecuteMapLock = new ReentrantLock();
	
	/**
	 * 一次最小执行数量
	 */
	private Integer onceMinExecuteCount;
	
	/**
	 * 一次最大执行数量
	 */
	private Integer onceMaxExecuteCount;
	
	/**
	 * 清除内部批次的时间间隔
	 * <p>最大为60秒
	 * <p>默认1分钟
	 */
	private int batchExecuteClearTimeMs;
	
	public ClassifyBatchExecute(Integer onceMaxExecuteCount){
		this(null, onceMaxExecuteCount);
	}
	
	public ClassifyBatchExecute(Integer onceMinExecuteCount, Integer onceMaxExecuteCount){
		// Asks for a 5-minute (300000 ms) clear interval, but the setter caps it, so the effective
		// value is 60000 ms.
		this(onceMinExecuteCount, onceMaxExecuteCount, 1000 * 60 * 5);
	}
	
	/**
	 * Field initializers, including the sweep executor, have run before this body, so the
	 * clear-interval setter can reconfigure it.
	 */
	public ClassifyBatchExecute(Integer onceMinExecuteCount, Integer onceMaxExecuteCount, int batchExecuteClearTimeMs){
		setOnceMinExecuteCount(onceMinExecuteCount);
		setOnceMaxExecuteCount(onceMaxExecuteCount);
		setBatchExecuteClearTimeMs(batchExecuteClearTimeMs);
	}

	/**
	 * Its initial heap time is replaced during construction by setBatchExecuteClearTimeMs.
	 */
	private TimeHeapExecutor clearTimeHeapExecutor = new TimeHeapExecutor(1000 * 60 * 5L) {
		@Override
		protected void doExecute() {
			batchExecuteMapLock.lock();
			try {
				Iterator<BatchExecuteItem> iter = batchExecuteMap.values().iterator();
				while (iter.hasNext()) {
					BatchExecuteItem batchExecuteItem = iter.next();
					if(batchExecuteItem == null){
						iter.remove();
					}else{
						// An item is dropped once idle strictly longer than the interval: with
						// 60000 ms, one last touched 61000 ms ago goes, while one touched 60000 ms
						// ago stays.
						if(System.currentTimeMillis() - batchExecuteItem.getActiveTimeMs() > getBatchExecuteClearTimeMs()){
							iter.remove();
						}
					}
				}
			} finally {
				batchExecuteMapLock.unlock();
			}
		}
	};
	
	/**
	 * 执行方法
	 * @param classify 分类游标：同一分类
	 * @param argsArray 入参数组
	 * @return 是否调用该分类下的批量执行器
	 */
	@SafeVarargs
	public final boolean execute(String classify, T... argsArray){
		if(argsArray == null || argsArray.length == 0){
			return false;
		}
		return execute(classify, Arrays.asList(argsArray));
	}
	
	/**
	 * 这是执行方法，重载之{@link #execute(T...)} 
	 * @param classify 分类游标：同一分类
	 * @param list 入参集合
	 * @return 是否调用该分类下的批量执行器
	 */
	public final boolean execute(String classify, Collection<T> list){
		// A missing classify or an empty collection returns false and leaves the map untouched.
		if(SmallTool.isEmpty(classify) || list == null || list.size() == 0){
			return false;
		}
		BatchExecuteItem batchExecuteItem;
		// The lookup happens under the lock, so two threads with the same new classify share
		// one item and the sweep cannot remove it between lookup and refresh.
		batchExecuteMapLock.lock();
		try {
			batchExecuteItem = batchExecuteMap.get(classify);
			if(batchExecuteItem == null){
				batchExecuteItem = new BatchExecuteItem(classify, getOnceMinExecuteCount(), getOnceMaxExecuteCount());
				batchExecuteMap.put(classify, batchExecuteItem);
			}
			batchExecuteItem.activeTimeMs = System.currentTimeMillis();
		} finally {
			batchExecuteMapLock.unlock();
		}
		// Runs outside the lock so handing off data does not block other classifies; true means
		// the data was handed over, not that doExecute ran.
		batchExecuteItem.peacekeepMember.execute(list);
		return true;
	}

	
	/**
	 * 执行方法
	 * @param classify 分类游标：同一分类
	 * @param args 执行参数
	 */
	protected abstract void doExecute(String classify, List<T> args);
	
	public Integer getOnceMinExecuteCount() {
		return onceMinExecuteCount;
	}

	public Integer getOnceMaxExecuteCount() {
		return onceMaxExecuteCount;
	}

	public int getBatchExecuteClearTimeMs() {
		return batchExecuteClearTimeMs;
	}

	/**
	 * 设置一次最小执行数量方法
	 * 该设置对于已分类所对应的队列立即生效
	 * @param onceMinExecuteCount 为空时不应用判断
	 */
	public void setOnceMinExecuteCount(Integer onceMinExecuteCount) {
		// The field is written first so items created afterwards copy the new value, then every
		// existing item is updated under the lock.
		this.onceMinExecuteCount = onceMinExecuteCount;
		
		batchExecuteMapLock.lock();
		try {
			for(BatchExecuteItem batchExecuteItem : batchExecuteMap.values()){
				batchExecuteItem.peacekeepMember.setOnceMinExecuteCount(onceMinExecuteCount);
			}
		} finally {
			batchExecuteMapLock.unlock();
		}
	}

	/**
	 * 设置一次最大执行数量方法
	 * 该设置对于已分类所对应的队列立即生效
	 * @param onceMaxExecuteCount 为空时不应用判断
	 */
	public void setOnceMaxExecuteCount(Integer onceMaxExecuteCount) {
		this.onceMaxExecuteCount = onceMaxExecuteCount;
		
		batchExecuteMapLock.lock();
		try {
			for(BatchExecuteItem batchExecuteItem : batchExecuteMap.values()){
				batchExecuteItem.peacekeepMember.setOnceMaxExecuteCount(onceMaxExecuteCount);
			}
		} finally {
			batchExecuteMapLock.unlock();
		}
	}
	
	/**
	 * 设置清除内部批次的时间间隔
	 * <p>最大为60秒
	 * @param batchExecuteClearTimeMs
	 */
	public void setBatchExecuteClearTimeMs(int batchExecuteClearTimeMs) {
		// Caps the interval at 60000 ms and sets the sweep's heap time one minute beyond it:
		// 300000 gives an interval of 60000 and a heap time of 120000.
		this.batchExecuteClearTimeMs = Math.min(1000 * 60, batchExecuteClearTimeMs);
		clearTimeHeapExecutor.setHeapTime(this.batchExecuteClearTimeMs + 1000 * 60);
	}
	
	public List<String> getAllClassify(){
		return new ArrayList<String>(batchExecuteMap.keySet());
	}
	
	private class BatchExecuteItem{
		
		/**
		 * 批量分类
		 */
		private String classify;
		
		/**
		 * 批量项在批集合中有效时间
		 */
		private volatile long activeTimeMs;
		
		/**
		 * 消费执行运行时候的内部构造
		 */
		private PeacekeepMember<T> peacekeepMember = new PeacekeepMember<T>() {

			@Override
			protected void doExecute(List<T> list) {
				// Stamping the time when a batch starts keeps a classify whose batches are still
				// running from looking idle to the sweep.
				activeTimeMs = System.currentTimeMillis();
				ClassifyBatchExecute.this.doExecute(getClassify(), list);
			}
			
			@Override
			public void onExecuteComplete(){
				// Each completed run refreshes the time, and this is the only place shown that
				// triggers the sweep executor.
				activeTimeMs = System.currentTimeMillis();
				clearTimeHeapExecutor.execute();
			}
		};
		
		public BatchExecuteItem(String classify, Integer onceMinExecuteCount, Integer onceMaxExecuteCount){
			
			this.classify = classify;
			peacekeepMember.setOnceMinExecuteCount(onceMinExecuteCount);
			peacekeepMember.setOnceMaxExecuteCount(onceMaxExecuteCount);
		}

		public String getClassify() {
			return classify;
		}

		public long getActiveTimeMs() {
			return activeTimeMs;
		}
		
	}
}
