/*
 * Registers a log4j2 lookup under the prefix custom that resolves keys the way ContextMapLookup
 * does. Loading the class runs its static block, which initializes ApplicationDeployConfig first
 * and then redirects System.out and System.err through ConsoleLog. The empty initialize method
 * lets callers force that class loading.
 */
package com.net.comn.log4j;

import com.java.comn.assist.ApplicationDeployConfig;

import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.lookup.ContextMapLookup;

/**
 * 主要用于将系统的配置数据和log4j2自定义属性进行拼接取值
 * example: log4j2.xml文件中自定义属性的写法： $${custom:Home}
 * 
 * 使用方式：
 * &lt;Property name="Home"&gt;${custom:applicationLocalRepository}/WebappLogRecord/${web:webName}&lt;/Property&gt;
 */
@Plugin(name="custom", category="Lookup")
public class CustomPropertyLookup extends ContextMapLookup {
	
	/**
	 * 初始化log4j2配置属性，为log4j2的打印进行准备工作
	 */
	public static void initialize(){}

	
	/***
	 * 初始化工作
	 * 包括使System.out和System.err的输出进行变通后再统一输出到log4j
	 * 中。
	 */
	static
	{
		//先将应用初始化进行加载
		ApplicationDeployConfig.initialize();
		//将系统源码的打印对象进行重定向，转入到本地工具类之后再进行统一的日志输出
		ConsoleLog.systemOutStreamToLog4j();
		ConsoleLog.systemErrStreamToLog4j();
	}
}
