/*
 * Buffers items from any number of callers in a shared list and drains them in batches through
 * doExecute, with at most one draining runnable active per instance. execute appends items to the
 * cache under cacheListLock, then under executeLock either hands the runnable to
 * ThreadUtil.doThread or, if a run is already active, sets isExistNewExecute so that run makes
 * another pass. Each pass moves up to onceMaxExecuteCount items into a fresh list, and only once
 * at least onceMinExecuteCount items are waiting. It then runs onExecuteBefore, doExecute and
 * onExecuteLater timed by timepiece, and repeats while new calls arrive or a full batch remains.
 * isExecuteIng is cleared only in the runnable's finally block, under executeLock.
 */
package com.java.comn.thread;

import com.java.comn.assist.Timepiece;
import com.java.comn.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 同步工具
 * 保证执行有序性
 * 启次执行参数有序性
 *
 */
public abstract class PeacekeepMember<T>
{
    /**执行锁**/
    private ReentrantLock executeLock = new ReentrantLock();
    
    /**缓存锁**/
    private ReentrantLock cacheListLock = new ReentrantLock();
    
    /**是否正在执行中**/
    private volatile boolean isExecuteIng;
    
    /**是否有新的执行**/
    private volatile boolean isExistNewExecute;
    
    /**每次执行最少执行数量**/
    private Integer onceMinExecuteCount;
    
    /**每次执行最多执行数量**/
    private Integer onceMaxExecuteCount;
    
    /**是否支持空数据,即无数据也执行**/
    private final boolean isSupportEmptyData;
    
    /**缓存**/
    private volatile List<T> cacheList;
    
    /**计时器**/
    private Timepiece timepiece = Timepiece.build();
    
    public PeacekeepMember()
    {
        // With no arguments there is no minimum or maximum batch size, empty runs are off, and the
        // cache is a new ArrayList.
        this(null, null, null);
    }
    
    public PeacekeepMember(boolean isSupportEmptyData)
    {
        this(null, null, null, isSupportEmptyData);
    }
    
    public PeacekeepMember(List<T> cacheList)
    {
        this(cacheList, null);
    }
    
    public PeacekeepMember(List<T> cacheList, boolean isSupportEmptyData)
    {
        this(cacheList, null, isSupportEmptyData);
    }
    
    public PeacekeepMember(Integer onceMaxExecuteCount)
    {
        this(null, null, onceMaxExecuteCount);
    }
    
    public PeacekeepMember(Integer onceMaxExecuteCount, boolean isSupportEmptyData)
    {
        this(null, null, onceMaxExecuteCount, isSupportEmptyData);
    }
    
    public PeacekeepMember(Integer onceMinExecuteCount, Integer onceMaxExecuteCount)
    {
        this(null, onceMinExecuteCount, onceMaxExecuteCount);
    }
    
    public PeacekeepMember(Integer onceMinExecuteCount, Integer onceMaxExecuteCount, boolean isSupportEmptyData)
    {
        this(null, onceMinExecuteCount, onceMaxExecuteCount, isSupportEmptyData);
    }
    
    public PeacekeepMember(List<T> cacheList, Integer onceMaxExecuteCount)
    {
        this(cacheList, null, onceMaxExecuteCount);
    }
    
    public PeacekeepMember(List<T> cacheList, Integer onceMaxExecuteCount, boolean isSupportEmptyData)
    {
        this(cacheList, null, onceMaxExecuteCount, isSupportEmptyData);
    }
    
    public PeacekeepMember(List<T> cacheList, Integer onceMinExecuteCount, Integer onceMaxExecuteCount)
    {
        this(cacheList, onceMinExecuteCount, onceMaxExecuteCount, false);
    }
    
    /**
     * 构造方法
     * @param cacheList 缓存列表
     * @param onceMinExecuteCount 每次执行最小数量
     * @param onceMaxExecuteCount 每次执行最大数量
     * @param isSupportEmptyData 是否支持空数据
     */
    public PeacekeepMember(List<T> cacheList, Integer onceMinExecuteCount, Integer onceMaxExecuteCount, boolean isSupportEmptyData)
    {
        // The setters store the values as given, and checkAdjustOnceExecuteCount then swaps them
        // if they are reversed, so arguments (10, 3) end as min 3 and max 10.
        setOnceMinExecuteCount(onceMinExecuteCount);
        setOnceMaxExecuteCount(onceMaxExecuteCount);
        checkAdjustOnceExecuteCount();
        
        this.isSupportEmptyData = isSupportEmptyData;
        
        // A passed list is stored by reference and becomes the live cache; a null list gets a new
        // ArrayList.
        this.cacheList = cacheList;
        if (this.cacheList == null)
        {
            this.cacheList = new ArrayList<>();
        }
    }
    
    /**
     * 执行外围数据
     * @param data
     */
    protected abstract void doExecute(List<T> data);
    
    /**
     * 执行前置数据
     */
    public void onExecuteBefore()
    {
        
    }
    
    /**
     * 执行后置数据
     */
    public void onExecuteLater()
    {
        
    }
    
