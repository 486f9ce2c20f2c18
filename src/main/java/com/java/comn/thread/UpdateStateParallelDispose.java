/*
 * Collects update calls per key and hands each key, with how many times it was updated, to a pool
 * of worker threads. update bumps a per-key counter in an insertion-ordered map under a lock and
 * then triggers the peacekeep member. That member's doExecute removes entries oldest first and
 * feeds them to the dispose queue, pausing while the queue is too full. The queue's doDispose then
 * calls the abstract doExecute with the key and its count. Lifecycle and error hooks on the member
 * and queue forward to the overridable methods here.
 */
package com.java.comn.thread;

import com.java.comn.assist.Timepiece;
import com.java.comn.util.ThreadUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
* @description 快速排队处理状态的更新处理<br>
* 同一个键的多次update会合并为一次doExecute调用，并传入累计的更新次数
*/
public abstract class UpdateStateParallelDispose<K>
{
	/** 更新状态每次处理时的具体处理逻辑实现<br>
	* @param key 更新的键
	* @param state 该键累计的更新次数 */
	protected abstract void doExecute(K key,long state);
	
	/** 执行前先做处理 */
	public void onExecuteBefore()
	{ }
	/** 执行后再做处理 */
	public void onExecuteLater()
	{ }
	/** 当有新的线程开启执行时 */
	public void onExecuteStart()
	{ }
	/** 当有线程完成执行时 */
	public void onExecuteComplete()
	{ }
	/** 异常处理 */
	public void onExceptionCaught(Throwable cause)
	{ cause.printStackTrace(); }

	/**
	 * Field initializers run before this body, so the dispose queue already exists when these
	 * defaults (50 threads, 600000 ms) are applied.
	 */
	public UpdateStateParallelDispose()
	{
		this.setParallelMaxThreadCount(50);
		this.setThreadCelerityDisposeThreadTime(10*60*1000);
	}

	/**
	 * Each pending key maps to its own counter, and LinkedHashMap keeps first-insertion order. A
	 * key stays until drained, so repeated updates only raise its counter and never add a second
	 * entry.
	 */
	private Map<K,AtomicLong> heapupMap = new LinkedHashMap<>();
	private ReentrantLock heapupLock = new ReentrantLock();

	/** 设置最新状态
	* @param k 键值对的 键
	* @return 是否更新成功 */
	public boolean update(K k)
	{
		if(k == null)
			return false;
		// The lock is reentrant, so the nested lock in getNextHeapupItem cannot deadlock if the
		// member runs its doExecute on this same thread.
		heapupLock.lock();
		try
		{
			AtomicLong heapupItem = heapupMap.get(k);
			// A key updated three times before it is drained holds a counter of 3, and doExecute
			// later receives (key, 3).
			if(heapupItem == null)
			{
				heapupItem = new AtomicLong(1L);
				heapupMap.put(k,heapupItem);
			}
			else
				heapupItem.incrementAndGet();
			// The member is triggered on every update while the lock is still held, so the new
			// count is already in the map when draining starts.
			_lastStatePeacekeepMember.execute();
		}
		finally
		{
			heapupLock.unlock();
		}

		return true;
	}

	/** 堆积的任务个数 */
	public int getHeapupSize()
	{ return heapupMap.size(); }

	/** 获取并移除Map中的下一个元素 */
	private Entry<K,AtomicLong> getNextHeapupItem()
	{
		heapupLock.lock();
		try
		{
			// The iterator's first entry is the key inserted longest ago.
			Iterator<Entry<K,AtomicLong>> iter = heapupMap.entrySet().iterator();
			if(!iter.hasNext())
				return null;

			Entry<K,AtomicLong> entry = iter.next();
			// Removing the entry detaches its counter from the map, so a later update of the same
			// key starts a new counter at 1 and is processed separately.
			iter.remove();

			if(entry != null)
				return entry;
			else
				return getNextHeapupItem();
		}
		finally
		{
			heapupLock.unlock();
		}
	}

	/** 执行工作的时间间隔<br> */
	public Timepiece getTimepiece()
	{ return(messageParallelDisposeQuence.getTimepiece()); }
	/**
	* 设置新的消息最大线程个数:整形<br>
	* 默认为50
	*/
	public void setParallelMaxThreadCount(int parallelMaxThreadCount)
	{ this.messageParallelDisposeQuence.setNewMessageMaxThreadNumber(parallelMaxThreadCount); }
	/** 设置线程开启后第一次执行处理信息而更新最后一次与当前时间点的时间间隔<br>
	* 默认为600000,表示：10分钟
	*/
	public void setThreadCelerityDisposeThreadTime(int celerityDisposeThreadTime)
	{ this.messageParallelDisposeQuence.setCelerityDisposeThreadTime(celerityDisposeThreadTime); }
	/** 获得队列控制 */
	public MessageDisposeQuence<Entry<K,AtomicLong>> getParallelDisposeQuence()
	{ return(this.messageParallelDisposeQuence); }

	/** 快速排队进行信息处理的队列控制器 */
	private MessageDisposeQuence<Entry<K,AtomicLong>> messageParallelDisposeQuence = new MessageDisposeQuence<Entry<K,AtomicLong>>()
	{
		/** 信息处理的实现
		* @param heapupItem 键与累计的更新次数 */
		@Override
		public void doDispose(Entry<K,AtomicLong> heapupItem)
		{
			// A failure in doExecute for one key is passed to onExceptionCaught and does not stop
			// that worker's processing.
			try
			{ UpdateStateParallelDispose.this.doExecute(heapupItem.getKey(),heapupItem.getValue().get()); }
			catch(Throwable e)
			{ UpdateStateParallelDispose.this.onExceptionCaught(e); }
		}
		/** 异常处理 */
		@Override
		public void onExceptionCaught(Throwable cause)
		{ UpdateStateParallelDispose.this.onExceptionCaught(cause); }
	};
	

	/** 信息处理间隔时间控制器 */
	private LastStatePeacekeepMember<K> _lastStatePeacekeepMember = new LastStatePeacekeepMember<K>()
	{
		@Override
		protected void doExecute(K state)
		{
			// The loop runs until the map is empty, so keys added while it runs are drained in the
			// same pass.
			Entry<K,AtomicLong> heapupItem = null;
			while((heapupItem = getNextHeapupItem()) != null)
			{
				try
				{
					//判断：如果现在消息队列中拥有过多的信息个数
					while(messageParallelDisposeQuence.getCurrentMessageCount() > messageParallelDisposeQuence.getNewMessageMaxThreadNumber() * 3)
					{//则：等待1秒后再执行
						ThreadUtil.sleep(1000L);
					}
					// An item is queued only once the queue holds at most three times the thread
					// limit, for example 150 messages with the default of 50; a failure is
					// reported and the loop moves on to the next key.
					messageParallelDisposeQuence.addNewMessage(heapupItem);
				}
				catch(Exception e)
				{ UpdateStateParallelDispose.this.onExceptionCaught(e); }
			}
		}
		@Override
		public void onExecuteBefore()
		{ UpdateStateParallelDispose.this.onExecuteBefore(); }
		@Override
		public void onExecuteLater()
		{ UpdateStateParallelDispose.this.onExecuteLater(); }
		@Override
		public void onExecuteStart()
		{ UpdateStateParallelDispose.this.onExecuteStart(); }
		@Override
		public void onExecuteComplete()
		{ UpdateStateParallelDispose.this.onExecuteComplete(); }
	};

}
