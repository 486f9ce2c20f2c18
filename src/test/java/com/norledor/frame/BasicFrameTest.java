package com.norledor.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norledor.util.ViewTool;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * BasicFrame builds its own Display on a worker thread, so no Display may exist when it runs.
 */
class BasicFrameTest {

	@Test
	void createShowsConfiguredWindowThenCloseEndsIt() throws Exception {
		CountDownLatch updated = new CountDownLatch(1);
		AtomicReference<Thread> viewThread = new AtomicReference<>();
		AtomicReference<Point> size = new AtomicReference<>();
		BasicFrame frame = new BasicFrame() {
			@Override
			protected boolean initView(Shell shell, Display display) {
				viewThread.set(Thread.currentThread());
				size.set(shell.getSize());
				new Label(shell, 0).setText("body");
				return true;
			}

			@Override
			protected void updateUiData() {
				if (Thread.currentThread() == viewThread.get()) {
					updated.countDown();
				}
			}
		};
		// create() waits without a bound for its UI thread (stuck when SWT cannot open a display)
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> frame.create(BasicFrame.Config.bulid().title("Frame").size(new Point(320, 240)))));
		assertTrue(updated.await(10, TimeUnit.SECONDS), "updateUiData runs on the UI thread");

		AtomicReference<String> title = new AtomicReference<>();
		AtomicReference<Boolean> visible = new AtomicReference<>();
		AtomicReference<Image> icon = new AtomicReference<>();
		ViewTool.doUiSyncThread(() -> {
			title.set(frame.getShell().getText());
			visible.set(frame.getShell().isVisible());
			icon.set(frame.getShell().getImage());
		});
		assertEquals("Frame", title.get());
		assertNotNull(icon.get(), "the default icon when the config names none");
		// read before open: without a window manager GTK may still resize the shown shell
		assertEquals(new Point(320, 240), size.get());
		assertTrue(visible.get());

		frame.close();
		assertFalse(frame.isValid());
		long end = System.currentTimeMillis() + 10000;
		while (frame.getDisplay() != null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertNull(frame.getDisplay());
		// with no Display left, UI calls do nothing and create none on this thread
		frame.show();
		assertNull(Display.getCurrent());
	}
}
