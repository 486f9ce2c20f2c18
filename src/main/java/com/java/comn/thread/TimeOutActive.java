package com.java.comn.thread;

import com.java.comn.util.ThreadUtil;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each active() cancels the pending timeout and schedules a new one, so onTimeOut runs only after
 * delayTime passes with no further activation. Leaving the idle state also runs onStartActive on a
 * separate thread. Activations made while either callback runs are deferred and replayed
 * afterwards with the last parameter.
 */
public abstract class TimeOutActive<U, T>
{
    /**计划任务执行器**/
    private ScheduledThreadPoolExecutor scheduledExecutor = new ScheduledThreadPoolExecutor(1);
    
    /**计划任务**/
    private ScheduledFuture<?> scheduledFuture;
    
    
    /**
     * 状态改变锁<br/>
     * 1.对计划任务操作<br/>
     * 2.对状态判断设置<br/>
     */
    private ReentrantLock changeLock = new ReentrantLock();
    
    /**
     * 执行锁<br/>
     * 1.对超时任务执行<br/>
     * 2.执行开始激活任务<br/>
     */
    private ReentrantLock executeLock = new ReentrantLock();
    
    
    
    /**唯一编号**/
    private U uniqueNumber;
    
    
    
    /**最后一次参数**/
    private volatile T lastParam;
    
    /**超时执行**/
    private volatile boolean isExecuteTimeOutIng;
    
    /**开始激活执行**/
    private volatile boolean isExecuteStartActiveIng;
    
    /**超时运行中[isExecuteTimeOutIng,isExecuteStartActiveIng]**/
    private volatile boolean isTimeOutRunIng;
    
    /**是否有新任务注册**/
    private volatile boolean isExistNewActive;
    
    /**激活计数**/
    private volatile long activeCount;
    
    /**开始时间**/
    private volatile long startTime;
    
    /**延迟时间**/
    private volatile long delayTime;
    
    
    
    /**
     * 构造方法
     * @param delayTime 延迟时间
     */
    public TimeOutActive(long delayTime)
    {
        this(null, delayTime);
    }
    
    /**
     * 构造方法
     * @param uniqueNumber 唯一标识
     * @param delayTime 延迟时间
     */
    public TimeOutActive(U uniqueNumber, long delayTime)
    {
        this.delayTime = delayTime;
        
        // The scheduler thread ends after a second idle and the next schedule starts a new one,
        // so an instance that is stopped or dropped holds no thread.
        scheduledExecutor.setKeepAliveTime(1, TimeUnit.SECONDS);
        scheduledExecutor.allowCoreThreadTimeOut(true);
        
        setUniqueNumber(uniqueNumber);
    }
    
    
    
    /**
     * 超时回调<br/>
     * 在执行线程中执行<br/>
     * 1.此线程执行后继续执行下一次激活
     * @param lastParam 最后一次传递参数
     * @param startTime 首次开始激活时间
     * @param activeCount 激活次数
     */
    public abstract void onTimeOut(T lastParam, long startTime, long activeCount);
    
    /**
     * 开始激活回调<br/>
     * 在执行线程中执行<br/>
     * 1.此方法调用一次,当前激活在线程未关闭中,也不会再次调用<br/>
     * @param lastParam 最后一次传递参数
     * @param startTime 首次开始激活时间
     */
    public void onStartActive(T lastParam, long startTime)
    {
        
    }
    
    /**
     * 激活回调<br/>
     * 在调用激活的线程中执行<br/>
     * @param lastParam 最后一次传递参数
     * @param startTime 首次开始激活时间
     * @param activeCount 激活次数
     */
    public void onActive(T lastParam, long startTime, long activeCount)
    {
        
    }
    
    /**
     * 唯一标识改变回调
     * @param oldUniqueNumber
     * @param newUniqueNumber
     */
    public void onUniqueNumberChange(U oldUniqueNumber, U newUniqueNumber)
    {
        
    }
    
    /**
     * 停止执行下一次激活回调<br/>
     * 在调用停止的线程中执行<br/>
     * @param lastParam 最后一次传递参数
     * @param startTime 首次开始激活时间
     * @param activeCount 激活次数
     */
    public void onStop(T lastParam, long startTime, long activeCount)
    {
        
    }
    
    /**
     * 捕获异常<br/>
     * @param throwable
     */
    public void onExceptionCaught(Throwable throwable)
    {
        throwable.printStackTrace();
    }
    
    
    
    /**
     * 激活任务<br/>
     * 验证是否可以执行,执行与激活分离 <br/>
     * 1.激活前调置onStartActive()回调方法激活开始 <br/>
     */
    public boolean active()
    {
        return active(null, getDelayTime()); 
    }
    
