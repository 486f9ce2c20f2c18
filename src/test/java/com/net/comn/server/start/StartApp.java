package com.net.comn.server.start;

import com.net.comn.server.SpringRunnerApplication;

import java.util.concurrent.CountDownLatch;

import org.springframework.boot.SpringBootConfiguration;

@SpringBootConfiguration
public class StartApp extends SpringRunnerApplication {
	static final CountDownLatch ran = new CountDownLatch(1);
	/** What the InitClass had done by the time Spring created this bean. */
	static volatile String initSeenByTheContext;

	public StartApp() {
		initSeenByTheContext = System.getProperty("comn.start.init");
	}

	@Override
	public void onRun(String... args) {
		ran.countDown();
	}
}
