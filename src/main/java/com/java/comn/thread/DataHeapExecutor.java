/*
 * Buffers T values in a shared list and passes them to the abstract doExecute in batches, either
 * when the count reaches maxHeapSize or when maxHeapTimeMs passes after the last batch. execute
 * caches values, then under executeLock starts the size runnable on a new thread and arms
 * timeOutActive, whose timeout drains whatever remains. isExecuteIng, checked before and after
 * taking doExecuteLock, lets one drain loop run at a time. Each run calls onExecuteStart, then
 * onExecuteBefore, doExecute and onExecuteLater per batch, then onExecuteComplete.
 */
package com.java.comn.thread;

import com.java.comn.assist.Timepiece;
import com.java.comn.util.AssertUtil;
import com.java.comn.util.DigitStyle;
import com.java.comn.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据堆积执行器
 * 支持最大堆数量
 * 支持最大堆时间
 * 
 */
public abstract class DataHeapExecutor<T> {
	
	/**
	 * 执行表锁
	 */
	private ReentrantLock executeLock = new ReentrantLock();
	
	/**
	 * 执行内部方法锁
	 */
	private ReentrantLock doExecuteLock = new ReentrantLock();
	
	/**
	 * 缓存集合锁
	 */
	private ReentrantLock cacheListLock = new ReentrantLock();
	
	/**
	 * 最大堆数量
	 */
	private int maxHeapSize;
	
	/**
	 * 最大堆时间
	 */
	private long maxHeapTimeMs;
	
	/***
	 * 最后一次执行的时间
	 */
	private long lastExecuteTimeMs;
	
	/**
	 * 缓存集合
	 */
	private volatile List<T> cacheList = new ArrayList<T>();
	
	/**
	 * 是否正在执行中
	 */
	private volatile boolean isExecuteIng;
	
	/**
	 * 执行消耗时间统计
	 */
	private Timepiece timepiece = Timepiece.build();
	
	protected abstract void doExecute(List<T> lists);
	
	public void onExecuteBefore(){}
	
	public void onExecuteLater(){}
	
	public void onExecuteStart(){}
	
	public void onExecuteComplete(){}
	
	public void onExceptionCaught(Throwable cause){
		cause.printStackTrace();
	}
	
	/**
	 * @param maxHeapSize 最大堆数量，大于0，小于1则忽略
	 * @param maxHeapTimeMs 最大堆时间，大于0，小于1则忽略
	 */
	public DataHeapExecutor(int maxHeapSize, long maxHeapTimeMs){
		// At least one trigger must be positive; with (0, 5000) batches leave only by time, each
		// as a single batch of everything cached.
		AssertUtil.isTrue(maxHeapSize > 0 || maxHeapTimeMs > 0, "最大堆积大小或最大堆积时间必须至少一项有效");
		this.maxHeapSize = maxHeapSize;
		this.maxHeapTimeMs = maxHeapTimeMs;
		//定义活动时间
		timeOutActive.setDelayTime(maxHeapTimeMs);
	}
	
	/**
	 * Demo with a batch size of 5 and a time limit of 8 seconds; items left below five at the end
	 * can only be flushed through the time path.
	 */
	public static void main(String[] args) {
		DataHeapExecutor<Integer> dataHeapExecutor = new DataHeapExecutor<Integer>(5, 1000 * 8){

			@Override
			protected void doExecute(List<Integer> lists) {
				System.out.println(DigitStyle.formatDate(new Date())+"：执行大小："+lists.size()+"，内容："+lists);
			}
			
		};
		for(int i = 1; i <= 19; i++){
			dataHeapExecutor.execute(i);
			ThreadUtil.sleep(1000);
		}
	}
	
	/**
	 * 执行器
	 * 该方法默认为异步执行
	 * @param obj 堆项
	 */
	@SafeVarargs
	public final void execute(T... obj){
		// A call with no values still runs the size and timer checks on what is already cached.
		if(obj == null || obj.length == 0){
			execute((Collection<T>) null);
		}else{
			execute(Arrays.asList(obj));
		}
	}
	
