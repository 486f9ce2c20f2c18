/*
 * Runs queued messages on worker runnables that are started on demand and retire when the queue is
 * empty; subclasses supply doDispose and may override the hook callbacks. addNewMessage, under
 * addNewMessageLock, offers the message and then starts runnables through ThreadUtil.doThread
 * until the count of recently active workers reaches a target set by queue size. Each worker
 * refreshes its timestamp in runnableMap, polls, and disposes. When a poll finds nothing, the
 * worker re-checks the queue under the same addNewMessageLock before removing itself. When it
 * exits, it fires onDestroyDisposeThread and may fire onDisposeFinish.
 */
package com.java.comn.thread;

import com.java.comn.assist.Timepiece;
import com.java.comn.util.ThreadUtil;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/***
 * 消息处理任务队列<br>
 * 针对某个队列的多线程加锁执行方式，多用于异步消息处理<br>
 * 总体思路：把处理事件转化成消息，然后放入消息队列，单独启动线程处理消息队列<br> 
 */
public abstract class MessageDisposeQuence<T> {
	
	/** 消息队列 **/
	private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<T>();
	
	/** 处理消息线程的集合 **/
	private final Map<MessageDisposeRunnable, Long> runnableMap = new ConcurrentHashMap<MessageDisposeRunnable, Long>();
	
	/** 放入新消息锁，用以添加，停止处理线程安全控制 **/
	private final ReentrantLock addNewMessageLock = new ReentrantLock();
	
	/** 处理线程集合，用以添加、移除、激活安全控制 **/
	private final ReentrantLock runnableMapLock = new ReentrantLock();
	
	/** 消息队列锁，用以增加、移除安全控制 **/
	private final ReentrantLock queueLock = new ReentrantLock();
	
	/** 消息队列消息总量 **/
	private volatile AtomicLong totalMessageCount = new AtomicLong();
	
	/** 每个处理线程处理消息数量 <br>
	 * 默认每两个消息增加一个线程 **/
	private int singleThreadDisposeNumber = 2;
	
	/** 新消息处理可提供的最大线程数量<br>
	 * 设置此数量，是为了防止消息激增时线程过多的并发问题 **/
	private int newMessageMaxThreadNumber = 10000;
	
	/** 线程快速处理时间，超过该时间时，认为是不能快速处理的，实则是线程可能忙于其他事情<br> **/
	private int celerityDisposeThreadTime = 3000;
	
	/**
	 * 计时器
	 */
	private Timepiece timepiece = Timepiece.build();
	
	/**
	 * 构造函数
	 */
	public MessageDisposeQuence() {
	}
	
	/**
	 * 消息处理
	 * @param t
	 */
	public abstract void doDispose(T t);
	
	/**
	 * 增加处理线程的回调
	 */
	public void onAddDisposeThread(){
		
	}
	
	/**
	 * 加入消息队列
	 */
	public void onJoinMessage() {
		
	}
	
	/**
	 * 减少消息的回调<br>
	 * 消息成功从队列中出来的回调<br>
	 */
	public void onReduceMessage() {
		
	}
	
	/**
	 * 销毁处理线程的回调
	 */
	public void onDestroyDisposeThread(){
		
	}
	
	/**
	 * 消息处理完成时回调<br>
	 * 即:消息队列中的消息被处理完毕，无遗留消息，更无处理消息的线程<br>
	 */
	public void onDisposeFinish(){
		
	}
	
	/**
	 * 异常捕获回调<br>
	 * @param ex
	 */
	public void onExceptionCaught(Throwable ex){
		ex.printStackTrace();
	}
	
	/**
	 * 新增消息<br>
	 * @param disposeMessage
	 */
	public boolean addNewMessage(T disposeMessage){
		// A null message is rejected before any lock is taken, so it is neither queued nor
		// counted.
		if (disposeMessage == null){
			return false;
		}
		MessageDisposeRunnable addRunnable = null;
		this.addNewMessageLock.lock();
		try {
			boolean offerResult = this.offerMessage(disposeMessage);
			if (!offerResult){
				System.err.print("新增业务添加队列失败");
				return false;
			}
			// If 5 messages are queued with singleThreadDisposeNumber 2, the target is 3; if only
			// one worker stamped itself within celerityDisposeThreadTime, the loop creates 2 more.
			// A worker stuck in a long doDispose stops being counted, so extra workers get
			// started.
			int needThread = this.needThreadCount();
			int celerityDisposeCount = this.celerityDisposeRunnableThreadCount();
			if (celerityDisposeCount < needThread){ // 快速处理的线程含有快速限制，也包含有可利用线程。
				int count = celerityDisposeCount;
				for (;count < needThread;count++){
					addRunnable = this.createNewRunnableThread();
					if (addRunnable != null){  // 当线程创建成功时执行
						ThreadUtil.doThread(addRunnable);
					}
				}
				// Fires once per call that started workers, not once per runnable.
				this.onAddDisposeThread();
			}
			this.onJoinMessage();
		} catch (Throwable e) {
			this.onExceptionCaught(e);
			return false;
		} finally {
			// Thread creation stays inside this lock because a worker decides to exit only while
			// holding the same lock. A concurrently added message is therefore either seen by that
			// worker's re-check or gets a fresh worker.
			this.addNewMessageLock.unlock();
		}
		return true;
	}
	
