/*
 * Collects updates per key and hands them to the abstract doExecute one key at a time, merging
 * updates that arrive before a key is taken. updateData stores the latest value in an
 * insertion-ordered map under heapupLock, bumps that key's counter, then calls execute on
 * _lastStatePeacekeepMember. That member's doExecute drains the map oldest key first and times
 * each call with timepiece. The lifecycle hooks are forwarded from that member. Example:
 * updateData("a",1) then updateData("a",2), both before "a" is drained, give doExecute("a",2,2).
 */
package com.java.comn.thread;

import com.java.comn.assist.Timepiece;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public abstract class UpdateDataDispose<K,V>
{

    /**
     * Pending state for one key: the newest value and how many updates were merged into it.
     */
    private class HeapupDataItem
    {
        public K key;
        public V value;
        public AtomicLong updateCount = new AtomicLong(0);

        public HeapupDataItem(K key, V value)
        {
            this.key = key;
            this.value = value;
        }

    }

    /**
     * Guarded by heapupLock; it keeps first-insertion order, and updating an existing key does not
     * move it.
     */
    private Map<K, HeapupDataItem> heapupMap = new LinkedHashMap<K, HeapupDataItem>();
    private ReentrantLock heapupLock = new ReentrantLock();
    private Timepiece timepiece = Timepiece.build();
    
	protected abstract void doExecute(K key,V data,long updateCount);
	
	public void onExecuteBefore(){}

	public void onExecuteLater(){}
	
	public void onExecuteStart(){}

	public void onExecuteComplete(){}
	
	public void onExceptionCaught(Throwable cause){
		cause.printStackTrace();
    }
	
	public boolean updateData(K k)
    {
    	return updateData(k, null);
    }

    public boolean updateData(K k, V v)
    {
        if (k == null)
            return false;
        heapupLock.lock();
        try
        {
            HeapupDataItem heapupDataItem = heapupMap.get(k);
            if (heapupDataItem == null)
            {
                // A key already taken out by the drain loop starts over here, with a count of 1
                // after the increment below.
                heapupDataItem = new HeapupDataItem(k, v);
                heapupMap.put(k, heapupDataItem);
            }
            else
            {
                heapupDataItem.value = v;
            }
            heapupDataItem.updateCount.incrementAndGet();
            // Called with heapupLock held; the lock is reentrant, so a drain on this thread can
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
    
    public Timepiece getTimepiece()
    {
		return timepiece;
	}
    
    private HeapupDataItem getNextHeapupDataItem()
    {
        heapupLock.lock();
        try
        {
            Iterator<Map.Entry<K, HeapupDataItem> > iter = heapupMap.entrySet().iterator();
            if (!iter.hasNext())
                return null;
            Map.Entry<K, HeapupDataItem> entry = iter.next();
            // The entry is removed before doExecute runs, so later updates for this key build a
            // fresh item instead of changing the one in progress.
            iter.remove();
            if (entry != null)
            {
                return entry.getValue();
            }
            return getNextHeapupDataItem();
        }
        catch (Exception e)
        {
        	// Returning null on failure ends the drain loop.
        	onExceptionCaught(e);
            return null;
        }
        finally
        {
            heapupLock.unlock();
        }
    }
    
	private LastStatePeacekeepMember<K> _lastStatePeacekeepMember = new LastStatePeacekeepMember<K>()
	{
		@Override
		protected void doExecute(K t)
		{
	        HeapupDataItem heapupDataItem = null;
	        while ((heapupDataItem = getNextHeapupDataItem()) != null)
	        {
	        	// Each item is timed on its own; end sits in finally, so a failing doExecute still
	        	// closes the measurement.
	        	UpdateDataDispose.this.timepiece.start();
	        	try
	        	{
					UpdateDataDispose.this.doExecute(heapupDataItem.key, heapupDataItem.value,heapupDataItem.updateCount.get());
				}
	        	catch (Throwable e)
	        	{
	        		// A failure in one item is reported, and the loop goes on to the next.
	        		UpdateDataDispose.this.onExceptionCaught(e);
				}
	        	finally
	        	{
	        		UpdateDataDispose.this.timepiece.end();
				}
	        }
		}
		
		@Override
		public void onExecuteBefore()
		{
			UpdateDataDispose.this.onExecuteBefore();
		}
		
		public void onExecuteLater()
		{
			UpdateDataDispose.this.onExecuteLater();
		}
		
		@Override
		public void onExecuteStart()
		{
			UpdateDataDispose.this.onExecuteStart();
		}

		public void onExecuteComplete()
		{
			UpdateDataDispose.this.onExecuteComplete();
		}

		public void onExceptionCaught(Throwable cause)
		{
			UpdateDataDispose.this.onExceptionCaught(cause);
		}
		
	};
    
}
