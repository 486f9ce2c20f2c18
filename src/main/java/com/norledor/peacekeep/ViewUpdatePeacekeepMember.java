/*
 * Runs four hooks for each value in a fixed order: doUpdateFirst through ViewTool.doUiSyncThread,
 * doThreadFirst on the calling thread, doUpdateSecond through doUiSyncThread again, then
 * doThreadSecond on the calling thread. Only doUpdateFirst must be written; the other three do
 * nothing unless overridden.
 */
package com.norledor.peacekeep;

import com.java.comn.thread.LastStatePeacekeepMember;
import com.norledor.util.ViewTool;

/**
 * 用于刷新界面数据的守护队列组件
 */
public abstract class ViewUpdatePeacekeepMember extends LastStatePeacekeepMember<Long> {

	/**
	 * 更新视图
	 * 
	 * @param value
	 */
	protected abstract void doUpdateFirst(Long value);

	/**
	 * 更新之后第一个异步线程
	 * 
	 * @param value
	 */
	protected void doThreadFirst(Long value) {
	}

	/**
	 * 更新之后第一次执行完成同步线程
	 * 
	 * @param value
	 */
	protected void doUpdateSecond(Long value) {
	}

	/**
	 * 更新之后第二个异步线程
	 * 
	 * @param value
	 */
	protected void doThreadSecond(Long value) {
	}

	@Override
	protected void doExecute(final Long value) {
		ViewTool.doUiSyncThread(new Runnable() {
			@Override
			public void run() {
				// Each hook's exception is caught and printed, so one failing step does not stop
				// the steps after it.
				try {
					doUpdateFirst(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			doThreadFirst(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ViewTool.doUiSyncThread(new Runnable() {
			@Override
			public void run() {
				try {
					doUpdateSecond(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			doThreadSecond(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
