/*
 * Coalesces calls to execute into delayed runs of doExecute. The first call schedules the runnable
 * through ThreadUtil.timeOut after heapTime, and calls made while that run waits or executes only
 * set isExistNewExecute. When a run ends, it clears both state flags under runnableLock and calls
 * execute again if a call arrived meanwhile, which schedules one more delayed run. heapTime is
 * 10000 until the constructor or setHeapTime changes it.
 */
package com.java.comn.thread;

import com.java.comn.assist.Timepiece;
import com.java.comn.util.ThreadUtil;

import java.util.concurrent.locks.ReentrantLock;

public abstract class TimeHeapExecutor
{
    /**执行锁**/
    private ReentrantLock runnableLock = new ReentrantLock();
    
    /**堆积时间**/
    private long heapTime = 10000;
    
    /**等待执行中**/
    private volatile boolean isWaitExecuteIng;
    
    /**执行中**/
    private volatile boolean isExecuteIng;
    
    /**是否有新的执行**/
    private volatile boolean isExistNewExecute;
    
    /**计时器**/
    private Timepiece timepiece = Timepiece.build();
    
    /**
     * 构造方法
     * @param heapTime 堆积时间
     */
    public TimeHeapExecutor(long heapTime)
    {
        this.heapTime = heapTime;
    }
    
    /**
     * 执行外围数据
     */
    protected abstract void doExecute();
    
    /**
     * 捕获异常
     * @param throwable
     */
    public void onExceptionCaught(Throwable throwable)
    {
        throwable.printStackTrace();
    }
    
    /**
     * 执行
     */
    public final void execute()
    {
        // Fast path without the lock. The flag makes the finishing round schedule another one.
        // The state is read again after the flag is set, in case the round finished in between.
        if ( isWaitExecuteIng || isExecuteIng )
        {
            isExistNewExecute = true;
            if ( isWaitExecuteIng || isExecuteIng ) return;
        }
        
        runnableLock.lock();
        try
        {
            // Rechecked under the lock so that two callers who both passed the fast path schedule
            // only one run.
            if ( isWaitExecuteIng || isExecuteIng ) return;
            
            // This scheduled run covers every call made so far, so the flag starts clean.
            isExistNewExecute = false;
            
            ThreadUtil.timeOut(runnable, getHeapTime());//使用线程的time，确保为多线程执行
            
            isWaitExecuteIng = true;//后面赋值,确保安全性
        }
        catch (Throwable e)
        {
            onExceptionCaught(e);
        }
        finally
        {
            runnableLock.unlock();
        }
    }
    
    /**
     * 获取堆积时间
     * @return
     */
    public long getHeapTime()
    {
        return heapTime;
    }
    
    /**
     * 是否正在执行中
     * @return
     */
    public boolean isExecuteIng()
    {
        return isExecuteIng;
    }
    
    /**
     * 是否有新的执行
     * @return
     */
    public boolean isExistNewExecute()
    {
        return isExistNewExecute;
    }
    
    /**
     * 获取计时器
     * @return
     */
    public Timepiece getTimepiece()
    {
        return timepiece;
    }
    
    /**
     * 设置时间堆积
     * @param heapTime
     */
    public void setHeapTime(long heapTime)
    {
        this.heapTime = heapTime;
    }

    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Set when the delay has elapsed and the run starts; calls made from then on are still
            // absorbed by the flag.
            isExecuteIng = true;
            
            timepiece.start();
            
            try
            {
                doExecute();//执行
            }
            catch (Throwable e)
            {
                onExceptionCaught(e);
            }
            finally
            {
                
                runnableLock.lock();
                try
                {
                    // Both flags are cleared before the check so that the nested execute passes
                    // its state tests and schedules the next run; runnableLock is reentrant, so
                    // execute can take it again here.
                    isExecuteIng = false;
                    isWaitExecuteIng = false;
                    
                    if (isExistNewExecute)
                    {
                        TimeHeapExecutor.this.execute();//与isExecuteIng联合使用，确保单次执行实例，对应一执行线程，确保多线程下有序
                    }
                }
                finally
                {
                    runnableLock.unlock();
                }
                
                // Ends the timing after any follow-up run has been scheduled.
                timepiece.end();
            }
        }
    };
    
}
