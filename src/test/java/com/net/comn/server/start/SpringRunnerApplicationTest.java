package com.net.comn.server.start;

import static org.junit.jupiter.api.Assertions.*;

import com.java.comn.util.SmallTool;
import com.net.comn.server.EnvironmentProperty;
import com.net.comn.server.ServerContext;
import com.net.comn.server.SpringRunnerApplication;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * ServerContext keeps the first root context of the JVM, so this is the only test that starts one
 * holding ServerContext's registrars.
 */
class SpringRunnerApplicationTest {

	@Test
	void startLoadsInitClassesFirstThenServesBeansAndProperties() throws Exception {
		// Spring Boot would make the whole test JVM headless, and the SWT windows tested later ask AWT
		// for the screen size; it keeps a value already set.
		System.setProperty("java.awt.headless", System.getProperty("java.awt.headless", "false"));
		// run() never returns: it joins its own thread once Spring has started.
		Thread main = new Thread(() -> SpringRunnerApplication.run(StartApp.class, "--spring.main.web-application-type=none",
				"--comn.port=24100", "--comn.enabled=true", "--comn.ratio=0.5", "--comn.day=2024-05-06"));
		main.setDaemon(true);
		main.start();
		assertTrue(StartApp.ran.await(60, TimeUnit.SECONDS));
		try {
			assertEquals("loaded", StartApp.initSeenByTheContext);
			StartApp app = ServerContext.getBean(StartApp.class);
			assertSame(app, ServerContext.getBean("startApp", StartApp.class));
			assertSame(SpringRunnerApplication.getStaticSpringApplication(), app.getSpringApplication());

			assertEquals(24100, EnvironmentProperty.getProperty("comn.port", 0));
			assertTrue(EnvironmentProperty.getRequiredBooleanProperty("comn.enabled"));
			assertEquals(0.5, EnvironmentProperty.getProperty("comn.ratio", 0d));
			assertEquals(SmallTool.toDate("2024-05-06", null), EnvironmentProperty.getRequiredDateProperty("comn.day"));
			assertEquals(7L, EnvironmentProperty.getProperty("comn.absent", 7L));
			assertThrows(IllegalStateException.class, () -> EnvironmentProperty.getRequiredIntegerProperty("comn.absent"));
		} finally {
			((ConfigurableApplicationContext) ServerContext.getRootAppContext()).close();
		}
	}
}