	/**
	 * 加入待执行表
	 */
	public final void execute(Collection<T> list){
		//缓存数据
		addToCacheList(list);
		// Values are cached before this lock, so a drain finishing under the same lock sees them
		// in its final size check.
		executeLock.lock();
		try {
			//正在执行中
			if(isExecuteIng){
				// While a drain runs, the new values wait for that drain's final check to take
				// them or start another run.
				return;
			}
			//是否到达最大堆积数
			if(getMaxHeapSize() > 0 && getCacheSize() >= getMaxHeapSize()){
				ThreadUtil.doThread(runnable);
			}
			//若本次未执行，则可以考虑时间堆积表执行
			if(getMaxHeapTimeMs() > 0){
				timeOutActive.active();
			}
		} catch (Throwable e) {
			onExceptionCaught(e);
		}finally{
			executeLock.unlock();
		}
	}
	
	/**
	 * 加入缓存列表中
	 * @param list
	 */
	private final void addToCacheList(Collection<T> list){
		if(list == null || list.size() == 0){
			return;
		}
		cacheListLock.lock();
		try {
			cacheList.addAll(list);
		} catch (Throwable e) {
			onExceptionCaught(e);
		}finally{
			cacheListLock.unlock();
		}
	}
	
	/**
	 * 缓存大小
	 * @return
	 */
	public int getCacheSize(){
		return cacheList.size();
	}
	
	/**
	 * 清除缓存
	 * @return
	 */
	public int clearCache(){
		final int cacheSize = getCacheSize();
		cacheListLock.lock();
		try {
			cacheList.clear();
		} catch (Throwable e) {
			onExceptionCaught(e);
		}finally{
			cacheListLock.unlock();
		}
		return cacheSize;
	}
	
	/**
	 * 缓存数据进行切割并清理
	 * @param executeList
	 */
	private final void transferCache(List<T> executeList){
		cacheListLock.lock();
		try {
			final int cacheSize = cacheList.size();
			final int maxHeapSize = getMaxHeapSize();
			if (cacheSize == 0){
			}else if(cacheSize > 0 && maxHeapSize > 0){
				// Clearing the subList view removes the taken items from cacheList: 12 cached with
				// a size of 5 moves the first 5 and leaves 7.
				List<T> tempList = cacheList.subList(0, cacheSize > maxHeapSize ? maxHeapSize : cacheSize);
				executeList.addAll(tempList);
				tempList.clear();
			}else{
				executeList.addAll(cacheList);
				cacheList.clear();
			}
		} catch (Throwable e) {
			onExceptionCaught(e);
		}finally{
			cacheListLock.unlock();
		}
	}

	/**
	 * 最大堆数
	 * @return
	 */
	public int getMaxHeapSize() {
		return maxHeapSize;
	}

	/**
	 * 最大堆时间，单位：毫秒
	 * @return
	 */
	public long getMaxHeapTimeMs() {
		return maxHeapTimeMs;
	}

	/**
	 * 是否执行工作中
	 * @return
	 */
	public boolean isExecuteIng() {
		return isExecuteIng;
	}
	
	/**
	 * 执行统计
	 * @return
	 */
	public Timepiece getTimepiece(){
		return timepiece;
	}
	
	/**
	 * 最后一次执行的时间
	 * @return
	 */
	public long getLastExecuteTimeMs() {
		return lastExecuteTimeMs;
	}
	