    /**
     * 每次执行开始前回调
     */
    public void onExecuteStart()
    {
        
    }
    
    /**
     * 每次执行完成回调
     */
    public void onExecuteComplete()
    {
        
    }
    
    /**
     * 捕获异常
     * @param throwable
     */
    public void onExceptionCaught(Throwable throwable)
    {
        // Every caught failure in the class, from the hooks, the cache operations or the thread
        // hand-off, is routed here, so an override sees them all.
        throwable.printStackTrace();
    }
    
    
    
    @SafeVarargs
    public final void execute(T... obj)
    {
        // A non-empty array is wrapped by Arrays.asList; a null or empty array starts a run only
        // when empty data is supported.
        if ((obj != null) && (obj.length > 0))
        {
            execute(Arrays.asList(obj));
        }
        else if (isSupportEmptyData())
        {
            // The cast selects the Collection overload rather than this varargs method; a null
            // collection adds nothing, and only the empty-data flag lets the run proceed.
            execute((Collection<T>) null);
        }
    }
    
    /**
     * 执行
     * @param list
     */
    public final void execute(Collection<T> list)
    {
        // Calls that add nothing are dropped unless empty runs are allowed, so execute(emptyList)
        // with isSupportEmptyData false does nothing.
        if ( (!(addToCacheList(list))) && (!(isSupportEmptyData())) )
        {
            return;
        }
        
        executeLock.lock();
        try
        {
            // The new items are already in the cache, so setting the flag is enough: the active
            // loop sees it and makes another pass instead of a second runnable starting.
            if (isExecuteIng)
            {
                isExistNewExecute = true;
                return;
            }
            
            // Set before the hand-off and under the same lock, so a concurrent caller can't launch
            // a second runnable.
            isExecuteIng = true;
            isExistNewExecute = false;
            
            ThreadUtil.doThread(runnable);
        }
        catch (Throwable e)
        {
            // If the hand-off throws, no run exists, so isExecuteIng is reset to let the next
            // execute try again.
            onExceptionCaught(e);
            isExecuteIng = false;
        }
        finally
        {
            executeLock.unlock();
        }
    }
    
    /**
     * 获取缓存大小
     * @return
     */
    public final int getCacheSize()
    {
        return cacheList.size();
    }
    
    /**
     * 清除缓存
     * @return
     */
    public int clearCache()
    {
        // Returns how many items were dropped; holding cacheListLock keeps this from interleaving
        // with addToCacheList or transferCache.
        int cacheSize = 0;
        
        cacheListLock.lock();
        try
        {
            cacheSize = getCacheSize();
            cacheList.clear();
        }
        catch (Throwable e)
        {
            onExceptionCaught(e);
            return cacheSize;
        }
        finally
        {
            cacheListLock.unlock();
        }
        
        return cacheSize;
    }
    
    
    
    /**
     * 获取每次执行最小数量
     * @return
     */
    public Integer getOnceMinExecuteCount()
    {
        return onceMinExecuteCount;
    }

