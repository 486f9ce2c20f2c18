/*
 * Merges per-key updates and runs the drained items in parallel through a MessageDisposeQuence.
 * updateData records the latest value and count under heapupLock and calls execute on
 * _lastStatePeacekeepMember. That member's doExecute removes items oldest key first and adds each
 * one to the queue, whose doDispose calls the abstract doExecute. Before adding an item, the drain
 * waits while the queue holds more than three times its max thread number. Timing comes from the
 * queue's own timepiece.
 */
package com.java.comn.thread;

import com.java.comn.assist.Timepiece;
import com.java.comn.util.ThreadUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public abstract class UpdateDataParallelDispose<K,V>
{
	
    /**
     * Pending state for one key: the newest value and the number of merged updates, handed to the
     * queue as one message.
     */
    private class HeapupDataItem{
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
     * Guarded by heapupLock; first-insertion order is the order in which items are drained.
     */
    private Map<K, HeapupDataItem> heapupMap = new LinkedHashMap<K, HeapupDataItem>();
    private ReentrantLock heapupLock = new ReentrantLock();
    
	protected abstract void doExecute(K key,V data,long updateCount);
	
	public void onExecuteBefore(){}

	public void onExecuteLater(){}
	
	public void onExecuteStart(){}

	public void onExecuteComplete(){}
	
	public void onExceptionCaught(Throwable cause){
		cause.printStackTrace();
    }
	
	public UpdateDataParallelDispose(){
		// Field initializers run before this body, so messageParallelDisposeQuence already exists
		// even though it is declared further down. Defaults: 50 threads and a value of 10*60*1000
		// = 600000.
		setParallelMaxThreadCount(50);
		setThreadCelerityDisposeThreadTime(10*60*1000);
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
                // A key that was already drained starts a new item here, and its count restarts
                // from 1.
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
		return messageParallelDisposeQuence.getTimepiece();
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
            // The item is removed before it is queued, so later updates for the key create a new
            // item rather than change one that may be running.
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
    
    public void setParallelMaxThreadCount(int parallelMaxThreadCount){
    	messageParallelDisposeQuence.setNewMessageMaxThreadNumber(parallelMaxThreadCount);
    }
    
    public void setThreadCelerityDisposeThreadTime(int celerityDisposeThreadTime){
    	messageParallelDisposeQuence.setCelerityDisposeThreadTime(celerityDisposeThreadTime);
    }
    
    public MessageDisposeQuence<HeapupDataItem> getParallelDisposeQuence(){
    	return messageParallelDisposeQuence;
    }
    
    private MessageDisposeQuence<HeapupDataItem> messageParallelDisposeQuence = new MessageDisposeQuence<HeapupDataItem>()
	{
		@Override
		public void doDispose(HeapupDataItem heapupDataItem)
		{
        	try
        	{
				// Errors are caught and reported here, so a failing item never propagates into the
				// queue.
				UpdateDataParallelDispose.this.doExecute(heapupDataItem.key, heapupDataItem.value,heapupDataItem.updateCount.get());
			}
        	catch (Throwable e)
        	{
        		UpdateDataParallelDispose.this.onExceptionCaught(e);
			}
		}

		public void onExceptionCaught(Throwable cause)
		{
			UpdateDataParallelDispose.this.onExceptionCaught(cause);
	    }
	};
    
	private LastStatePeacekeepMember<K> _lastStatePeacekeepMember = new LastStatePeacekeepMember<K>()
	{
		@Override
		protected void doExecute(K t)
		{
	        HeapupDataItem heapupDataItem = null;
	        while ((heapupDataItem = getNextHeapupDataItem()) != null)
	        {
	        	try
	        	{
                   // wait while the queue is overloaded, then hand over the item
                   while(messageParallelDisposeQuence.getCurrentMessageCount() > messageParallelDisposeQuence.getNewMessageMaxThreadNumber()*3){
                	   // With the default of 50 threads, the loop sleeps 1000 ms at a time while
                	   // more than 150 messages are pending.
                	   ThreadUtil.sleep(1000);
                   } 
				   // If adding fails, the failure is reported and the loop moves on to the next
				   // item.
				   messageParallelDisposeQuence.addNewMessage(heapupDataItem);
	        	} catch (Exception e){
	        		UpdateDataParallelDispose.this.onExceptionCaught(e);
				}
	        }
		}
		
		@Override
		public void onExecuteBefore()
		{
			UpdateDataParallelDispose.this.onExecuteBefore();
		}
		
		public void onExecuteLater()
		{
			UpdateDataParallelDispose.this.onExecuteLater();
		}
		
		@Override
		public void onExecuteStart()
		{
			UpdateDataParallelDispose.this.onExecuteStart();
		}

		public void onExecuteComplete()
		{
			UpdateDataParallelDispose.this.onExecuteComplete();
		}

		public void onExceptionCaught(Throwable cause)
		{
			UpdateDataParallelDispose.this.onExceptionCaught(cause);
		}
		
	};
    
}
