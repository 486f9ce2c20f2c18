/*
 * Keeps one timeout tracker per key in a concurrent map and turns each tracker's own callbacks
 * into map-level events that carry the key. Callers use active, setDelayTime and stop, and each of
 * these goes through build. build returns the cached tracker, or creates and caches one under
 * buildLock, so a key gets at most one tracker even when threads race. Subclasses must implement
 * onTimeOut and may override the other hooks. A tracker built without an explicit delay takes the
 * map-wide delayTime that is current when it is created.
 */
package com.java.comn.thread;

import com.java.comn.util.SmallTool;
import com.java.comn.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @描述：    <b>功能描述：</b>超时激活容器 <br/>
 */
public abstract class TimeOutActiveMap<U,T>
{
	/**
	 * Read without locking by getTimeOutActive; every write happens while buildLock is held.
	 */
	private Map<U,TimeOutActive<U,T>> cacheMap = new ConcurrentHashMap<U,TimeOutActive<U,T>>();
	private ReentrantLock buildLock = new ReentrantLock();
	/**
	 * Milliseconds; copied into each tracker when build creates it, so a later change leaves
	 * existing trackers as they are.
	 */
	private long delayTime = 3000;//默认3秒
	
	/**
	 * 
	 * @描述: 超时时，会触发的事件
	 * @参数:@param uniqueNumber
	 * @参数:@param lastParam
	 * @参数:@param startTime
	 * @参数:@param activeCount
	 * @返回:void
	 */
    public abstract void onTimeOut(U uniqueNumber,T lastParam,long startTime,long activeCount);
    
    /**
     * 
     * @描述: 激活后，会触发的事件
     * @参数:@param uniqueNumber
     * @参数:@param lastParam
     * @参数:@param startTime
     * @返回:void
     */
    public void onStartActive(U uniqueNumber,T lastParam,long startTime){}
    
    public void onActive(U uniqueNumber,T lastParam,long startTime,long activeCount){}
    
    /**
     * 
     * @描述: 当停止时，会触发的事件
     * @参数:@param uniqueNumber
     * @参数:@param lastParam
     * @参数:@param startTime
     * @参数:@param activeCount
     * @返回:void
     */
    public void onStop(U uniqueNumber,T lastParam,long startTime,long activeCount){}
    
    /**
     * 
     * @描述: 当捕获到异常时触发的事件
     * @参数:@param cause
     * @返回:void
     */
    public void onExceptionCaught(Throwable cause){
    	cause.printStackTrace();
    }
    
	public TimeOutActiveMap(){}

	public TimeOutActiveMap(long delayTime){
		this.delayTime = delayTime;
	}
	
	/**
	 * (重新计时)
	 * @描述: <b>功能描述</b>  激活<br/>
	 * @参数:@param uniqueNumber  标识号 <br/>
	 * @参数:@return <br/>
	 * @返回:boolean<br/>
	 */
	public boolean active(U uniqueNumber){
		return active(uniqueNumber,null,null);
	}
	
	/**
	 * (重新计时)
	 * @描述: <b>功能描述</b> 激活 <br/>
	 * @参数:@param uniqueNumber 标识号  <br/>
	 * @参数:@param lastParam 参数<br/>
	 * @参数:@return <br/>
	 * @返回:boolean<br/>
	 */
	public boolean active(U uniqueNumber,T lastParam){
		return active(uniqueNumber,lastParam,null);
	}


	/**
	 * @param delayTime 毫秒(重新计时)
	 * @描述: <b>功能描述</b> 激活 <br/>
	 * @参数:@param uniqueNumber 标识号  <br/>
	 * @参数:@param lastParam 参数<br/>
	 * @参数:@return <br/>
	 * @返回:boolean<br/>
	 */
	public boolean active(U uniqueNumber,T lastParam,Long delayTime){
		// Creates the tracker on first use; a non-null delayTime here becomes its initial delay
		// even when it is zero or negative.
		TimeOutActive<U,T> timeOutActive = build(uniqueNumber,delayTime);
		if(timeOutActive == null){
			return false;
		}
		// Only a positive delay is passed on; null, zero or negative falls back to the tracker's
		// own delay. Example: active(k, p, 0L) on a new key builds a tracker with delay 0 and then
		// calls active(p).
		if(delayTime != null && delayTime > 0){
			return timeOutActive.active(lastParam,delayTime);
		}else{			
			return timeOutActive.active(lastParam);
		}
	}

	/**
	 * @param delayTime 毫秒
	 * @描述: <b>功能描述</b> 设置延迟时间 <br/>
	 * @参数:@param uniqueNumber 标识号  <br/>
	 * @参数:@return <br/>
	 * @返回:boolean<br/>
	 */
	public boolean setDelayTime(U uniqueNumber,long delayTime){
		// An unknown key gets a new tracker created with this delay, which is then set again on
		// it.
		TimeOutActive<U,T> timeOutActive = build(uniqueNumber,delayTime);
		if(timeOutActive == null){
			return false;
		}
		timeOutActive.setDelayTime(delayTime);
		return true;
	}
	
	/**
	 * @描述: <b>功能描述</b> 停止活动 <br/>
	 * @参数:@param uniqueNumber 标识号  <br/>
	 * @参数:@return <br/>
	 * @返回:boolean<br/>
	 */
	public boolean stop(U uniqueNumber){
		// Calling stop on a key with no tracker first creates and caches one with the default
		// delay, then stops it.
		TimeOutActive<U,T> timeOutActive = build(uniqueNumber);
		if(timeOutActive == null){
			return false;
		}
		return timeOutActive.stop();
	}
	
	private TimeOutActive<U,T> build(U uniqueNumber){
		return build(uniqueNumber,null);
	}
	