    /**
     * 激活任务<br/>
     * 验证是否可以执行,执行与激活分离 <br/>
     * 1.激活前调置onStartActive()回调方法激活开始 <br/>
     * @param lastParam 激活参数
     */
    public boolean active(T lastParam)
    {
        return active(lastParam, getDelayTime()); 
    }
    
    /**
     * 激活任务<br/>
     * 验证是否可以执行,执行与激活分离<br/>
     * 1.激活前调置onStartActive()回调方法激活开始<br/>
     * @param lastParam 激活参数
     * @param delayTime 延迟时间
     */
    public boolean active(T lastParam, long delayTime)
    {
        changeLock.lock();
        try
        {
            // Deferred while a callback runs. Only the latest parameter is kept, and these calls are
            // not counted in activeCount.
            if ( isExecuteStartActiveIng || isExecuteTimeOutIng )
            {
                isExistNewActive = true;
                this.lastParam = lastParam;
                return true;
            }
            
            isExistNewActive = false;
            
            boolean isCanceled = true;
            ScheduledFuture<?> tempScheduledFuture = scheduledFuture;
            if ( (tempScheduledFuture != null) && (!tempScheduledFuture.isCancelled()) && (!tempScheduledFuture.isDone()) )
            {
                // A task that is already due may have started, so it is left to finish and this
                // activation is replayed afterwards. Otherwise interrupts only when onTimeOut is not running.
                if ( isTimeOutRunIng && (tempScheduledFuture.getDelay(TimeUnit.NANOSECONDS) <= 0) )
                {
                    isCanceled = false;
                    isExistNewActive = true;
                }
                else
                {
                    isCanceled = tempScheduledFuture.cancel(!isExecuteTimeOutIng);//在执行中,不可中断,其他阶段可中断
                }
            }
            
            // 未执行开启执行和当前执行中,都不执行新的启动线程执行
            if ( (!isTimeOutRunIng) && (!isExecuteStartActiveIng) && (!isExecuteTimeOutIng) )
            {//空闲
                // Only from idle are the count and start time reset. onStartActive then runs on
                // another thread.
                activeCount = 0;
                startTime = System.currentTimeMillis();
                
                ThreadUtil.doThread(startActiveRunnable);//启动启动任务执行线程
            }
            
            isTimeOutRunIng = true;
            // Counts activations in the current cycle. For example, three calls before the timeout
            // give onTimeOut an activeCount of 3.
            activeCount++;
            this.lastParam = lastParam;
            
            
            // Runs on the caller's thread while changeLock is held.
            onActive(lastParam, startTime, activeCount);//当前执行
            
            
            //验证是否可以超时任务:在执行中,不可中断,其他阶段可中断
            boolean isExecuteIng = ( !isExecuteStartActiveIng && !isExecuteTimeOutIng );
            if (!isCanceled)
            {//取消失败,不重新设置计划任务
                // The task was not cancelled, so the task that already started is left to finish and no new
                // one is scheduled.
                return isExecuteIng;
            }
            
            
            // 设置执行激活任务
            scheduledFuture = scheduledExecutor.schedule(timeOutRunnable, delayTime, TimeUnit.MILLISECONDS);
            
            return isExecuteIng;
        } 
        catch (Throwable e)
        {
            onExceptionCaught(e);
            return false;
        }
        finally
        {
            changeLock.unlock();
        }
    }
    
    /**
     * 停止激活任务<br/>
     */
    public boolean stop()
    {
        // Returns false when nothing is pending or the cancel fails. On success, onStop runs on
        // the caller's thread and the state is reset so the next active() starts a new cycle.
        changeLock.lock();
        try
        {
            ScheduledFuture<?> tempScheduledFuture = scheduledFuture;
            if ( (tempScheduledFuture == null) || (tempScheduledFuture.isCancelled()) || (tempScheduledFuture.isDone()) )
            {
                return false;// 已取消或者已执行完成
            }
            
            // 执行中,不可中断,其他阶段可中断
            if ( !tempScheduledFuture.cancel(!isExecuteTimeOutIng) )
            {
                return false;// 中断失败
            }
            
            onStop(getLastParam(), getStartTime(), getActiveCount());//停止时,当前执行,执行回调
            
            scheduledFuture = null;
            isTimeOutRunIng = false;
            isExecuteTimeOutIng = false;
        }
        catch (Throwable e)
        {
            onExceptionCaught(e);
            return false;// 中断失败
        }
        finally
        {
            changeLock.unlock();
        }
        
        return true;//中断成功
    }
    
    
    /**
     * 获取最后参数
     * @return
     */
    public T getLastParam()
    {
        return lastParam;
    }
    
