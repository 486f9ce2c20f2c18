/*
 * Records the moment the class is loaded as the launch time and, in the same class initialisation,
 * fills in the context.root.dir and context.log.dir system properties so later code can read them.
 * Calling initialize() only forces that loading early. The getters then report the launch instant
 * and the time elapsed since, either raw or formatted.
 */
package com.java.comn.assist;

import com.java.comn.util.ClassUtil;
import com.java.comn.util.DateHelp;
import com.java.comn.util.DigitStyle;
import com.java.comn.util.SmallTool;

import java.util.Date;

/**
 * 应用程序部署配置 <br />
 * 程序启动参数配置, 在调用任何操作类之前调用一次initialize()方法 <br />
 * 必须先设置相应的系统变量, 再调用相应的操作方法
 * 
 */
public class ApplicationDeployConfig {

	/**
	 * 统计启动的起始时间点, 单位毫秒
	 */
	private static final long launchTimeMs = System.currentTimeMillis();

	static {
		//系统变量的配置
		synchronized (ApplicationDeployConfig.class) {
			// Properties already set by the caller are kept, and only empty ones are derived here.
			// ClassUtil.getRootPath is tried with user.dir as the alternative value, and the log
			// directory defaults to the final root path.
			String rootPath = System.getProperty("context.root.dir");
			String logDir = System.getProperty("context.log.dir");
			if (SmallTool.isEmpty(rootPath)) {
				String systemRootPath = ClassUtil.getRootPath();
				rootPath = SmallTool.toString(systemRootPath, System.getProperty("user.dir"));
			}
			logDir = SmallTool.isEmpty(logDir) ? rootPath : logDir;
			System.setProperty("context.root.dir", rootPath);
			System.setProperty("context.log.dir", logDir);
		}
	}

	/**
	 * 初始化配置信息 <br />
	 * 启动时调用一次
	 */
	public static void initialize() {
		// 配置在静态代码块中随类加载完成, 此方法仅用于触发类加载
	}

	/**
	 * 返回启动至今耗时的格式化描述
	 */
	public static String getLaunchDurationFormat() {
		return DateHelp.toApartName(Long.valueOf(launchTimeMs), Long.valueOf(System.currentTimeMillis()));
	}

	/**
	 * 返回启动的消耗时间, 即耗时n毫秒
	 */
	public static long getLaunchDurationMs() {
		return System.currentTimeMillis() - launchTimeMs;
	}

	/**
	 * 返回启动起始时间点, 单位毫秒
	 */
	public static long getLaunchTimeMs() {
		return launchTimeMs;
	}

	/**
	 * 返回启动起始时间点
	 */
	public static Date getLaunchTime() {
		long launchTimeMs = getLaunchTimeMs();
		// A non-positive timestamp yields null, and getLaunchTimeFormat passes that null on
		// instead of formatting it.
		if (launchTimeMs <= 0) {
			return null;
		}
		return new Date(launchTimeMs);
	}

	/**
	 * 返回启动起始时间点, 格式化描述
	 */
	public static String getLaunchTimeFormat() {
		Date time = getLaunchTime();
		if (time == null) {
			return null;
		}
		return DigitStyle.formatDate(time);
	}
}
