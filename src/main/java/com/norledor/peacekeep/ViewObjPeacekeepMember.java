/*
 * Hands queued items of type T to the subclass's doExecuteList through ViewTool: doUiSyncThread by
 * default, or doUiAsyncThread when the constructor flag is false, which stays fixed afterwards.
 */
package com.norledor.peacekeep;

import com.java.comn.thread.PeacekeepMember;
import com.norledor.util.ViewTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于界面更新的守护队列组件
 *
 * @param <T>
 */
public abstract class ViewObjPeacekeepMember<T> extends PeacekeepMember<T> {
	private boolean _isUiSyncExecute = true;

	/**
	 * 界面执行默认为Sync
	 */
	public ViewObjPeacekeepMember() {
	}

	/**
	 * 用于界面更新的守护队列组件
	 * 
	 * @param isUiSyncExecute
	 */
	public ViewObjPeacekeepMember(boolean isUiSyncExecute) {
		this._isUiSyncExecute = isUiSyncExecute;
	}

	protected abstract void doExecuteList(List<T> list);

	@Override
	protected void doExecute(final List<T> list) {
		if (this._isUiSyncExecute) {
			ViewTool.doUiSyncThread(new Runnable() {
				@Override
				public void run() {
					doExecuteList(list);
				}
			});
		} else {
			// The async runnable gets its own copy, so later changes to the list passed in do not
			// reach it.
			List<T> tempList = new ArrayList<T>(list);
			ViewTool.doUiAsyncThread(new Runnable() {
				@Override
				public void run() {
					doExecuteList(tempList);
				}
			});
		}
	}
}
