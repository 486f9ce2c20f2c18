/*
 * Exercises assorted utilities end to end: a shell command driven through its output, an
 * asynchronous log with size-based rollover and history clearing, number and money formatting,
 * file-type detection from headers, image scaling and clipping, JMX registration and
 * notifications, range-bounded atomics, and an interface proxy. Work that finishes off the test
 * thread is awaited by polling with waitUntil, and values gathered in callbacks go into
 * copy-on-write lists that the test thread reads. The file tests share the per-test temporary
 * folder in dir.
 */
package com.java.comn.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.BufferPoolMXBean;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.management.NotificationBroadcasterSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.java.comn.dynamic.InterfaceProxy;
import com.java.comn.enhance.RangeAtomicInteger;
import com.java.comn.enhance.RangeAtomicLong;

class UtilJobsTest {

	@TempDir
	Path dir;

	/**
	 * Polls every 5 ms and fails the test once 10 seconds pass without the condition holding.
	 */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "condition not reached");
			Thread.sleep(5);
		}
	}

	/**
	 * The name is Counter plus the MBean suffix, which is how JMX pairs a standard MBean class
	 * with its management interface.
	 */
	public interface CounterMBean {
		int getCount();
	}

	public static class Counter extends NotificationBroadcasterSupport implements CounterMBean {
		public int getCount() {
			return 42;
		}
	}

	public interface Greeter {
		String greet(String name);
	}

	@Test
	void cmdExecutorTalksToAShellCommand() {
		List<String> lines = new CopyOnWriteArrayList<>();
		CmdExecutor.ExecutorProcess process = new CmdExecutor.ExecutorProcess() {
			@Override
			public void receive(Process proc, String str, PrintStream out) {
				lines.add(str);
				// Writing to the process's standard input answers the script's first read, so it
				// prints "hello world".
				if (str.equals("name?")) out.println("world");
				if (str.startsWith("hello ")) {
					addResultValue("reply", str);
					// The script's last read waits for this line; without it the command would not
					// exit.
					out.println("bye");
				}
			}
		};
		// The value stored under "reply" inside receive is what execForResult returns as a String.
		String reply = CmdExecutor.execForResult(process, "reply", String.class,
				Arrays.asList("sh", "-c", "echo name?; read x; echo hello $x; read y"));
		assertEquals("hello world", reply);
		assertEquals(Arrays.asList("name?", "hello world"), lines);
		// Exit status 0 from true gives true; exit 3 gives false.
		assertTrue(CmdExecutor.exec("true"));
		assertFalse(CmdExecutor.exec(Arrays.asList("sh", "-c", "exit 3")));
	}

	@Test
	void cmdExecutorDeliversEveryLineBeforeItReturns() {
		List<String> lines = new CopyOnWriteArrayList<>();
		List<Integer> atFinish = new CopyOnWriteArrayList<>();
		assertTrue(CmdExecutor.exec(new CmdExecutor.ExecutorProcess() {
			@Override
			public void receive(Process proc, String str, PrintStream out) {
				lines.add(str);
			}

			@Override
			public void finish(Process proc) {
				atFinish.add(lines.size());
			}
		}, "seq 1 3000"));
		assertEquals(3000, lines.size());
		assertEquals("3000", lines.get(2999));
		// finish ran once, and only after all 3000 lines had gone through receive.
		assertEquals(Arrays.asList(3000), atFinish);
	}

	@Test
	void javaLogWritesAndRollsOverBySize() throws Exception {
		File logDir = dir.toFile();
		JavaLog log = new JavaLog(logDir.getPath(), "app.log", true, true, false, 60);
		assertTrue(log.info("speed {0} at {1}", 1234567, "A1"));
		File file = new File(logDir, "app.log");
		// Entries are written asynchronously, so the test waits for the file to fill.
		waitUntil(() -> file.length() > 0);
		String first = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Each line is "[LEVEL][date time]text" ended by CRLF, and the number appears without
		// grouping separators.
		assertTrue(first.matches("\\[INFO\\]\\[\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\]speed 1234567 at A1\r\n"), first);
		// These 70 characters alone exceed the 60-byte limit.
		log.log("x".repeat(70));
		// each entry checks the size on its own thread; past 60 bytes the file moves to a yyyy-MM folder
		int ticks = 0;
		for (long end = System.currentTimeMillis() + 10_000; dumpedFiles(logDir).isEmpty(); ticks++) {
			assertTrue(System.currentTimeMillis() < end, "no rollover");
			log.log("tick " + ticks);
			Thread.sleep(20);
		}
		File dumped = dumpedFiles(logDir).get(0);
		// The moved file is named after the log plus date, time and milliseconds: 8, 6 and 3
		// digits.
		assertTrue(dumped.getName().matches("app_\\d{8}_\\d{6}_\\d{3}\\.log"), dumped.getName());
		// The first two entries stay together in the moved file, and log() writes its text with no
		// level or time prefix.
		assertTrue(new String(Files.readAllBytes(dumped.toPath()), "UTF-8").startsWith(first + "x".repeat(70)));
		// no entry is lost at the rollover: each one is in the old or the new file
		String last = "tick " + (ticks - 1);
		waitUntil(() -> allText(logDir).contains(last));
		String all = allText(logDir);
		for (int i = 0; i < ticks; i++) assertTrue(all.contains("tick " + i + "\r\n"), "tick " + i);
		log.closeOutStream();
	}

	@Test
	void javaLogClearsOnlyItsOwnHistory() throws Exception {
		File logDir = dir.toFile();
		File notes = new File(logDir, "notes.txt");
		File kept = new File(logDir, "data/kept.txt");
		kept.getParentFile().mkdirs();
		Files.writeString(notes.toPath(), "n");
		Files.writeString(kept.toPath(), "k");
		JavaLog log = new JavaLog(logDir.getPath(), "app.log", true, true, false, 1024);
		assertTrue(log.info("first"));
		waitUntil(() -> new File(logDir, "app.log").length() > 0);
		// dump moves the current file into a month folder at once, though it is far below the
		// 1024-byte limit.
		assertTrue(log.dump());
		// The data folder also counts as a month folder in dumpedFiles, so the dumped log is
		// picked out by its name.
		File dumped = dumpedFiles(logDir).stream().filter(f -> f.getName().startsWith("app_")).findFirst().get();
		log.clearHistory();
		waitUntil(() -> !dumped.exists());
		// Gives the clearing time to reach any other file before the checks below.
		Thread.sleep(300);
		// other files beside the log are not the log's history
		assertTrue(notes.isFile());
		assertTrue(kept.isFile());
		log.closeOutStream();
	}

	/**
	 * Gathers the files of every subfolder, sorted by name so timestamped dumps come out oldest
	 * first.
	 */
	static List<File> dumpedFiles(File logDir) {
		List<File> files = new java.util.ArrayList<>();
		for (File month : logDir.listFiles(File::isDirectory)) files.addAll(Arrays.asList(month.listFiles()));
		files.sort(java.util.Comparator.comparing(File::getName));
		return files;
	}

	static String allText(File logDir) {
		StringBuilder text = new StringBuilder();
		List<File> files = dumpedFiles(logDir);
		files.add(new File(logDir, "app.log"));
		for (File f : files) {
			// A file may move between listing and reading during rollover; such a failed read is
			// skipped.
			try { text.append(new String(Files.readAllBytes(f.toPath()), "UTF-8")); } catch (Exception e) { }
		}
		return text.toString();
	}

	@Test
	void digitStyleAndMoneyUtilFormatNumbers() {
		assertEquals("3.00", DigitStyle.to2Tail(3));
		assertEquals("0.000", DigitStyle.to3Tail((Double) null));
		// Thousands are grouped and the value rounded to two places: .891 becomes .89.
		assertEquals("1,234,567.89", DigitStyle.toFinance(1234567.891));
		assertEquals("10000000", DigitStyle.tofull(1.0E7));
		Date date = DigitStyle.parseDate("yyyy-MM-dd HH:mm", "2020-01-31 08:05");
		// The parse pattern had no seconds, so they read as 00 in the default output format.
		assertEquals("2020-01-31 08:05:00", DigitStyle.formatDate(date));
		assertEquals("壹仟贰佰叁拾肆元伍角陆分", MoneyUtil.toUpper("1234.56"));
		// The zeros between the ten-thousands and the units collapse into a single 零.
		assertEquals("壹万零伍元壹角", MoneyUtil.toUpper("10005.1"));
		// A whole amount ends in 整, an amount under one yuan shows only its fraction units, and a
		// minus sign becomes the prefix 负.
		assertEquals("壹拾亿零壹元整", MoneyUtil.toUpper("1000000001.00"));
		assertEquals("伍分", MoneyUtil.toUpper("0.05"));
		assertEquals("负壹佰元整", MoneyUtil.toUpper("-100"));
	}

	@Test
	void fileTypeUtilReadsHeaders() throws Exception {
		Path pdf = dir.resolve("report.bin");
		Files.write(pdf, "%PDF-1.4\n".getBytes("US-ASCII"));
		// The header wins over the name: a .bin file with a PDF header reads as pdf.
		assertEquals("pdf", FileTypeUtil.getFileExtendName(pdf.toFile()));
		Path zip = dir.resolve("a.dat");
		Files.write(zip, new byte[] { 0x50, 0x4b, 0x03, 0x04, 20, 0 });
		assertEquals("zip", FileTypeUtil.getFileExtendName(zip.toFile()));
		Path text = dir.resolve("notes.txt");
		Files.write(text, "plain words".getBytes("US-ASCII"));
		assertEquals("txt", FileTypeUtil.getFileExtendName(text.toFile()), "no header match falls back to the name");
		ByteArrayInputStream in = new ByteArrayInputStream("<?xml version=\"1.0\"?><a/>".getBytes("US-ASCII"));
		assertEquals("xml", FileTypeUtil.getFileExtendName(in));
		assertEquals('<', in.read(), "a mark-supporting stream is reset");
	}

	@Test
	void imageUtilScalesClipsAndWritesPng() {
		BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 40, 20);
		g.dispose();
		// A height of 0 keeps the aspect ratio: the 40x20 image scaled to width 20 gives 20x10.
		BufferedImage small = ImageUtil.compress(image, 20, 0);
		assertEquals(20, small.getWidth());
		assertEquals(10, small.getHeight());
		BufferedImage circle = ImageUtil.clipCircle(ImageUtil.compress(image, 20, 20, false));
		// >>> 24 extracts the alpha byte, which is 0 outside the circle while the centre stays
		// red.
		assertEquals(0, circle.getRGB(0, 0) >>> 24, "corner is transparent");
		assertEquals(Color.RED.getRGB(), circle.getRGB(10, 10));
		// The out folder is created for the file, and the written header detects as png.
		File png = ImageUtil.outBufferedImageToFile(circle, dir.resolve("out/circle.png").toString());
		assertEquals("png", FileTypeUtil.getFileExtendName(png));
		BufferedImage read = ImageUtil.fileToBufferedImage(png);
		assertEquals(Color.RED.getRGB(), read.getRGB(10, 10));
		BufferedImage bordered = ImageUtil.clipImage(image, 10, 2, 5);
		assertEquals(50, bordered.getWidth());
		assertEquals(Color.WHITE.getRGB(), bordered.getRGB(25, 2));
	}

	@Test
	void mBeanUtilRegistersProxiesAndNotifies() throws Exception {
		Counter counter = new Counter();
		List<Object> received = new CopyOnWriteArrayList<>();
		counter.addNotificationListener((n, h) -> received.add(n.getType() + ":" + n.getUserData()), null, null);
		assertTrue(MBeanUtil.register(counter, "com.java.comn.test", "Counter"));
		// The proxy finds the bean by the same domain and name it was registered under.
		assertEquals(42, MBeanUtil.getMBeanProxy(CounterMBean.class, "com.java.comn.test", "Counter").getCount());
		assertTrue(MBeanUtil.sendNotification(counter, "tick", 7));
		// A NotificationBroadcasterSupport built without an executor calls listeners on the
		// sending thread, so the notification has arrived by now.
		assertEquals(Arrays.asList("tick:7"), received);
		BufferPoolMXBean direct = MemoryUtil.getBufferPoolDirectMXBean();
		assertEquals("direct", direct.getName());
		assertEquals("mapped", MemoryUtil.getBufferPoolMappedMXBean().getName());
		long before = direct.getMemoryUsed();
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocateDirect(1 << 20);
		// Allocating 1 MiB (1 << 20 bytes) of direct memory raises the direct pool's usage by at
		// least that much.
		assertTrue(direct.getMemoryUsed() >= before + buffer.capacity());
	}

	@Test
	void rangeAtomicsStayInTheirRange() {
		RangeAtomicInteger sequence = new RangeAtomicInteger(1, 3);
		// The sequence starts at its minimum 1, so the first increment gives 2.
		assertEquals(2, sequence.incrementAndGet());
		assertEquals(3, sequence.incrementAndGet());
		assertEquals(1, sequence.incrementAndGet(), "past the maximum it starts again");
		sequence.set(9);
		// A value outside 1..3 is not kept; get returns 1.
		assertEquals(1, sequence.get());
		// 0 is outside the range, so the swap fails even though the current value is 1.
		assertFalse(sequence.compareAndSet(1, 0));
		RangeAtomicLong id = new RangeAtomicLong(0, 10, 5);
		// 5 + 10 = 15 exceeds the maximum of 10.
		assertEquals(5, id.addAndGet(10), "out of range falls back to the initial value");
		assertEquals(5, id.getAndIncrement());
		assertEquals(6, id.get());
	}

	@Test
	void interfaceProxyRoutesCallsToTheInvoker() {
		Greeter greeter = InterfaceProxy.getProxyInstance(Greeter.class, (proxy, method, args) -> {
			assertSame(Greeter.class, proxy.getInterfaceClass());
			return method.getName().equals("greet") ? "hi " + args[0] : null;
		});
		assertEquals("hi Tom", greeter.greet("Tom"));
		assertNull(greeter.toString(), "Object methods reach the invoker too");
		assertNull(InterfaceProxy.getProxyInstance(Greeter.class, null));
	}
}
