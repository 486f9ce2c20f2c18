package com.java.comn.thread;

import com.java.comn.assist.Timepiece;
import com.java.comn.util.ThreadUtil;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 保证最后一次状态被完成的对象
 * 默认使用异步执行
 * 如存在对象正在执行，则跳过本次调
 * 值可进行强类型转换使用
 * 如不需要记忆传递的泛型，可以使用Object，并传递null
 * 
 *
 * @param <T>
 */
public abstract class LastStatePeacekeepMember<T> {
	
	/**
	 * 阻塞锁
	 */
	private ReentrantLock executeLock = new ReentrantLock();
	
	/**
	 * 缓存集合锁
	 */
	private ReentrantLock cacheListLock = new ReentrantLock();
	
	/**
	 * 是否正在执行中
	 */
	private volatile boolean isExecuteIng;
	
	/**
	 * 是否正在执行逻辑中判断出是否需要再次执行
	 * 在执行方法中可添加逻辑判断是否需要继续进行逻辑体的执行
	 */
	private volatile boolean isExistNewExecute;
	
	/**
	 * 当前被执行对象
	 */
	private volatile T currentObj;
	
	/**
	 * 缓存需要被执行对象
	 */
	private volatile T cacheObj;
	
	/**
	 * 执行消耗时间统计
	 */
	private Timepiece timepiece = Timepiece.build();
	
	protected abstract void doExecute(T obj);
	
	public void onExecuteBefore(){}
	
	public void onExecuteLater(){}
	
	public void onExecuteStart(){}
	
	public void onExecuteComplete(){}
	
	public void onExceptionCaught(Throwable cause){
		cause.printStackTrace();
	}
	
	/**
	 *  默认调用方法
	 */
	public final void execute(){
		// Passes null as the object, so doExecute receives null unless a later call supplies a
		// value.
		execute(null);
	}
	
	/**
	 * 默认方法
	 * 若在执行中将置空之
	 */
	public final void execute(T t) {
		executeLock.lock();
		try {
			// Written under the lock together with the flag below, so the running loop cannot take
			// this value and then see the flag for an extra pass. Only the newest value is kept:
			// calls with 1, 2 and 3 during a run leave only 3 for the next pass.
			recordToCache(t);
			// While running, the call only sets the flag, and the running loop makes one more
			// pass.
			if(isExecuteIng){
				isExistNewExecute = true;
				return ;
			}
			// Set under the lock before the thread starts, so concurrent calls set the flag
			// instead of starting a second thread.
			isExecuteIng = true;
			isExistNewExecute = false;
			ThreadUtil.doThread(_runnable);
		} catch (Throwable e) {
			onExceptionCaught(e);
			// Cleared if starting the thread throws, so later calls can start a run again.
			isExecuteIng = false;	
		}finally{
			executeLock.unlock();
		}
	}

	/**
	 * 设置最后的执行对象
	 * @param t
	 */
	private final void recordToCache(T t){
		cacheListLock.lock();
		try {
			cacheObj = t;
		} catch (Throwable e) {
			onExceptionCaught(e);
		}finally{
			cacheListLock.unlock();
		}
	}
	
	/**
	 * 是否执行工作中
	 * @return
	 */
	public boolean isExecuteIng() {
		return isExecuteIng;
	}
	
	/**
	 * 在执行中，是否还有新传入的调用未被执行
	 * @return
	 */
	public boolean isExistNewExecute(){
		return isExistNewExecute;
	}
	
	/**
	 * 缓存转移到执行对象
	 */
	private final void transferCache(){
		cacheListLock.lock();
		try {
			currentObj = cacheObj;
			cacheObj = null;
		} catch (Throwable e) {
			onExceptionCaught(e);
		}finally{
			cacheListLock.unlock();
		}
	}
	
	/**
	 * 执行消耗时间对象
	 * @return
	 */
	public Timepiece getTimepiece(){
		return timepiece;
	}
	
	/**
	 * 线程运行体
	 */
	private Runnable _runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				//监控方法
				onExecuteStart();
				//防止在等待执行时间段中，又进来新的线程重复运行执行方法，逻辑体另加控制
				do{
					executeLock.lock();
					try {
						// Cleared and the cache taken together, so a call arriving after this
						// point sets it again with its value and forces another pass.
						isExistNewExecute = false;
						transferCache();
					} finally{
						executeLock.unlock();
					}
					timepiece.start();
					try {
						onExecuteBefore();
						doExecute(currentObj);
						onExecuteLater();
					} catch (Throwable e) {
						onExceptionCaught(e);
					} finally{
						timepiece.end();
					}
				} while(isExistNewExecute);
				onExecuteComplete();
			} catch (Throwable e) {
				onExceptionCaught(e);
			} finally{
				// Checked under executeLock, so a flag set by execute() cannot slip past between
				// the loop end and this decision.
				executeLock.lock();
				try {
					if(isExistNewExecute){
						ThreadUtil.doThread(_runnable);
					}else{
						isExecuteIng = false;
					}
				}finally{
					executeLock.unlock();
				}
			}
		}
	}; 
}
