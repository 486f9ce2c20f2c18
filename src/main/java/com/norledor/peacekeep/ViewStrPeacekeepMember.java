/*
 * Joins each batch of queued strings, in order, into one reused buffer and hands the text to
 * doExecuteStr through ViewTool, by doUiSyncThread by default or doUiAsyncThread if chosen.
 */
package com.norledor.peacekeep;

import com.java.comn.thread.PeacekeepMember;
import com.norledor.util.ViewTool;

import java.util.List;

/**
 * 用于界面更新的守护队列组件
 */
public abstract class ViewStrPeacekeepMember extends PeacekeepMember<String> {
	private StringBuffer _strCache = new StringBuffer(1024);
	private boolean _isUiSyncExecute = true;

	/**
	 * 界面执行默认为Sync
	 */
	public ViewStrPeacekeepMember() {
	}

	/**
	 * 用于界面更新的守护队列组件
	 * 
	 * @param isUiSyncExecute
	 */
	public ViewStrPeacekeepMember(boolean isUiSyncExecute) {
		this._isUiSyncExecute = isUiSyncExecute;
	}

	/**
	 * 更新StrBuff到Ui组件上
	 * 
	 * @param text
	 */
	protected abstract void doExecuteStr(final String text);

	@Override
	protected void doExecute(final List<String> list) {
		// Clearing first keeps an earlier batch's text out of this one.
		this._strCache.setLength(0);
		for (int i = 0; i < list.size(); i++) {
			this._strCache.append(list.get(i));
		}
		if (this._isUiSyncExecute) {
			ViewTool.doUiSyncThread(new Runnable() {
				@Override
				public void run() {
					doExecuteStr(_strCache.toString());
				}
			});
		} else {
			// Snapshotting to a String means a later batch clearing _strCache cannot alter the
			// text this async runnable shows; the sync branch reads the buffer itself when it
			// runs.
			final String text = this._strCache.toString();
			ViewTool.doUiAsyncThread(new Runnable() {
				@Override
				public void run() {
					doExecuteStr(text);
				}
			});
		}

	}
}
