/*
 * Broadcasts a notification to every registered listener through the inherited PeacekeepMember
 * execution. inform hands the parameters to execute unless no listeners are registered. doExecute,
 * which overrides the parent's hook, calls the abstract onInform once per listener with the same
 * parameter list. The listener set is guarded by a ReentrantLock held for the whole broadcast, so
 * adding or removing listeners from another thread waits until it ends.
 */
package com.java.comn.event;

import com.java.comn.thread.PeacekeepMember;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * 通知监听者, 监听者必须实现该类.
 * 
 * @param <T>
 */
public abstract class InformListener<T, P> extends PeacekeepMember<P> {
	private Set<T> _listenerSet = new HashSet<>();
	private ReentrantLock _listenerSetLock = new ReentrantLock();
	
	/**
	 * 构造方法
	 */
	public InformListener() {
		super(true);
	}
	
	/**
	 * 
	 * 将通知广播到监听者
	 * 
	 * @param listener
	 * @param params
	 */
	public abstract void onInform(T listener, List<P> params);
	
	@Override
    protected void doExecute(List<P> params) {
    	_listenerSetLock.lock();
    	try {
    		// Iterates a copy because the lock is reentrant: an onInform callback on this thread
    		// may call addListener or removeListener and change the live set, which would break an
    		// iterator over it.
    		Iterator<T> iter = new HashSet<>(_listenerSet).iterator();
    		T listener = null;
    		while (iter.hasNext()) {
    			// A catch around each listener means one failing listener does not stop the rest
    			// from being notified.
    			try {
	    			listener = iter.next();
	    			if (listener!=null) {
	    				onInform(listener, params);
	    			} else {
	    				_listenerSet.remove(listener);
	    			}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			_listenerSetLock.unlock();
		}
    }
    
    /**
     * 
     * 发布一则通知
     * 
     * @param param
     */
    public void inform(P... param) {
    	if (_listenerSet.size()==0) {
    		return;
    	}
    	
    	super.execute(param);
    }
    
    /**
     * 
     * 发布一则通知
     * 
     * @param param
     */
    public void inform(List<P> param) {
    	if (_listenerSet.size()==0) {
    		return;
    	}
    	
    	super.execute(param);
    }
    
    /**
     * 
     * 添加事件监听者,线程安全,且返回值表示是否成功
     * 
     * @param listener
     * @return
     */
    public boolean addListener(T listener) {
    	// A null listener is refused with false; otherwise the result is that of HashSet.add,
    	// which is false for a duplicate.
    	if (listener==null) {
    		return false;
    	}
    	
    	_listenerSetLock.lock();
    	try {
    		return _listenerSet.add(listener);
		} finally {
			_listenerSetLock.unlock();
		}
    }
    
    /**
     * 
     * 移除事件监听者,线程安全,且返回值表示是否成功
     * 
     * @param listener
     * @return
     */
    public boolean removeListener(T listener) {
    	if (listener==null) {
    		return false;
    	}
    	
    	_listenerSetLock.lock();
    	try {
    		return _listenerSet.remove(listener);
		} finally {
			_listenerSetLock.unlock();
		}
    }

    /**
     * 
     * 移除所有监听者,线程安全
     */
    public void removeAllListener() {
    	_listenerSetLock.lock();
    	try {
    		_listenerSet.clear();
		} finally {
			_listenerSetLock.unlock();
		}
    }
    
    /**
     * 
     * 获取监听者数量.
     * 
     * @return
     */
    public int getListenerCount() {
    	return _listenerSet.size();
    }
}