    /**
     * 获取每次执行最大数量
     * @return
     */
    public Integer getOnceMaxExecuteCount()
    {
        return onceMaxExecuteCount;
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
     * 是否支持空数据
     * @return
     */
    public boolean isSupportEmptyData()
    {
        return isSupportEmptyData;
    }
    
    

    /**
     * 设置每次执行最小数量
     * @param onceMinExecuteCount
     */
    public PeacekeepMember<T> setOnceMinExecuteCount(Integer onceMinExecuteCount)
    {
        this.onceMinExecuteCount = onceMinExecuteCount;
        
        return this;
    }

    /**
     * 设置每次执行最大数量
     * @param onceMaxExecuteCount 每次执行最大数量
     */
    public PeacekeepMember<T> setOnceMaxExecuteCount(Integer onceMaxExecuteCount)
    {
        this.onceMaxExecuteCount = onceMaxExecuteCount;
        
        return this;
    }
    
    /**
     * 检测调整 最大最小执行数量
     */
    public PeacekeepMember<T> checkAdjustOnceExecuteCount()
    {
        // A null on either side leaves both values unchanged. The setters don't call this, so call
        // it after changing the limits.
        Integer onceMinExecuteCount = this.onceMinExecuteCount;
        Integer onceMaxExecuteCount = this.onceMaxExecuteCount;
        if ( (onceMinExecuteCount != null) && (onceMaxExecuteCount != null) && (onceMaxExecuteCount < onceMinExecuteCount) )
        {//最大小于最小,则交换两者的值:确保onceMaxExecuteCount >= onceMinExecuteCount
            this.onceMinExecuteCount = onceMaxExecuteCount;
            this.onceMaxExecuteCount = onceMinExecuteCount;
        }
        
        return this;
    }



    /**
     * 添加到缓存列表
     * @param list
     * @return 是否添加成功
     */
    private final boolean addToCacheList(Collection<T> list)
    {
        // A null or empty input returns false, which execute reads as nothing new.
        if ( (list == null) || (list.size() == 0) )
        {
            return false;
        }
        
        cacheListLock.lock();
        try
        {
            cacheList.addAll(list);
        }
        catch (Throwable e)
        {
            onExceptionCaught(e);
            return true;
        }
        finally
        {
            cacheListLock.unlock();
        }

        return true;
    }
    
    /**
     * 转移缓存中数据
     * @param executeList
     * @return
     */
    private final boolean transferCache(List<T> executeList)
    {
        // Returns false and moves nothing when the cache is empty or holds fewer than the minimum;
        // otherwise it moves one batch, keeping order.
        cacheListLock.lock();
        try
        {
            int cacheSize = getCacheSize();
            
            if (cacheSize <= 0)
            {
                return false;
            }
            
            Integer onceMinExecuteCount = getOnceMinExecuteCount();//每次执行最小数量
            // A null or non-positive minimum means no minimum; with min 5 and 3 cached items
            // nothing moves and the items wait.
            if ( (onceMinExecuteCount != null) && (onceMinExecuteCount > 0) && (cacheSize < onceMinExecuteCount) )
            {//判断每次执行最小数量
                return false;
            }
            
            Integer onceMaxExecuteCount = getOnceMaxExecuteCount();//每次执行最大数量
            // With max 100 and 250 cached, the first 100 are copied and clearing the subList view
            // removes them from the cache, leaving 150 for later passes.
            if ( (onceMaxExecuteCount != null) && (onceMaxExecuteCount > 0) && (onceMaxExecuteCount < cacheSize))
            {
                List<T> tempList = cacheList.subList(0, onceMaxExecuteCount);
                
                executeList.addAll(tempList);
                
                tempList.clear();
            }
            else
            {
                // With no positive maximum, or a cache no larger than it, the whole cache is taken
                // in one batch.
                executeList.addAll(cacheList);
                
                cacheList.clear();
            }
        }
        catch (Throwable e)
        {
            onExceptionCaught(e);
            
            return false;
        }
        finally
        {
            cacheListLock.unlock();
        }
        
        return true;
    }
    
    /**
     * Applies the same empty and minimum checks as transferCache without moving anything; the loop
     * uses it both to decide on a transfer and to decide whether to go round again.
     */
    private final boolean isExistTransferData()
    {
        int cacheSize = getCacheSize();
        
        if (cacheSize <= 0)
        {
            return false;
        }
        
        Integer onceMinExecuteCount = getOnceMinExecuteCount();//每次执行最小数量
        if ( (onceMinExecuteCount != null) && (onceMinExecuteCount > 0) && (cacheSize < onceMinExecuteCount) )
        {//判断每次执行最小数量
            return false;
        }
        
        return true;
    }
    
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // onExecuteStart runs once per launch, and onExecuteComplete runs once after the
                // loop ends.
                onExecuteStart();//回调执行开始
                
                while (true)
                {
                    // Clearing the flag under executeLock at the start of each pass means any
                    // execute call after this point sets it again and forces one more pass.
                    executeLock.lock();
                    try
                    {
                        isExistNewExecute = false;//在这里改写，确保每次重新执行一次 ，保证后续操作可执行，防范其他情况
                    }
                    finally
                    {
                        executeLock.unlock();
                    }
                    
                    // Each pass builds a new list, so doExecute gets a list that later passes do
                    // not reuse.
                    List<T> executeList = new ArrayList<>();
                    
                    if (isExistTransferData())
                    {
                        transferCache(executeList);
                    }
                    
                    // With empty data supported, doExecute also runs on an empty list, for example
                    // when 3 items wait below a minimum of 5.
                    if ( (executeList.size() > 0) || (isSupportEmptyData()) )
                    {//多线程下，不一定有数据，需要判断
                        timepiece.start();
                        
                        try
                        {
                            // A failure in any hook is caught per pass, so the loop continues and
                            // timepiece.end still runs.
                            onExecuteBefore();
                            doExecute(executeList);
                            onExecuteLater();
                        }
                        catch (Throwable e)
                        {
                            onExceptionCaught(e);
                        }
                        finally
                        {
                            timepiece.end();
                        }
                    }
                    
                    // The loop stops only when no call arrived during the pass and no full batch
                    // is waiting; with min 5 and 3 items left it exits, and those items wait for a
                    // later execute.
                    if ( !(isExistNewExecute || isExistTransferData()) )
                    {
                        break;
                    }
                } 
                
                onExecuteComplete();//回调执行完成
            }
            catch (Throwable e)
            {
                onExceptionCaught(e);
            }
            finally
            {
                // Under executeLock, a call that set the flag after the loop's last check leads to
                // a relaunch; otherwise isExecuteIng is cleared so the next execute starts a new
                // run.
                executeLock.lock();
                try
                {
                    if (isExistNewExecute)
                    {
                        ThreadUtil.doThread(runnable);//与isExecuteIng联合使用，确保单次执行实例，对应一执行线程，确保多线程下有序
                    }
                    else
                    {
                        isExecuteIng = false;
                    }
                }
                finally
                {
                    executeLock.unlock();
                }
            }
        }
    };
    
}