	/**
	 * 当前快速处理线程数量
	 * @return
	 */
	private int celerityDisposeRunnableThreadCount(){
		int normalDispose = 0;
		try {
			// Timestamps are refreshed by each worker at the top of every loop pass, before it
			// polls, so age here measures time spent in the current pass.
			long currentTime = System.currentTimeMillis();
			Collection<Long> values = this.runnableMap.values();
			for (Long time : values) {
				if ((currentTime - time) <= this.celerityDisposeThreadTime){  // 当线程发现任务超出时间认为该线程并不能快速处理任务。
					normalDispose++;
				}
			}
		} catch (Throwable e) {
			this.onExceptionCaught(e);
		}
		return normalDispose;
	}
	
	/**
	 * 创建一个新的MessageDisposeRunnable，并放入元素集合中
	 * @return
	 */
	private MessageDisposeRunnable createNewRunnableThread(){
		MessageDisposeRunnable messageDisposeRunnable = null;
		this.runnableMapLock.lock();
		try {
			messageDisposeRunnable = new MessageDisposeRunnable();
			// A new runnable is stamped at creation, so it counts as active before its thread
			// runs.
			this.runnableMap.put(messageDisposeRunnable, System.currentTimeMillis());
		} catch (Throwable e) {
			messageDisposeRunnable = null;
			this.onExceptionCaught(e);
		} finally {
			this.runnableMapLock.unlock();
		}
		return messageDisposeRunnable;
	}
	
	/**
	 * 移除一个存在的MessageDisposeRunnable并，重集合中删除
	 * @return
	 */
	private void removeRunnableThread(MessageDisposeRunnable messageDisposeRunnable){
		if (messageDisposeRunnable == null){
			return;
		}
		this.runnableMapLock.lock();
		try {
			this.runnableMap.remove(messageDisposeRunnable);
		} catch (Throwable e) {
			this.onExceptionCaught(e);
		} finally {
			this.runnableMapLock.unlock();
		}
	}
	
	/**
	 * 根据队列消息当前注册的消息总量和，线程处理消息的能力  来确定，需要的线程数量<br>
	 * @return
	 */
	private final int needThreadCount(){
		int needThreadCount = 0;
		// Ceiling division: 7 messages at 2 per thread gives 3 remainder 1, so 4; the result is
		// capped by newMessageMaxThreadNumber. An empty queue yields 0.
		int currentMessageCount = this.queue.size();
		if (currentMessageCount > 0){
			needThreadCount = currentMessageCount / this.singleThreadDisposeNumber;
			if (currentMessageCount % this.singleThreadDisposeNumber != 0){
				needThreadCount++;
			}
			if (needThreadCount > this.newMessageMaxThreadNumber){
				needThreadCount = this.newMessageMaxThreadNumber;
			}
			// Keeps at least one worker whenever any message is queued.
			if (needThreadCount <= 0){
				needThreadCount = 1;
			}
		}
		return needThreadCount;
	}
	
	public static void main(String[] args) {
		System.out.println(0);
	}
	
	
	/**
	 * 获取当前消息队列消息的总量
	 * @return
	 */
	public int getCurrentMessageCount(){
		return this.queue.size();
	}
	
	/**
	 * 获取消息累计总量
	 * @return
	 */
	public long getTotalMessageCount(){
		return this.totalMessageCount.get();
	}
	
	/**
	 * 获取当前处理消息的线程总量
	 * @return
	 */
	public int getDisposeThreadCount(){
		return this.runnableMap.size();
	}
	
	/**
	 * 清除消息累计总量，使之重新累积
	 * @return
	 */
	public void clearTotalMessageCount(){
		// Only resets the cumulative counter; queued messages and workers are untouched.
		this.totalMessageCount.set(0L);
	}
	
	public int getSingleThreadDisposeNumber() {
		return singleThreadDisposeNumber;
	}
	
	public Timepiece getTimepiece() {
		return timepiece;
	}

	/**
	 * 设置每个线程处理的任务数量<br>
	 * @param singleThreadDisposeNumber
	 */
	public void setSingleThreadDisposeNumber(int singleThreadDisposeNumber) {
		this.singleThreadDisposeNumber = singleThreadDisposeNumber;
		// Values below 1 become 1, which keeps the division in needThreadCount from dividing by
		// zero.
		if (this.singleThreadDisposeNumber < 1){
			this.singleThreadDisposeNumber = 1;
		}
	}
	
	public int getNewMessageMaxThreadNumber() {
		return newMessageMaxThreadNumber;
	}

	public void setNewMessageMaxThreadNumber(int newMessageMaxThreadNumber) {
		this.newMessageMaxThreadNumber = newMessageMaxThreadNumber;
		// The floor of 1 keeps the cap in needThreadCount from reducing the target to 0.
		if (this.newMessageMaxThreadNumber < 1){
			this.newMessageMaxThreadNumber = 1;
		}
	}
	
