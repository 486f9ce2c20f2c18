/*
 * Exercises the assist utilities end to end: XML querying and file watching through Dom4jProxy,
 * property files, per-language messages, expiring caches, nested maps, dictionaries, size-bounded
 * collections, keyed dispatch, lazy values, pagination, per-thread data, timing and deploy
 * directories. Results that arrive from background watchers or refresh threads are checked by
 * polling through waitUntil, not by one fixed sleep, so slow machines only wait longer instead of
 * failing.
 */
package com.java.comn.assist;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.java.comn.exception.MsgException;

class AssistJobsTest {

	/**
	 * Injected by JUnit; with the default per-test instance, each test writes into its own empty
	 * directory.
	 */
	@TempDir
	Path dir;

	/**
	 * Polls every 5 ms and fails the test once 10 seconds pass without the condition holding; the
	 * condition is checked before each sleep, so one that already holds returns at once.
	 */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "condition not reached");
			Thread.sleep(5);
		}
	}

	/**
	 * Overwrites an existing file, which the watch tests use to cause change events; a name with a
	 * subdirectory needs that directory to exist already.
	 */
	File write(String name, String content) throws Exception {
		Path file = dir.resolve(name);
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		return file.toFile();
	}

	@Test
	void dom4jProxyQueriesAndEdits() throws Exception {
		// Parsed from an in-memory stream: car 7 has a plate and speed 60, car 8 has only speed
		// 40.
		Dom4jProxy proxy = new Dom4jProxy(new ByteArrayInputStream(
				"<cars><car id=\"7\" plate=\"A1\"><speed>60</speed></car><car id=\"8\"><speed>40</speed></car></cars>".getBytes(StandardCharsets.UTF_8)));
		// The element text is converted to the requested type, here "60" to Integer 60.
		assertEquals(Integer.valueOf(60), proxy.getElementValue("/cars/car[@id='7']/speed", Integer.class));
		// XPath positions are 1-based, so car[1] is the car with id 7.
		assertEquals("A1", proxy.getAttributeValue("/cars/car[1]/@plate", String.class));
		// Car 8 has no plate attribute, so the supplied default "def" comes back.
		assertEquals("def", proxy.getAttributeValue("/cars/car[2]/@plate", String.class, "def"));
		assertEquals(2, proxy.selectElementList("//car").size());
		// A path that selects several nodes is expected to join their texts: "60" and "40" give
		// "6040".
		assertEquals("6040", proxy.getNodeValue("//speed", String.class));
		List<String> speeds = new CopyOnWriteArrayList<>();
		// Registered before any car 9 exists; the test expects a first call with the default
		// "none" and a later call with "99".
		proxy.listener("/cars/car[@id='9']/speed", "none", (String v) -> speeds.add(v));
		Element car = proxy.addElement(proxy.getRootElement(), "car");
		// The Integer 9 is expected to be written as the attribute text id="9".
		proxy.addAttribute(car, "id", 9);
		proxy.addAttribute(proxy.addElement(car, "speed"), "unit", "kmh");
		Element speed = proxy.selectSingleElement("/cars/car[@id='9']/speed");
		speed.setText("99");
		// After editing the element text directly, informChange is called so that listeners are
		// expected to read the path again and receive "99".
		proxy.informChange();
		waitUntil(() -> speeds.contains("99"));
		assertEquals("none", speeds.get(0));
		// The added car serializes with its attribute and child in the order they were added.
		assertTrue(proxy.asXML().contains("<car id=\"9\"><speed unit=\"kmh\">99</speed></car>"));
		assertEquals("cars", proxy.toMap().get("nodeName"));
	}

	@Test
	void dom4jProxyWatchFollowsTheLoadedFile() throws Exception {
		File first = write("first.xml", "<a v=\"1\"/>");
		File second = write("second.xml", "<a v=\"20\"/>");
		String firstPath = first.getCanonicalPath(), secondPath = second.getCanonicalPath();
		// Loaded from a path; the listener below is expected to receive the current value 1 at
		// once.
		Dom4jProxy proxy = new Dom4jProxy(first.getPath());
		List<Integer> values = new CopyOnWriteArrayList<>();
		proxy.listener("/a/@v", 0, (Integer v) -> values.add(v));
		// Waiting for the watch to be on the file before editing it, otherwise the write could
		// land before watching starts and the value 2 would never arrive.
		waitUntil(() -> firstPath.equals(proxy.getWatchFilePath()));
		write("first.xml", "<a v=\"2\"/>");
		waitUntil(() -> values.contains(2));
		// reload switches to second.xml, delivers its value 20, and is expected to move the watch
		// to the new file.
		assertTrue(proxy.reload(second));
		waitUntil(() -> secondPath.equals(proxy.getWatchFilePath()));
		write("second.xml", "<a v=\"21\"/>");
		waitUntil(() -> values.contains(21));
		// Exact order: initial 1, edit 2, reload 20, edit 21; any late event from first.xml after
		// the switch would break this list.
		assertEquals(Arrays.asList(1, 2, 20, 21), values);
		assertTrue(proxy.stopFileWatch());
	}

	@Test
	void propertyConfigReadsListensAndReloads() throws Exception {
		File file = write("app.properties", "port=80\nname=张三\n");
		PropertyConfig config = new PropertyConfig(file.getPath());
		// With a default, the result takes the default's type: 0 gives an Integer, and 5L for a
		// missing key gives the Long 5.
		assertEquals(Integer.valueOf(80), config.getValue("port", 0));
		assertEquals("张三", config.getValue("name"));
		assertEquals(Long.valueOf(5), config.getValue("missing", 5L));
		List<Integer> ports = new CopyOnWriteArrayList<>();
		config.listener("port", 0, (Integer v) -> ports.add(v));
		List<List<String>> changes = new CopyOnWriteArrayList<>();
		config.listener(Arrays.asList("name"), (c, keys) -> changes.add(keys));
		// addProperty is true only when the value actually changes, so repeating the same pair
		// returns false.
		assertTrue(config.addProperty("name", "李四"));
		assertFalse(config.addProperty("name", "李四"));
		Thread.sleep(50);
		write("app.properties", "port=81\nname=李四\n");
		waitUntil(() -> ports.contains(81));
		assertEquals(Integer.valueOf(81), config.getValue("port", 0));
		// The port listener sees the initial 80 and then the 81 from the rewritten file, nothing
		// else.
		assertEquals(Arrays.asList(80, 81), ports);
		// The key-list listener is expected to be called exactly once, with the list ["name"].
		assertEquals(Arrays.asList(Arrays.asList("name")), changes);
		String store = dir.resolve("store.bin").toString();
		// writeStore and readStore round-trip the loaded values through a file, so a fresh
		// PropertyConfig gets them back without the properties file.
		assertTrue(config.writeStore(store));
		PropertyConfig restored = new PropertyConfig();
		assertTrue(restored.readStore(store));
		assertEquals("李四", restored.getValue("name"));
	}

	@Test
	void langMessageSourceFormatsPerLanguage() throws Exception {
		File en = write("msg.properties", "hello=Hello {0}\n");
		Files.createDirectories(dir.resolve("zh"));
		File zh = write("zh/msg.properties", "hello=你好 {0}\nbye=再见\n");
		LangMessageSource source = new LangMessageSource();
		assertTrue(source.addMessageSource(LangMessageSource.LANG_TYPE.EN_US, en.getPath()));
		// A directory is accepted as well as a single file; zh holds msg.properties.
		assertTrue(source.addMessageSource(LangMessageSource.LANG_TYPE.ZH_CN, zh.getParentFile()));
		// Message keys carry the file's base name as prefix: "msg.hello" is "hello" from
		// msg.properties, and {0} is filled with "Tom".
		assertEquals("Hello Tom", source.getMessage(LangMessageSource.LANG_TYPE.EN_US, "msg.hello", "Tom"));
		assertEquals("你好 Tom", source.getMessage(LangMessageSource.LANG_TYPE.ZH_CN, "msg.hello", "Tom"));
		// The missing "msg.none" is expected to fall back to the next key, "msg.bye".
		assertEquals("再见", source.getMessage(LangMessageSource.LANG_TYPE.ZH_CN, "msg.none", "msg.bye", null));
		// No fallback across languages: "bye" exists only in the Chinese file, so English yields
		// null.
		assertNull(source.getMessage(LangMessageSource.LANG_TYPE.EN_US, "msg.bye"));
	}

	@Test
	void dataCacheExpiresAndRefreshes() throws Exception {
		AtomicInteger queries = new AtomicInteger();
		// Entries expire after 100 ms; each query returns the next counter value, so a returned
		// number shows how many loads have happened.
		DataCache<String, Integer> cache = new DataCache<String, Integer>(100) {
			@Override
			public Integer query(String id) {
				return queries.incrementAndGet();
			}
		};
		assertEquals(Integer.valueOf(1), cache.get("a"));
		assertEquals(Integer.valueOf(1), cache.get("a"));
		assertEquals(1, queries.get());
		for (int round = 2; round <= 3; round++) {
			// Sleeps past the 100 ms expiry so the entry becomes stale.
			Thread.sleep(120);
			assertTrue(cache.isOutOfDate("a"));
			// stale value now, a fresh one shortly after
			assertEquals(Integer.valueOf(round - 1), cache.get("a"));
			// Copied into an effectively final local for the lambda.
			int expected = round;
			waitUntil(() -> Integer.valueOf(expected).equals(cache.getByCache("a")));
		}
		// The boolean constructor is expected to load on the calling thread: the first get loads
		// before+1, and the forced get loads again and returns before+2 at once.
		DataCache<String, Integer> sync = new DataCache<String, Integer>(true) {
			@Override
			public Integer query(String id) {
				return queries.incrementAndGet();
			}
		};
		int before = queries.get();
		sync.get("b");
		assertEquals(Integer.valueOf(before + 2), sync.get("b", true));
		// about 35 days in milliseconds, past the int range
		DataCache<String, Integer> monthly = new DataCache<String, Integer>(3_000_000_000L, true) {
			@Override
			public Integer query(String id) {
				return queries.incrementAndGet();
			}
		};
		monthly.get("c");
		// An entry loaded just now must still be fresh with a 3,000,000,000 ms expiry; cut to int,
		// that interval would become 3,000,000,000 − 4,294,967,296 = −1,294,967,296.
		assertFalse(monthly.isOutOfDate("c"));
	}

	@Test
	void mapWrapAndResultMapWrap() {
		// Dotted keys build nested maps: "a.b.c" creates a → b → c, so get("a") returns a Map.
		MapWrap map = MapWrap.build().put("a.b.c", 1).put("x", "y");
		assertEquals(1, map.get("a.b.c"));
		assertTrue(map.get("a") instanceof Map);
		assertEquals(Integer.valueOf(1), map.get("a.b.c", Integer.class));
		map.put("ref", "x");
		// getByValue treats the stored "x" as another key and returns what "x" holds, "y".
		assertEquals("y", map.getByValue("ref"));
		// A JSON round trip is expected to give an equal MapWrap.
		MapWrap back = MapWrap.as(map.toJson());
		assertEquals(map, back);
		// A non-map input makes as throw MsgException carrying the given message.
		assertEquals("boom", assertThrows(MsgException.class, () -> MapWrap.as(5, "boom")).question());
		map.remove("a.b.c");
		// Removing the leaf leaves its emptied parent map "a.b" in place.
		assertEquals(Map.of(), map.get("a.b"));

		ResultMapWrap result = ResultMapWrap.build().updateCode(1).updateMsg("ok").updateList(Arrays.asList(Map.of("id", 3))).updateTotal(1L);
		result.putDataValue("userId", 42);
		// Parsed back from JSON; getDataValue converts the number 42 to the requested Long.
		ResultMapWrap parsed = ResultMapWrap.build(result.toJson());
		assertTrue(parsed.verifyIsSuccess(parsed.getCode()));
		assertEquals("ok", parsed.getMsg());
		assertEquals(Long.valueOf(42), parsed.getDataValue("userId", Long.class));
		assertEquals(Long.valueOf(1), parsed.getTotal());
		assertEquals(3, parsed.getList().get(0).get("id"));
		// A JSON array is not a result object, so build returns null.
		assertNull(ResultMapWrap.build("[1]"));
	}

	@Test
	void dataDictionaryLooksUpByCodeAndFullCode() {
		// "_" joins type and code into a full code: "CODE_TYPE" + "_" + "SYS" gives
		// "CODE_TYPE_SYS".
		DataDictionary dictionary = new DataDictionary("_");
		assertTrue(dictionary.addDictionary("CODE_TYPE", "SYS", "系统代码"));
		dictionary.addDictionary("CODE_TYPE", "PHONE", "手机代码");
		dictionary.addDictionary("GROUP_TYPE", "SJ", "省级");
		assertEquals("系统代码", dictionary.getSubclassName("CODE_TYPE_SYS"));
		// Once PHONE has the value "2", lookups by value return either the code or the full code.
		assertTrue(dictionary.updateSubclassValue("CODE_TYPE_PHONE", "2"));
		assertEquals("PHONE", dictionary.getSubclassCode("CODE_TYPE", "2"));
		assertEquals("CODE_TYPE_PHONE", dictionary.getSubclassFullCodeByValue("CODE_TYPE", "2"));
		assertEquals(2, dictionary.getSubclassCount("CODE_TYPE"));
		assertTrue(dictionary.removeSubclass("CODE_TYPE_SYS"));
		assertFalse(dictionary.isExistSubclass("CODE_TYPE", "SYS"));
		assertEquals(Map.of("SJ", "省级"), dictionary.getSubclassMap("GROUP_TYPE"));
	}

	@Test
	void fixedCollectionsKeepTheNewestItems() {
		AtomicInteger changes = new AtomicInteger();
		// Capacity 2: the third put evicts the oldest key, "a".
		FixedLinkedHashMap<String, Integer> map = new FixedLinkedHashMap<String, Integer>(2) {
			@Override
			public void dataChange() {
				changes.incrementAndGet();
			}
		};
		map.put("a", 1);
		map.put("b", 2);
		map.put("c", 3);
		assertEquals("{b=2, c=3}", map.toString());
		map.setFixedSize(1);
		assertEquals("{c=3}", map.toString());
		// Four change notifications are expected: three puts plus one for shrinking to size 1.
		assertEquals(4, changes.get());
		FixedLinkedList<Integer> list = new FixedLinkedList<>(3);
		for (int i = 1; i <= 5; i++) list.add(i);
		// Capacity 3 keeps the last three of 1 to 5.
		assertEquals(Arrays.asList(3, 4, 5), list.getLinkedList());
		// With false the newest item goes first: adding 1 to 4 keeps 4, 3, 2.
		FixedLinkedList<Integer> reversed = new FixedLinkedList<>(3, false);
		reversed.addAll(Arrays.asList(1, 2, 3, 4));
		assertEquals(Arrays.asList(4, 3, 2), reversed.getLinkedList());
	}

	@Test
	void functionChooseAndExecuteDispatchByKey() {
		List<String> calls = new CopyOnWriteArrayList<>();
		FunctionChoose<String, Integer> choose = new FunctionChoose<String, Integer>(c -> c.register(1, (t, k) -> calls.add("one " + t)));
		// doFunction reports whether a function is registered for the key: 1 has one, 2 does not.
		assertTrue(choose.doFunction("x", 1));
		assertFalse(choose.doFunction("x", 2));
		FunctionExecute<String, String, Integer> execute = new FunctionExecute<String, String, Integer>()
				.register("add", (t, k, v) -> calls.add(k + v));
		// The function receives the key "add" and the value 5, so it records "add5".
		assertTrue(execute.doFunction("add", 5));
		assertFalse(execute.isExistFunctionExecuteItem("sub"));
		assertEquals(Arrays.asList("one x", "add5"), calls);
	}

	@Test
	void objGetBuildsOnFirstGetAndRefusesANullSupplier() {
		AtomicInteger built = new AtomicInteger();
		ObjGet<String> lazy = ObjGet.build(() -> "value " + built.incrementAndGet());
		// Nothing is built until the first get.
		assertFalse(lazy.isExist());
		assertEquals("value 1", lazy.get());
		// The second get returns the cached value, so the supplier ran only once.
		assertEquals("value 1", lazy.get());
		// A null supplier is rejected when building, not at the first get.
		assertThrows(NullPointerException.class, () -> ObjGet.build(null));
	}

	@Test
	void paginateClampsPagesAndBuildsTheNavigation() {
		// Pages of 20 over 202 rows give ceil(202/20) = 11 pages; the requested page 15 is clamped
		// to 11, whose first row index is (11 − 1) × 20 = 200.
		Paginate page = new Paginate(20, 15).setTotalCount(202);
		assertEquals(11, page.getMaxPageNumber());
		assertEquals(11, page.getCurrentPage());
		assertEquals(200, page.getStartIndex());
		assertFalse(page.hasNextPage());
		assertTrue(page.hasPrePage());
		// The navigation holds nine page numbers: at the last page the window is 3 to 11, and at
		// page 2 it is 1 to 9.
		assertEquals(Arrays.asList(3, 4, 5, 6, 7, 8, 9, 10, 11), page.getPageNumList());
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9), page.setCurrentPage(2).getPageNumList());
	}

	@Test
	void threadDataMapKeepsOneMapPerThreadAndDropsDeadOnes() throws Exception {
		ThreadDataMap data = new ThreadDataMap();
		data.setMapValue("k", "main");
		Thread other = new Thread(() -> data.setMapValue("k", "other"));
		other.start();
		other.join();
		// Each thread has its own map, so the other thread's write leaves main's value alone.
		assertEquals("main", data.getMapValue("k", String.class));
		assertEquals(2, data.getThreadDataSize());
		// Waits over a second so the next access is expected to drop the map of the finished
		// thread.
		Thread.sleep(1100);
		data.getMapValue("k", String.class);
		waitUntil(() -> data.getThreadDataSize() == 1);
		// A missing key returns the supplied default 7.
		assertEquals(Integer.valueOf(7), data.getMapValue("none", Integer.class, 7));
	}

	@Test
	void timepieceMeasuresRuns() throws Exception {
		Timepiece timepiece = Timepiece.build();
		timepiece.start();
		Thread.sleep(30);
		assertTrue(timepiece.isTimeing());
		assertTrue(timepiece.end());
		// A second end without a new start returns false.
		assertFalse(timepiece.end());
		assertTrue(timepiece.getTimeDistance() >= 30);
		// After a single run the last and the maximum duration are the same.
		assertEquals(timepiece.getLastDistanceTimeMs(), timepiece.getMaxDistanceTimeMs());
		Thread other = new Thread(timepiece::start);
		other.start();
		other.join();
		assertFalse(timepiece.end(), "only the starting thread may end");
		// Starts from any thread are counted, giving 2, while only the matched end counts, giving
		// 1.
		assertEquals(2, timepiece.getStartCount());
		assertEquals(1, timepiece.getEndCount());
	}

	@Test
	void applicationDeployConfigSetsTheContextDirectories() {
		// Sets JVM-wide system properties, so other tests in the same JVM see them too.
		ApplicationDeployConfig.initialize();
		assertNotNull(System.getProperty("context.root.dir"));
		// The log directory is expected to default to the root directory.
		assertEquals(System.getProperty("context.root.dir"), System.getProperty("context.log.dir"));
		assertTrue(ApplicationDeployConfig.getLaunchDurationMs() >= 0);
		// The launch time must be formatted as year-month-day hours:minutes:seconds.
		assertTrue(ApplicationDeployConfig.getLaunchTimeFormat().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertNotNull(ApplicationDeployConfig.getLaunchDurationFormat());
	}
}