    /**
     * 是否超时运行中
     * @return 【正在等待执行]||[已等待时间]
     */
    public boolean isTimeOutIng()
    {
        return ( isTimeOutRunIng || isExecuteTimeOutIng );// 超时运行中,超时执行中为已超时,等待中为正在等待执行
    }
    
    /**
     * 获取激活计数
     * @return
     */
    public long getActiveCount()
    {
        return activeCount;
    }

    /**
     * 获取开始时间
     * @return
     */
    public long getStartTime()
    {
        return startTime;
    }
    
    /**
     * 是否有新的激活
     * @return
     */
    public boolean isExistNewActive()
    {
        return isExistNewActive;
    }
    
    /**
     * 获取延迟时间
     * @return
     */
    public long getDelayTime()
    {
        return delayTime;
    }

    /**
     * 设置延迟时间
     * @param delayTime
     */
    public void setDelayTime(long delayTime)
    {
        this.delayTime = delayTime;
    }
    
    /**
     * 获取唯一标识
     * @return
     */
    public U getUniqueNumber()
    {
        return uniqueNumber;
    }
    
    /**
     * 设置唯一标识
     * @param uniqueNumber
     */
    public void setUniqueNumber(U uniqueNumber)
    {
        U oldUniqueNumber = this.uniqueNumber;
        
        this.uniqueNumber = uniqueNumber;
        
        onUniqueNumberChange(oldUniqueNumber, getUniqueNumber());
    }
    
    /**
     * 超时任务<br/>
     */
    private Runnable timeOutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            executeLock.lock();
            try
            {
                // If stop() already cleared isTimeOutRunIng, a task that started anyway skips
                // onTimeOut.
                if (isTimeOutRunIng)
                {
                    isExecuteTimeOutIng = true;
                    onTimeOut(lastParam, startTime, activeCount);
                }
            } 
            catch (Throwable e)
            {
                onExceptionCaught(e);
            }
            finally
            {
                // Flags are cleared under changeLock so that active() sees a consistent idle
                // state.
                changeLock.lock();
                try
                {
                    isTimeOutRunIng = false;
                    isExecuteTimeOutIng = false;
                }
                finally
                {
                    changeLock.unlock();
                }
                
                // executeLock is released before the replay so the replayed cycle's start thread
                // is not blocked by this one.
                executeLock.unlock();
                
                // Replays only the last deferred parameter. active() resets isExistNewActive.
                if (isExistNewActive) TimeOutActive.this.active(lastParam);
            }
        }
    };
    
    /**
     * 开始激活任务<br/>
     * 在新线程中接收第一个激活执行,后续激活执行在激活线程最前面执行
     */
    private Runnable startActiveRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // executeLock serializes onStartActive with onTimeOut, so a timeout that fires
            // meanwhile waits for it to finish.
            executeLock.lock();
            try
            {
                isExecuteStartActiveIng = true;
                onStartActive(lastParam, startTime);//直接执行
            } 
            catch (Throwable e)
            {
                onExceptionCaught(e);
            }
            finally
            {
                changeLock.lock();
                try
                {
                    isExecuteStartActiveIng = false;
                }
                finally
                {
                    changeLock.unlock();
                }
                
                executeLock.unlock();
                
                if (isExistNewActive) TimeOutActive.this.active(lastParam);//有新激活执行,执行
            }
        }
    };
    

    public static void main(String[] args)
    {
        // Each call reschedules the 40 ms timeout, so onTimeOut fires only when the gap between
        // calls exceeds the delay.
        TimeOutActive<String, Long> timeOutActive = new TimeOutActive<String, Long>(40)
        {
            
            @Override
            public void onTimeOut(Long lastParam, long startTime, long activeCount)
            {
                System.out.println("超时了，" + activeCount + "  " + (System.currentTimeMillis() - startTime));
            }
            
            /**
             * 激活
             */
            @Override
            public void onActive(Long lastParam, long startTime, long activeCount)
            {
            }
            
            /**
             * 空闲开始激活
             */
            @Override
            public void onStartActive(Long lastParam, long startTime)
            {
                System.out.println("开始激活，");
            }
            
        };
        
        for (int i = 0; i < 100000; i++)
        {
            
            timeOutActive.active(System.currentTimeMillis());
            ThreadUtil.sleep(1);
        }
        System.out.println("完了");
    }
    
}
