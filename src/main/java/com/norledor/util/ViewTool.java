/*
 * Runs work on an SWT UI thread from any thread without ever creating a Display. Both entry points
 * get a live Display from findDisplay, which tries the caller's own Display, then the one
 * remembered in a volatile field, then scans all live threads. A Display disposed between lookup
 * and dispatch is ignored; any other SWT error propagates.
 */
package com.norledor.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

/**
 * 界面线程工具: 把任务交给默认Display的UI线程执行
 */
public final class ViewTool {
	/**
	 * 最近找到的Display
	 */
	private static volatile Display _display;

	/**
	 * 在UI线程中同步执行并等待完成(当前已是UI线程时直接执行)，没有存活的Display时不执行
	 */
	public static void doUiSyncThread(Runnable runnable) {
		Display display = findDisplay();
		if (display == null || runnable == null) {
			return;
		}
		try {
			display.syncExec(runnable);
		} catch (SWTException e) {
			// 查找之后Display已被释放
			if (e.code != SWT.ERROR_DEVICE_DISPOSED) {
				throw e;
			}
		}
	}

	/**
	 * 投递到UI线程异步执行后立即返回，没有存活的Display时不执行
	 */
	public static void doUiAsyncThread(Runnable runnable) {
		Display display = findDisplay();
		if (display == null || runnable == null) {
			return;
		}
		try {
			display.asyncExec(runnable);
		} catch (SWTException e) {
			if (e.code != SWT.ERROR_DEVICE_DISPOSED) {
				throw e;
			}
		}
	}

	/**
	 * 查找存活的Display，不会新建(Display.getDefault()会在调用线程上新建)
	 */
	private static Display findDisplay() {
		Display display = Display.getCurrent();
		if (display == null) {
			display = _display;
		}
		if (display == null || display.isDisposed()) {
			display = null;
			// Scans every live thread; the first one that owns a Display is taken.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				display = Display.findDisplay(thread);
				if (display != null) {
					break;
				}
			}
		}
		if (display == null || display.isDisposed()) {
			return null;
		}
		// Remembered so that later calls from non-UI threads can skip the thread scan.
		_display = display;
		return display;
	}
}
