package com.java.comn.event.trigger;

import com.java.comn.assist.Dom4jProxy;
import com.java.comn.assist.Timepiece;
import com.java.comn.exception.MsgException;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;
import com.java.comn.util.ThreadUtil;

/**
 * xml监听执行器的抽象<br> 
 */
public abstract class Dom4jExecuteAbstract {

	/**
	 * Set by Dom4jTriggerExecute.addTriggerExecute. Until it is set, every value lookup returns
	 * its default and initListener returns false.
	 */
	private Dom4jProxy dom4jProxy;

	private Dom4jProxy.NodeListener<Boolean> enabledNodeListener;

	protected Timepiece timepiece = Timepiece.build();

	/**
	 * 可译是否能开启事件的xpath
	 */
	public abstract String obtainEnabledXPath();

	/**
	 * 可译执行的具体方法
	 */
	public abstract void doExecute();

	/**
	 * 可译异常处理
	 *
	 * @param cause
	 */
	public void onExceptionCaught(Throwable cause) {
		systemErr(cause);
	}

	/**
	 * 可译执行器执行之前的操作
	 *
	 * @return 返回true时，视为可以执行
	 */
	public boolean onExecuteBefore() {
		return true;
	}

	/**
	 * 可译执行器执行之后的操作
	 */
	public void onExecuteAfter() {
	}

	/**
	 * 可译执行器执行完事后的操作（无论是否正常执行）
	 *
	 * @param isSucceed 是否正常执行
	 */
	public void onExecuteFinish(boolean isSucceed) {
	}

	/**
	 * 可译系统输出
	 *
	 * @param msg
	 */
	protected void onSystemOut(String msg) {
		System.out.println(msg);
	}

	/**
	 * 可译系统错误输出
	 *
	 * @param msg
	 */
	protected void onSystemErr(String msg) {
		System.err.println(msg);
	}

	/**
	 * 可译执行器的名字Xpath
	 */
	public String getExecuteNameXPath() {
		return null;
	}

	/**
	 * 获取执行器的名字
	 */
	public String getExecuteName() {
		// Falls back to the simple class name when no name XPath is given or no proxy is set.
		return getAttributeValue(getExecuteNameXPath(), String.class, getClass().getSimpleName());
	}

	/**
	 * 可译执行器是否能够同时多次执行（触发条件改变以后，执行器没有执行完，此时触发条件再改变）
	 */
	public boolean isParallelExecute() {
		return false;
	}