	private TimeOutActive<U,T> build(U uniqueNumber,Long delayTime){
		// A null key yields null, which each public caller turns into false.
		if(uniqueNumber == null){
			return null;
		}
		TimeOutActive<U,T> timeOutActive = getTimeOutActive(uniqueNumber);
		if(timeOutActive != null){
			return timeOutActive;
		}
		// The unlocked lookup above serves the common case; the second lookup under the lock keeps
		// two racing threads from each creating a tracker for the same key.
		buildLock.lock();
		try{
			timeOutActive = getTimeOutActive(uniqueNumber);
			if(timeOutActive != null){
				return timeOutActive;
			}
			delayTime = delayTime != null ? delayTime : getDelayTime();
			timeOutActive = new TimeOutActive<U,T>(uniqueNumber,delayTime)
			{
				// Each forwarded event adds the key, and fires only while the tracker's current
				// number still equals the key it was built for.
				public void onStartActive(T lastParam,long startTime)
				{
					U tempUniqueNumber = getUniqueNumber();
					if(tempUniqueNumber != null && SmallTool.isEqual(tempUniqueNumber,uniqueNumber))
					{
						TimeOutActiveMap.this.onStartActive(tempUniqueNumber, lastParam, startTime);
					}
				}
				
				public void onActive(T lastParam,long startTime,long activeCount){
					U tempUniqueNumber = getUniqueNumber();
					if(tempUniqueNumber != null && SmallTool.isEqual(tempUniqueNumber,uniqueNumber))
					{
						TimeOutActiveMap.this.onActive(tempUniqueNumber, lastParam, startTime, activeCount);
					}
				}
				
				public void onTimeOut(T lastParam,long startTime,long activeCount){
					U tempUniqueNumber = getUniqueNumber();
					if(tempUniqueNumber != null && SmallTool.isEqual(tempUniqueNumber,uniqueNumber))
					{
						TimeOutActiveMap.this.onTimeOut(tempUniqueNumber, lastParam, startTime, activeCount);
					}
				}
				
				public void onStop(T lastParam,long startTime,long activeCount){
					U tempUniqueNumber = getUniqueNumber();
					if(tempUniqueNumber != null && SmallTool.isEqual(tempUniqueNumber,uniqueNumber))
					{
						TimeOutActiveMap.this.onStop(tempUniqueNumber, lastParam, startTime, activeCount);
					}
				}
				
				// Registers this same tracker under the new key through addTimeOutActive.
				public void onUniqueNumberChange(U oldUniqueNumber,U newUniqueNumber){
					addTimeOutActive(newUniqueNumber,this);
				}
			};
			cacheMap.put(uniqueNumber, timeOutActive);
		}catch (Throwable e){
			onExceptionCaught(e);
		}finally{
			buildLock.unlock();
		}
		return timeOutActive;
	}
	
	public boolean removeTimeOutActive(U uniqueNumber){
		if(uniqueNumber == null){
			return false;
		}
		// The unlocked check lets absent keys return without taking the lock.
		if(getTimeOutActive(uniqueNumber) == null){
            return false;
		}
		buildLock.lock();
		try{
			// Removes under the lock, then stops the removed tracker; the method returns false
			// only for a null or absent key or a failure.
			TimeOutActive<U,T> timeOutActive =  cacheMap.remove(uniqueNumber);
			if(timeOutActive != null){
				timeOutActive.stop();
			}		
		}catch (Throwable e){
			onExceptionCaught(e);
			return false;
		}finally{
			buildLock.unlock();
		}
		return true;
	}
	
	private boolean addTimeOutActive(U uniqueNumber,TimeOutActive<U,T> timeOutActive){
		if(uniqueNumber == null || timeOutActive == null){
			return false;
		}
		// Returns false when the key already maps to this very tracker; otherwise it replaces any
		// tracker stored under the key.
		if(timeOutActive == getTimeOutActive(uniqueNumber)){
			return false;
		}
		buildLock.lock();
		try{
			cacheMap.put(uniqueNumber, timeOutActive);
		}catch (Throwable e){
			onExceptionCaught(e);
			return false;
		}finally{
			buildLock.unlock();
		}
		return true;
	}
	
	public TimeOutActive<U,T> getTimeOutActive(U uniqueNumber){
		if(uniqueNumber == null){
			return null;
		}
		return cacheMap.get(uniqueNumber);
	}

	public List<U> getAllUniqueNumber(){
		// Copies, so later map changes do not show in the returned lists.
		return new ArrayList<U>(cacheMap.keySet());
	}
	
	public List<TimeOutActive<U,T>> getAllTimeOutActive(){
		return new ArrayList<TimeOutActive<U,T>>(cacheMap.values());
	}

	public long getDelayTime() {
		return delayTime;
	}

	/**
	 * Affects only trackers built after this call.
	 */
	public void setDelayTime(long delayTime) {
		this.delayTime = delayTime;
	}
	
    public static void main(String[] args) {
		// Demo with a 5000 ms delay; the timeout handler prints the key, the time since startTime,
		// and the current keys and trackers.
		TimeOutActiveMap<String,Long> timeOutActiveMap = new TimeOutActiveMap<String,Long>(5000){

			@Override
			public void onTimeOut(String uniqueNumber,Long lastParam,long startTime, long activeCount) {
				System.out.println("超时："+uniqueNumber +"  "+(System.currentTimeMillis()-startTime));
				System.out.println(getAllUniqueNumber());
				System.out.println(getAllTimeOutActive());
			}
		}; 
		timeOutActiveMap.active("111");
		// The second key is activated 2000 ms after the first.
		ThreadUtil.sleep(2000);
		timeOutActiveMap.active("222");
	}
    
}