	/**
	 * 执行
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Checked once without the lock as a shortcut and again under doExecuteLock, so two
			// threads started together cannot both run the loop.
			if(isExecuteIng){
				return;
			}
			doExecuteLock.lock();
			if(isExecuteIng){
				doExecuteLock.unlock();
				return;
			}
			isExecuteIng = true;
			try {
				onExecuteStart();
				//防止在等待执行时间段中，又进来新的线程重复运行执行方法，逻辑体另加控制
				do{
					List<T> executeList = new ArrayList<T>();
					// Only full batches are taken here: 12 cached with a size of 5 runs batches of
					// 5 and 5 and leaves 2 for the time path.
					if(getCacheSize() > 0 && getCacheSize() >= getMaxHeapSize()){
						transferCache(executeList);
					}else{
						break;
					}
					timepiece.start();
					try {
						lastExecuteTimeMs = System.currentTimeMillis();
						onExecuteBefore();
						doExecute(executeList);
						onExecuteLater();
					} catch (Throwable e) {
						onExceptionCaught(e);
					} finally{
						timepiece.end();
					}
					
				} while(getCacheSize() > 0 && getCacheSize() >= getMaxHeapSize());
				onExecuteComplete();
			} catch (Throwable e) {
				onExceptionCaught(e);
			} finally{
				// Deciding under executeLock means an execute call either lands before this check
				// or sees the flag cleared and decides for itself.
				executeLock.lock();
				try {
					if(getCacheSize() > 0 && getCacheSize() >= getMaxHeapSize()){
						isExecuteIng = false;
						ThreadUtil.doThread(runnable);
					}else{
						isExecuteIng = false;	
						// Items left below the size are flushed by age, as they are when no batch runs.
						if(getCacheSize() > 0 && getMaxHeapTimeMs() > 0) timeOutActive.active();
					}
				}finally{
					executeLock.unlock();
				}
				doExecuteLock.unlock();
			}
		}
	};
	
	/**
	 * Built during field initialization, when maxHeapTimeMs is still 0; the constructor sets the
	 * real delay afterwards.
	 */
	private TimeOutActive<String, T> timeOutActive = new TimeOutActive<String, T>(this.getMaxHeapTimeMs()) {
		
		@Override
		public void onTimeOut(T lastParam, long startTime, long activeCount) {
			if(getMaxHeapTimeMs() > 0){
				// With 8000 ms, a timeout 5000 ms after the last batch only re-arms if items are
				// cached; at 8000 ms or later the cache is drained.
				if(System.currentTimeMillis() - getLastExecuteTimeMs() >= getMaxHeapTimeMs()){
					toDoExecute();
				}else if(getCacheSize() > 0){
					//重新激活
					timeOutActive.active();
				}
			}
		}
		
		@Override
		public void onExceptionCaught(Throwable cause) {
			DataHeapExecutor.this.onExceptionCaught(cause);
		}
		
		/**
		 * 执行器
		 */
		private void toDoExecute(){
			if(isExecuteIng){
				return;
			}
			doExecuteLock.lock();
			if(isExecuteIng){
				doExecuteLock.unlock();
				return;
			}
			isExecuteIng = true;
			try {
				onExecuteStart();
				do{
					List<T> executeList = new ArrayList<T>();
					if(getCacheSize() > 0){
						transferCache(executeList);
					}else{
						break;
					}
					timepiece.start();
					try {
						lastExecuteTimeMs = System.currentTimeMillis();
						onExecuteBefore();
						doExecute(executeList);
						onExecuteLater();
					} catch (Throwable e) {
						onExceptionCaught(e);
					} finally{
						timepiece.end();
					}
					
				} while(getCacheSize() > 0);
				onExecuteComplete();
			} catch (Throwable e) {
				onExceptionCaught(e);
			} finally{
				executeLock.lock();
				try {
					// Items added during the final batch start another time drain on a new thread
					// instead of waiting for the next timeout.
					if(getCacheSize() > 0){
						isExecuteIng = false;
						ThreadUtil.doThread(new Runnable() {
							
							@Override
							public void run() {
								toDoExecute();
							}
						});
					}else{
						isExecuteIng = false;	
					}
				}finally{
					executeLock.unlock();
				}
				doExecuteLock.unlock();
			}
		}
	};
	
}
