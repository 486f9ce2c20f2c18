/*
 * Loads one XML file into a single Dom4jProxy and hands that same proxy to each executor added
 * later. An executor is kept only when its listener on its enabled XPath registers.
 */
package com.java.comn.event.trigger;

import com.java.comn.assist.Dom4jProxy;

import java.util.HashSet;
import java.util.Set;

/**
 * xml触发执行转发器<br> 
 */
public class Dom4jTriggerExecute {

	/**
	 * xml数据存储对象
	 */
	private Dom4jProxy dom4jProxy;

	/**
	 * 触发执行器的集合
	 */
	private Set<Dom4jExecuteAbstract> triggerExecuteSet;

	public Dom4jTriggerExecute(String filePath) {
		dom4jProxy = new Dom4jProxy();
		triggerExecuteSet = new HashSet<>();

		dom4jProxy.reload(filePath);
	}

	/**
	 * 新增执行器<br>
	 *
	 * @param dom4jExecuteAbstract 执行器对象
	 *
	 * @return true->新增成功（执行器有效）, false->新增失败
	 */
	public boolean addTriggerExecute(Dom4jExecuteAbstract dom4jExecuteAbstract) {
		if (dom4jExecuteAbstract == null) {
			return false;
		}

		// The proxy must be set before initListener, because initListener returns false when
		// getDom4jProxy is null.
		dom4jExecuteAbstract.setDom4jProxy(dom4jProxy);
		if (dom4jExecuteAbstract.initListener()) {
			triggerExecuteSet.add(dom4jExecuteAbstract);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取所有的触发执行器对象
	 *
	 * @return
	 */
	public Set<Dom4jExecuteAbstract> getAllTriggerExecute() {
		return triggerExecuteSet;
	}

	public Dom4jProxy getDom4jProxy() {
		return dom4jProxy;
	}
}