	public int getCelerityDisposeThreadTime() {
		return celerityDisposeThreadTime;
	}

	public void setCelerityDisposeThreadTime(int celerityDisposeThreadTime) {
		this.celerityDisposeThreadTime = celerityDisposeThreadTime;
		// Values below 100 ms become 100.
		if (this.celerityDisposeThreadTime < 100){
			this.celerityDisposeThreadTime = 100;
		}
	}

	/**
	 * 向消息队列投放一个新消息
	 * @return
	 */
	private boolean offerMessage(T t){
		this.queueLock.lock();
		try {
			if (!this.queue.offer(t)) { // 添加到消息队列
				return false;
			}
			// Counts accepted offers, not disposed messages. After Long.MAX_VALUE the increment
			// wraps to a negative value, and the counter restarts at 1.
			long tempTotalMessageCount = this.totalMessageCount.incrementAndGet();
			if (tempTotalMessageCount <= 0){
				this.totalMessageCount.set(1L); // 累计消息总量,长整数容量 ,超过容量从1重新计数
			}
			return true;
		} finally {
			this.queueLock.unlock();
		}
	}
	
	/**
	 * 从消息队列拉取一个消息
	 * @return
	 */
	private T pollMessageQueue(){
		this.queueLock.lock();
		try {
			// The check runs under queueLock together with poll, so a null result here means the
			// queue was empty.
			if (this.queue.isEmpty()){
				return null;
			}
			return this.queue.poll();
		} finally {
			this.queueLock.unlock();
		}
	}
	
	/**
	 * 消息处理完毕通知，框架用<br>
	 */
	private void informDisposeFinish(){
		try {
			// Each exiting worker runs this check; the hook fires only if no message remains and
			// no runnable is registered.
			if (this.getCurrentMessageCount() == 0 && this.getDisposeThreadCount() == 0){  // 双重确保已处理完毕
				this.onDisposeFinish();
			}
		} catch (Throwable e) {
			this.onExceptionCaught(e);
		}
	}
	
	/**
	 * 激活处理线程<br>
	 * @param messageDisposeRunnable
	 * @return
	 */
	private boolean activateMessageDisposeRunnable(MessageDisposeRunnable messageDisposeRunnable){
		try {
			if (messageDisposeRunnable == null){
				return false;
			}
			// replace only updates an existing key, so a runnable already removed from the map is
			// not re-registered.
			this.runnableMap.replace(messageDisposeRunnable, System.currentTimeMillis());
		} catch (Exception e) {
			this.onExceptionCaught(e);
			return false;
		}
		return true;
	}
	
	/**
	 * 消息处理线程
	 */
	private class MessageDisposeRunnable implements Runnable {
		/**
		 * 消息处理线程构造函数<br>
		 * 由外部类实例化<br>
		 */
		public MessageDisposeRunnable() {
			
		}

		@Override
		public void run() {
			boolean isNormalExit = false;
			try {
				while (true) {
					MessageDisposeQuence.this.timepiece.start();
					try {
						MessageDisposeQuence.this.activateMessageDisposeRunnable(this);  // 激活当前线程
						T t = MessageDisposeQuence.this.pollMessageQueue();
						if (t == null) {
							boolean exitMessageDisposeThread = false;
							// The re-check runs under addNewMessageLock so that it cannot
							// interleave with addNewMessage's offer-then-start sequence.
							MessageDisposeQuence.this.addNewMessageLock.lock();
							try {
								if (MessageDisposeQuence.this.getCurrentMessageCount() == 0) {
									MessageDisposeQuence.this.removeRunnableThread(this);
									exitMessageDisposeThread = true;
								}
							} finally {
								MessageDisposeQuence.this.addNewMessageLock.unlock();
							}
							if (exitMessageDisposeThread) {
								isNormalExit = true;
								break;
							}
							// A message arrived between the poll and the re-check, so the worker
							// stays registered and polls again.
							continue;
						}
						MessageDisposeQuence.this.doDispose(t);
						// Runs only when doDispose returns normally; a throw goes to
						// onExceptionCaught, and the loop continues with the next message.
						MessageDisposeQuence.this.onReduceMessage();  // 消息成功从队列中出来的回调,消息处理完成时回调
					} catch (Throwable e) {
						MessageDisposeQuence.this.onExceptionCaught(e);
					} finally {
						MessageDisposeQuence.this.timepiece.end();
					}
				}
				return;
			} finally {
				// If the loop is left other than through the empty-queue exit, the runnable is
				// removed here, for example when onExceptionCaught or the timepiece throws. This
				// stops it from counting as a live worker.
				if (!isNormalExit){  // 为了防止异常状况下删除未完成
					MessageDisposeQuence.this.removeRunnableThread(this);
				}
				// Both callbacks run on every exit path, normal or not.
				MessageDisposeQuence.this.onDestroyDisposeThread();  // 销毁处理线程回调
				MessageDisposeQuence.this.informDisposeFinish();  // 消息处理完毕通知，框架用
			}
		}

	}

}
