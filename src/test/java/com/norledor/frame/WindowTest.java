/*
 * Opens BasicApplicationWindow and BasicAreaWindow on the shared display and checks their default
 * 680 by 450 size and their centring. A timer on the event loop polls until the shell is visible,
 * records its bounds and closes the window, which lets the blocking open() return.
 */
package com.norledor.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norledor.SwtTestSupport;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.jupiter.api.Test;

class WindowTest extends SwtTestSupport {

	/**
	 * Closes the window from its own event loop once it shows, and returns its shell bounds then.
	 */
	private static Rectangle openThenClose(Window window) {
		AtomicReference<Rectangle> shown = closeOnceShown(window);
		assertEquals(Window.OK, window.open()); // blocks until closed
		assertTrue(shown.get() != null, "window was shown");
		return shown.get();
	}

	/**
	 * From the event loop, closes the window once it shows; the result then holds its shell bounds.
	 */
	private static AtomicReference<Rectangle> closeOnceShown(Window window) {
		AtomicReference<Rectangle> shown = new AtomicReference<>();
		Runnable closer = new Runnable() {
			// The deadline is fixed when the closer is created; past it the window is closed
			// anyway, so open() cannot block forever.
			long end = System.currentTimeMillis() + 10000;

			@Override
			public void run() {
				if (window.getShell() != null && window.getShell().isVisible()) {
					shown.set(window.getShell().getBounds());
					window.close();
				} else if (System.currentTimeMillis() < end) {
					// Re-arms itself every 50 ms until the shell is visible.
					display.timerExec(50, this);
				} else {
					window.close();
				}
			}
		};
		// Scheduled before open() is called, because open() runs the event loop and only this
		// timer can close the window from inside it.
		display.timerExec(50, closer);
		return shown;
	}

	@Test
	void applicationWindowOpensCentredAndCloses() {
		Rectangle bounds = openThenClose(new BasicApplicationWindow());
		Rectangle screen = display.getPrimaryMonitor().getBounds();
		assertEquals(new Point(680, 450), new Point(bounds.width, bounds.height));
		// Horizontal centring only: on a 1920-wide screen x is (1920 - 680) / 2 = 620.
		assertEquals((screen.width - 680) / 2, bounds.x);
	}

	@Test
	void applicationWindowOpensFromAsynOpen() {
		BasicApplicationWindow window = new BasicApplicationWindow();
		AtomicReference<Rectangle> shown = closeOnceShown(window);
		// asynOpen is expected to return without blocking, so the test pumps the loop itself until
		// the closer has recorded bounds.
		window.asynOpen();
		assertTrue(pump(() -> shown.get() != null), "window was shown");
	}

	@Test
	void areaWindowOpensCentredOnParentAndCloses() {
		shell.setBounds(100, 50, 1000, 800);
		Rectangle bounds = openThenClose(new BasicAreaWindow(shell));
		assertEquals(new Point(680, 450), new Point(bounds.width, bounds.height));
		// Centred on the parent: x = 100 + (1000 - 680) / 2 = 260 and y = 50 + (800 - 450) / 2 =
		// 225.
		assertEquals(new Point(100 + 160, 50 + 175), new Point(bounds.x, bounds.y));
	}
}
