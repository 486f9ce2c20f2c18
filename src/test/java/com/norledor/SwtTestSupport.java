package com.norledor;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * One Display per test class on the test thread (SWT keeps all UI on one thread), disposed after
 * the class so that the next class, or BasicFrame's own UI thread, can make a new one.
 */
public abstract class SwtTestSupport {
	protected static Display display;
	protected static Shell shell;

	@BeforeAll
	static void openDisplay() {
		display = new Display();
		shell = new Shell(display);
		shell.setSize(400, 300);
	}

	@AfterAll
	static void closeDisplay() {
		display.dispose();
	}

	/**
	 * Runs the event loop until the condition holds, at most 10 seconds.
	 */
	protected static boolean pump(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {});
				display.sleep();
			}
		}
		return true;
	}
}
