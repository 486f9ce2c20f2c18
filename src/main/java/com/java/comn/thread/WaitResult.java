/*
 * Blocks a caller until another thread reports a result, cancels, or a time limit passes. Waiting
 * and signalling both synchronize on this object. informResult and cancelWait set their flag and
 * call notifyAll. The start variants wait in slices and recheck the flags, the elapsed time, and
 * an optional callback that can cancel the wait.
 */
package com.java.comn.thread;

public class WaitResult
{

	/** 是否结果成功通知 */
	private volatile boolean isResult;
	/** 是否已经被取消等待 */
	private volatile boolean isCanceled;

	/** 每次通知检查的间隔时间 */
	private volatile long waitCheckGap;
	/** 当前开启等待线程的时间 */
	private volatile long startWaitTime;

	public WaitResult()
	{ this(0L); }
	/** @param waitCheckGap 每次通知检查的间隔时间 */
	public WaitResult(long waitCheckGap)
	{
		// A zero or negative gap falls back to 20 ms, so the stored gap is always positive.
		this.waitCheckGap = (waitCheckGap > 0 ? waitCheckGap : 20);
	}

	/** 开启线程等待结果 */
	public boolean start(long timeout)
	{ return(this.start(timeout,null)); }
	/** 开启线程等待结果 */
	public synchronized boolean start(long timeout,WaitCallBack waitCallBack)
	{
		// Only the cancel flag resets on start; a result informed before start still ends the wait.
		isCanceled = false;

		// With no positive timeout this returns at once with the current result.
		if(timeout <= 0)
			return(this.isResult());
		
		// Each wait slice is the smaller of the timeout and the gap. With a 50 ms timeout and the
		// default 20 ms gap, the thread wakes about every 20 ms until 50 ms have passed.
		long waitTimeout = (timeout < this.getWaitCheckGap() ? timeout : this.getWaitCheckGap());//获取：开启等待的时间设置
		//记录：当前开启等待线程的时间
		this.startWaitTime = System.currentTimeMillis();
		if(waitCallBack != null)
		{//如果：存在取消等待的回调
			//判断：当前回调等待要执行或等待
			if(!waitCallBack.doWait())
			{
				isCanceled = true;//则：取消等待
				return(this.isResult());
			}
			// The elapsed-time check comes after each slice, so when the callback allows the wait,
			// at least one slice is waited unless the result or cancel flag is already set.
			do
			{
				//判断：是否执行或取消了
				if(this.isResult() || this.isCanceled())
					break;//如果取消则：退出等待
				try
				{
					// wait releases this monitor, which is what lets the synchronized informResult
					// and cancelWait run while a caller is blocked here.
					this.wait(waitTimeout);
					//判断：当前回调等待要执行或等待
					if(!waitCallBack.doWait())
					{
						isCanceled = true;//则：取消等待
						break;
					}
				}
				catch(Exception e)
				{ }
			}while(System.currentTimeMillis() - this.startWaitTime < timeout);
		}
		else
		{
			while(!this.isResult() && !this.isCanceled())
			{
				try
				{ this.wait(waitTimeout); }
				catch(InterruptedException e)
				{ Thread.currentThread().interrupt(); break; }
				catch(Exception e)
				{ }
				if(System.currentTimeMillis() - this.startWaitTime >= timeout)
					break;
			}
		}
		return(this.isResult());
	}

	/** 开启线程等待结果 */
	public boolean start()
	{ return(this.start(null)); }
	/** 开启线程等待结果 */
	public synchronized boolean start(WaitCallBack waitCallBack)
	{
		isCanceled = false;
		//记录：当前开启等待线程的时间
		this.startWaitTime = System.currentTimeMillis();
		if(waitCallBack != null)
		{//如果：存在取消等待的回调
			// The callback is polled after every slice, so a false from doWait cancels the wait
			// within about one gap.
			long waitTimeout = (this.getWaitCheckGap() > 0 ? this.getWaitCheckGap() : 100);//则：校验开启等待的时间设置
			//判断：当前回调等待要执行或等待
			if(!waitCallBack.doWait())
			{
				isCanceled = true;//则：取消等待
				return(this.isResult());
			}
			while(!this.isResult() && !this.isCanceled())
			{
				try
				{
					this.wait(waitTimeout);
					//判断：当前回调等待要执行或等待
					if(!waitCallBack.doWait())
					{
						isCanceled = true;//则：取消等待
						break;
					}
				}
				catch(Exception e)
				{ }
			}
		}
		else
		{
			while(!this.isResult() && !this.isCanceled())
			{
				// With no callback and no timeout, only a notifyAll from informResult or
				// cancelWait, or an interrupt, ends this wait.
				try
				{ this.wait(); }
				catch(InterruptedException e)
				{ Thread.currentThread().interrupt(); break; }
				catch(Exception e)
				{ }
			}
		}
		return(this.isResult());
	}

	/** 通知等待线程结果已经处理完成 */
	public synchronized boolean informResult()
	{
		//设置：通知结果成功
		isResult = true;
		//通知其他等待的线程
		this.notifyAll();
		// isResult is never cleared, so once a result is informed, every later start returns true.
		return(this.isResult());
	}

	/** 取消通知等待 */
	public synchronized boolean cancelWait()
	{
		//设置：取消等待
		isCanceled = true;
		//通知其他等待的线程
		this.notifyAll();
		return(this.isResult());
	}

	/** 是否结果成功通知 */
	public boolean isResult()
	{ return(isResult); }

	/** 是否已经被取消等待 */
	public boolean isCanceled()
	{ return(isCanceled); }

	/** 每次通知检查的间隔时间 */
	public long getWaitCheckGap()
	{ return(waitCheckGap); }

	@FunctionalInterface
	public static interface WaitCallBack
	{
		/** true=执行或继续等待;false=不执行或取消等待 */
		public boolean doWait();
	}

}
