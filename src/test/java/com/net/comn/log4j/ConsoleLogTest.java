/*
 * Tests ConsoleLog's redirection of System.out into Log4j and its custom lookup. capture registers
 * an in-memory appender under a named logger in the current LoggerContext and returns the list
 * that appender fills. The redirect test first replaces System.out with a buffer, so it can tell
 * console output apart from logged output, and it restores the real stream in finally.
 */
package com.net.comn.log4j;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.lookup.Interpolator;
import org.apache.logging.log4j.core.lookup.StrSubstitutor;
import org.junit.jupiter.api.Test;

class ConsoleLogTest {

	/** Collects the messages logged under the given logger name. */
	static List<String> capture(String loggerName) {
		// A copy-on-write list, so the test can read it while the appender adds to it.
		List<String> messages = new CopyOnWriteArrayList<>();
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		AbstractAppender appender = new AbstractAppender("capture-" + loggerName, null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				messages.add(event.getMessage().getFormattedMessage());
			}
		};
		appender.start();
		// Additivity false keeps captured messages away from the parent loggers' appenders.
		LoggerConfig loggerConfig = new LoggerConfig(loggerName, Level.INFO, false);
		loggerConfig.addAppender(appender, Level.INFO, null);
		context.getConfiguration().addLogger(loggerName, loggerConfig);
		// Without updateLoggers, loggers that already exist would keep the old configuration and
		// never reach the new appender.
		context.updateLoggers();
		return messages;
	}

	@Test
	void redirectSendsSystemOutToTheLogUntilRecovered() {
		List<String> logged = capture(ConsoleLog.SystemOutTag);
		PrintStream saved = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true));
		try {
			ConsoleLog.systemOutStreamToLog4j();
			System.out.println("to the log");
			assertEquals(List.of("to the log"), logged);
			// While the redirect is on, nothing reaches the buffer that stood in for System.out.
			assertEquals(0, console.size());
			ConsoleLog.recoverSystemOutStream();
			System.out.println("to the console again");
			// After recovery the second println no longer reaches the log, so the list still holds
			// a single message.
			assertEquals(1, logged.size());
		} finally {
			System.setOut(saved);
		}
	}

	@Test
	void customLookupReadsTheContextMap() {
		ThreadContext.put("comnHome", "/srv/app");
		try {
			// The custom lookup takes comnHome from the ThreadContext map, so
			// "${custom:comnHome}/logs" becomes "/srv/app/logs".
			assertEquals("/srv/app/logs", new StrSubstitutor(new Interpolator()).replace("${custom:comnHome}/logs"));
		} finally {
			ThreadContext.remove("comnHome");
		}
	}
}
