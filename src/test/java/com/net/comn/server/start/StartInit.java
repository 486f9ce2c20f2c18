package com.net.comn.server.start;

import com.java.comn.annotation.InitClass;

/**
 * Loaded by SpringRunnerApplication.run before Spring starts.
 */
@InitClass
public class StartInit {
	static {
		System.setProperty("comn.start.init", "loaded");
	}
}
