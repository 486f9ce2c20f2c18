/*
 * Counts updates per key, without values, and passes each key with its count to the abstract
 * doExecute. update adds 1 to the key's counter under heapupLock (creating it at 1) and calls
 * execute on _lastStatePeacekeepMember. That member's doExecute removes keys oldest first and runs
 * doExecute for each, timed by timepiece. Example: three update("x") calls before "x" is drained
 * produce a single doExecute("x",3).
 */
package com.java.comn.thread;

import com.java.comn.assist.Timepiece;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 更新状态，更新完后异步处理(比如队列刷数据)
 * 即 doExecute(key,updateCount) 执行时，如果 onExecuteBefore、onExecuteLater、onExecuteComplete、onExecuteStart、 异常捕获发生等待,
 * 此时 update 仍然是可用的
 */
public abstract class UpdateStateDispose<K>
{
    /**
     * Guarded by heapupLock; insertion order means the longest-waiting key is drained first.
     */
    private Map<K, AtomicLong> heapupMap = new LinkedHashMap<K, AtomicLong>();
    private ReentrantLock heapupLock = new ReentrantLock();
    private Timepiece timepiece = Timepiece.build();
    
	protected abstract void doExecute(K key,long updateCount);
	
	public void onExecuteBefore(){}

	public void onExecuteLater(){}
	
	public void onExecuteStart(){}

	public void onExecuteComplete(){}
	
	public void onExceptionCaught(Throwable cause){
		cause.printStackTrace();
    }
	
    public boolean update(K k)
    {
        if (k == null)
            return false;
        heapupLock.lock();
        try
        {
            AtomicLong heapupItem = heapupMap.get(k);
            if (heapupItem == null)
            {
            	// Starts at 1 because this call is the key's first update.
            	heapupItem = new AtomicLong(1);
                heapupMap.put(k, heapupItem);
            }
            else
            {
            	heapupItem.incrementAndGet();
            }
            // Called with heapupLock held; the lock is reentrant, so a drain on this thread may
            // lock it again.
            _lastStatePeacekeepMember.execute();
        }
        finally
        {
            heapupLock.unlock();
        }
        return true;
    }

    public int getHeapupSize()
    {
        return heapupMap.size();
    }
    
    private Map.Entry<K,AtomicLong> getNextHeapupItem()
    {
        heapupLock.lock();
        try
        {
            Iterator<Map.Entry<K,AtomicLong>> iter = heapupMap.entrySet().iterator();
            if(!iter.hasNext())
            {
            	return null;
            }
            Map.Entry<K,AtomicLong> entry = iter.next();
            // Removing the entry before doExecute fixes its count: later updates create a new
            // counter instead of raising this one.
            iter.remove();
            if (entry != null)
            {
                return entry;
            }
            return getNextHeapupItem();
        }
        finally
        {
            heapupLock.unlock();
        }
    }
    
    public Timepiece getTimepiece()
    {
		return timepiece;
	}
    
	private LastStatePeacekeepMember<K> _lastStatePeacekeepMember = new LastStatePeacekeepMember<K>()
	{
		@Override
		protected void doExecute(K t)
		{
			Map.Entry<K,AtomicLong> heapupItem = null;
	        while ((heapupItem = getNextHeapupItem()) != null)
	        {
	        	UpdateStateDispose.this.timepiece.start();
	        	try
	        	{
					// The counter is no longer in the map, so update cannot change the value read
					// here.
					UpdateStateDispose.this.doExecute(heapupItem.getKey(),heapupItem.getValue().get());
				}
	        	catch (Throwable e)
	        	{
					// The failure is reported, and the loop goes on to the next key.
					onExceptionCaught(e);
				}
	        	finally
	        	{
	        		// In finally, so the measurement ends even when doExecute throws.
	        		UpdateStateDispose.this.timepiece.end();
				}
	        }
		}
		
		@Override
		public void onExecuteBefore()
		{
			UpdateStateDispose.this.onExecuteBefore();
		}
		
		public void onExecuteLater()
		{
			UpdateStateDispose.this.onExecuteLater();
		}
		
		@Override
		public void onExecuteStart()
		{
			UpdateStateDispose.this.onExecuteStart();
		}

		public void onExecuteComplete()
		{
			UpdateStateDispose.this.onExecuteComplete();
		}
		
	};
}