	/**
	 * 初始化监听器，（若返回false，则不会将此执行器加入到转发器中）
	 *
	 * @return
	 */
	protected boolean initListener() {
		// An empty enabled XPath means the executor is never registered. addTriggerExecute then
		// returns false.
		String enabledXPath = obtainEnabledXPath();
		if (SmallTool.isEmpty(enabledXPath)) {
			return false;
		}

		Dom4jProxy dom4jProxy = getDom4jProxy();
		if (dom4jProxy == null) {
			return false;
		}

		// Removes any listener from an earlier call first, so calling initListener again leaves
		// one enabled-listener on the proxy, not two.
		dom4jProxy.removeListener(enabledNodeListener);
		// Only a true value starts a run. A change to false does nothing.
		enabledNodeListener = dom4jProxy.listener(enabledXPath, false, (value) -> {
			if (value) {
				informExecute();
			}
		});

		if (enabledNodeListener != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 通知执行，（根据isParallelExecute判断是否需要等待之前执行结束）
	 *
	 * @return 返回true，代表开始执行，返回false代表未开始执行
	 */
	public boolean informExecute() {
		return informExecute(isParallelExecute());
	}

	/**
	 * 通知执行
	 *
	 * @param isParallelExecute 是否能同时多次执行
	 *
	 * @return 若返回true，代表开始执行，返回false代表未开始执行
	 */
	public synchronized boolean informExecute(boolean isParallelExecute) {
		// Starts when parallel runs are allowed, or when no run is in progress. Otherwise it
		// returns false and nothing is scheduled. The flag is set here, before the hand-off, so a
		// second call is refused while the first run is handed off or running.
		if (isParallelExecute || !isParallelExecute && !isDoExecuteIng()) {
			isDoExecuteIng = true;
		} else {
			return false;
		}

		// The body is handed to ThreadUtil.doThread. A true return means the run was handed off,
		// not that doExecute has finished.
		ThreadUtil.doThread(() -> {
			boolean isSucceed = false;
			try {
				// When onExecuteBefore returns false, neither doExecute nor onExecuteAfter runs,
				// and onExecuteFinish receives false.
				if (onExecuteBefore()) {
					doExecute();
					onExecuteAfter();

					// Set only after onExecuteAfter returns. An exception in doExecute or
					// onExecuteAfter reports false.
					isSucceed = true;
				}

			} catch (Throwable e) {
				onExceptionCaught(e);
			} finally {
				// A failure in onExecuteFinish is caught here so that the flag reset below still
				// runs.
				try {
					onExecuteFinish(isSucceed);
				} catch (Throwable e) {
					onExceptionCaught(e);
				}
				// Cleared after the finish hook, so a non-parallel trigger is refused until the
				// hooks are done.
				isDoExecuteIng = false;
			}
		});
		return true;
	}

	/**
	 * 获取属性值（默认值为valueType对应的默认值）
	 *
	 * @param <M>
	 * @param xPath
	 * @param valueType
	 *
	 * @return 若节点属性为null、转换出错等，则会返回当前valueType对应的默认值
	 */
	public <M> M getAttributeValue(String xPath, Class<M> valueType) {
		// The default comes from ObjUtil.defaultValueConvert(valueType, null), not from the
		// caller.
		return getAttributeValue(xPath, valueType, ObjUtil.defaultValueConvert(valueType, null));
	}

	/**
	 * 获取属性值
	 *
	 * @param <M>
	 * @param xPath
	 * @param valueType
	 * @param defaultValue
	 *
	 * @return 若节点属性为null、转换出错等，则会返回defaultValue
	 */
	public <M> M getAttributeValue(String xPath, Class<M> valueType, M defaultValue) {
		Dom4jProxy dom4jProxy = getDom4jProxy();
		if (dom4jProxy == null) {
			return defaultValue;
		}

		return dom4jProxy.getAttributeValue(xPath, valueType, defaultValue);
	}

	/**
	 * 获取元素值（默认值为valueType对应的默认值）
	 *
	 * @param <M>
	 * @param xPath
	 * @param valueType
	 *
	 * @return 若节点属性为null、转换出错等，则会返回当前valueType对应的默认值
	 */
	public <M> M getElementValue(String xPath, Class<M> valueType) {
		return getElementValue(xPath, valueType, ObjUtil.defaultValueConvert(valueType, null));
	}

	/**
	 * 获取元素值
	 *
	 * @param <M>
	 * @param xPath
	 * @param valueType
	 * @param defaultValue
	 *
	 * @return 若节点属性为null、转换出错等，则会返回defaultValue
	 */
	public <M> M getElementValue(String xPath, Class<M> valueType, M defaultValue) {
		Dom4jProxy dom4jProxy = getDom4jProxy();
		if (dom4jProxy == null) {
			return defaultValue;
		}

		return dom4jProxy.getElementValue(xPath, valueType, defaultValue);
	}

	/**
	 * 直接输出，快速输出对象信息（自带有识别是哪一个执行器发出的消息）
	 *
	 * @param msg
	 */
	public void systemOut(Object msg) {
		onSystemOut("【" + getExecuteName() + "】" + ObjUtil.toString(msg));
	}

	/**
	 * 直接输出，快速格式化输出信息（自带有识别是哪一个执行器发出的消息）
	 *
	 * @param format
	 * @param params
	 */
	public void systemOut(String format, Object... params) {
		onSystemOut("【" + getExecuteName() + "】" + String.format(ObjUtil.toString(format), params));
	}

	/**
	 * 直接输出，快速输出错误信息（自带有识别是哪一个执行器发出的消息）
	 *
	 * @param msg
	 */
	public void systemErr(Object msg) {
		onSystemErr("【" + getExecuteName() + "】" + ObjUtil.toString(msg));
	}

	/**
	 * 直接输出，快速格式化输出错误信息（自带有识别是哪一个执行器发出的消息）
	 *
	 * @param format
	 * @param params
	 */
	public void systemErr(String format, Object... params) {
		onSystemErr("【" + getExecuteName() + "】" + String.format(ObjUtil.toString(format), params));
	}

	/**
	 * 直接输出，快速输出错误信息（自带有识别是哪一个执行器发出的消息）
	 *
	 * @param msg
	 * @param t
	 */
	public void systemErr(Object msg, Throwable t) {
		// A MsgException prints only its question, without a stack trace. Any other Throwable
		// prints its full stack.
		if (t instanceof MsgException) {
			onSystemErr("【" + getExecuteName() + "】" + ObjUtil.toString(msg) + "(" + ((MsgException) t).question() + ")");
		} else {
			onSystemErr("【" + getExecuteName() + "】" + ObjUtil.toString(msg) + "\n" + ThreadUtil.getStackTrace(t));
		}
	}

	/**
	 * 直接输出，快速输出错误信息（自带有识别是哪一个执行器发出的消息）
	 *
	 * @param t
	 */
	public void systemErr(Throwable t) {
		if (t instanceof MsgException) {
			onSystemErr("【" + getExecuteName() + "】" + ((MsgException) t).question());
		} else {
			onSystemErr("【" + getExecuteName() + "】" + ThreadUtil.getStackTrace(t));
		}
	}

	/**
	 * 获取计时器
	 *
	 * @return
	 */
	public Timepiece getTimepiece() {
		return timepiece;
	}

	private volatile boolean isDoExecuteIng;

	public Dom4jProxy getDom4jProxy() {
		return dom4jProxy;
	}

	protected void setDom4jProxy(Dom4jProxy dom4jProxy) {
		this.dom4jProxy = dom4jProxy;
	}

	public boolean isDoExecuteIng() {
		return isDoExecuteIng;
	}
}
