/*
 * Covers the event helpers: InformListener broadcast and self-removal, three response registries
 * that pair a recorded answer object with a later reply, HandlerSubscribePublish with four
 * subscriber kinds and with pattern topics, and XML-driven triggers. Delivery happens on other
 * threads, so results are collected in concurrent lists or maps. They are then checked through
 * waitUntil or latches rather than right after publishing.
 */
package com.java.comn.event;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.java.comn.event.subscribe.HandlerImportantParallelSubscriber;
import com.java.comn.event.subscribe.HandlerImportantSubscriber;
import com.java.comn.event.subscribe.HandlerLastStateParallelSubscriber;
import com.java.comn.event.subscribe.HandlerLastStateSubscriber;
import com.java.comn.event.subscribe.HandlerSubscribePublish;
import com.java.comn.event.trigger.Dom4jExecuteAbstract;
import com.java.comn.event.trigger.Dom4jTriggerExecute;

class EventJobsTest {

	/**
	 * Same polling helper: checks every 5 ms and fails after 10 seconds.
	 */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "condition not reached");
			Thread.sleep(5);
		}
	}

	/** An answer object that accepts only a success. */
	static class Answer implements ResponseInform<String, String> {
		/**
		 * Keeps each reply text in arrival order, either the success message or the failure
		 * message.
		 */
		final List<String> got = new CopyOnWriteArrayList<>();

		@Override
		public boolean response(boolean isSucess, String sucessMsg, String failMsg) {
			got.add(isSucess ? sucessMsg : failMsg);
			// The registries treat the return value as "handled"; the queue test depends on a
			// false reply keeping the object recorded.
			return isSucess;
		}
	}

	@Test
	void informListenerBroadcastsToEveryListener() throws Exception {
		Map<String, List<String>> got = new ConcurrentHashMap<>();
		InformListener<String, String> inform = new InformListener<String, String>() {
			@Override
			public void onInform(String listener, List<String> params) {
				got.computeIfAbsent(listener, k -> new CopyOnWriteArrayList<>()).addAll(params);
			}
		};
		// Informing with no listener registered is expected to be dropped: "lost" never appears in
		// any list.
		inform.inform("lost");
		assertTrue(inform.addListener("x"));
		assertTrue(inform.addListener("y"));
		// A duplicate listener is refused.
		assertFalse(inform.addListener("y"));
		inform.inform("a", "b");
		// Delivery is asynchronous, so the test waits until both listeners exist in the map and y
		// holds both values.
		waitUntil(() -> got.size() == 2 && got.get("y").size() == 2);
		assertEquals(Arrays.asList("a", "b"), got.get("x"));
		assertTrue(inform.removeListener("x"));
		// Only y remains after x is removed.
		assertEquals(1, inform.getListenerCount());
	}

	@Test
	void informListenerLetsListenersRemoveThemselvesWhenInformed() throws Exception {
		List<String> got = new CopyOnWriteArrayList<>();
		InformListener<String, String> inform = new InformListener<String, String>() {
			@Override
			public void onInform(String listener, List<String> params) {
				got.add(listener);
				// Removing itself from inside onInform must not disturb the broadcast: all three
				// listeners are informed and none remain.
				removeListener(listener);
			}
		};
		for (String listener : Arrays.asList("x", "y", "z")) assertTrue(inform.addListener(listener));
		inform.inform("once");
		waitUntil(() -> got.size() == 3);
		assertEquals(0, inform.getListenerCount());
	}

	@Test
	void responseInformsAnswerRecordedObjects() {
		ResponseQueueInform<Integer, Answer, String, String> queue = new ResponseQueueInform<>();
		Answer first = new Answer(), second = new Answer();
		// Two answers under key 1 form a queue, and replies go to the oldest one still recorded.
		queue.record(1, first);
		queue.record(1, second);
		// The failed reply returns the head but keeps it, so the next success still goes to first.
		assertSame(first, queue.response(1, false, "ok", "no"));
		assertSame(first, queue.response(1, true, "ok", "no"));
		assertSame(second, queue.response(1, true, "ok2", "no"));
		// The queue is empty now, so the reply finds nobody and returns null.
		assertNull(queue.response(1, true, "ok3", "no"));
		assertEquals(Arrays.asList("no", "ok"), first.got);
		assertEquals(Arrays.asList("ok2"), second.got);

		ResponseSoleInform<String, Answer, String, String> sole = new ResponseSoleInform<>();
		Answer only = new Answer();
		sole.record("k", only);
		assertTrue(sole.isExist("k"));
		// After the successful reply the key is no longer recorded.
		assertSame(only, sole.response("k", true, "done", null));
		assertFalse(sole.isExist("k"));

		ResponseTargetSoleInform<String, Integer, Answer, String, String> target = new ResponseTargetSoleInform<>();
		Answer t1 = new Answer(), t2 = new Answer();
		target.record("dev1", 7, t1);
		// The same target 7 is recorded under two owners; the reply to dev2 leaves dev1's entry
		// untouched.
		target.record("dev2", 7, t2);
		assertSame(t2, target.response("dev2", 7, true, "d2", null));
		assertTrue(target.isExist("dev1", 7));
		assertFalse(target.isExist("dev2", 7));
		assertTrue(t1.got.isEmpty());
		assertEquals(Arrays.asList("d2"), t2.got);
	}

	@Test
	void handlerSubscribePublishReachesAllFourSubscriberKinds() throws Exception {
		Map<String, List<Integer>> got = new ConcurrentHashMap<>();
		for (String kind : Arrays.asList("important", "parallel", "last", "lastParallel")) got.put(kind, new CopyOnWriteArrayList<>());
		HandlerSubscribePublish bus = new HandlerSubscribePublish();
		// Publishing to a topic with no subscriber returns false.
		assertFalse(bus.publish("gps", 0), "nothing subscribed yet");
		bus.addSubscriber("gps", new HandlerImportantSubscriber<Integer>() {
			protected Integer convertParam(Object param) { return (Integer) param; }
			// Every kind converts the raw Object, filters it with paramIsValid and handles only
			// valid values, so the −1 published later reaches none of them.
			protected boolean paramIsValid(Integer param) { return param != null && param > 0; }
			protected void doHandler(String topic, Integer param) { got.get("important").add(param); }
		});
		bus.addSubscriber("gps", new HandlerImportantParallelSubscriber<Integer>() {
			protected Integer convertParam(Object param) { return (Integer) param; }
			protected boolean paramIsValid(Integer param) { return param != null && param > 0; }
			protected void doHandler(String topic, Integer param) { got.get("parallel").add(param); }
		});
		bus.addSubscriber("gps", new HandlerLastStateSubscriber<Integer>() {
			protected Integer convertParam(Object param) { return (Integer) param; }
			protected boolean paramIsValid(Integer param) { return param != null && param > 0; }
			// Last-state kinds also receive an update count; the test waits only for the final 3
			// to arrive, not for every value.
			protected void doHandler(String topic, Integer param, long updateCount) { got.get("last").add(param); }
		});
		bus.addSubscriber("gps", new HandlerLastStateParallelSubscriber<Integer>() {
			protected Integer convertParam(Object param) { return (Integer) param; }
			protected boolean paramIsValid(Integer param) { return param != null && param > 0; }
			protected void doHandler(String topic, Integer param, long updateCount) { got.get("lastParallel").add(param); }
		});
		assertEquals(4, bus.getSubscriberByTopic("gps").size());
		for (int i = 1; i <= 3; i++) assertTrue(bus.publish("gps", i));
		bus.publish("gps", -1);
		// "other" has no subscriber, so nothing is delivered.
		bus.publish("other", 9);
		waitUntil(() -> got.get("important").size() == 3 && got.get("parallel").size() == 3
				&& got.get("last").contains(3) && got.get("lastParallel").contains(3));
		assertEquals(Arrays.asList(1, 2, 3), got.get("important"));
		// Parallel delivery order is not fixed, so the values are sorted before comparing.
		assertEquals(Arrays.asList(1, 2, 3), got.get("parallel").stream().sorted().toList());
		// removeSubscriberByTopic returns how many subscribers it removed.
		assertEquals(4, bus.removeSubscriberByTopic("gps"));
		assertTrue(bus.getAllSubscribers().isEmpty());
	}

	@Test
	void expressionTopicsMatchPatterns() throws Exception {
		List<String> topics = new CopyOnWriteArrayList<>();
		// true enables pattern topics: "car.*.gps" should match car.7.gps and car.8.gps but not
		// car.7.alarm.
		HandlerSubscribePublish bus = new HandlerSubscribePublish(true);
		bus.addSubscriber("car.*.gps", new HandlerImportantSubscriber<Object>() {
			protected Object convertParam(Object param) { return param; }
			protected boolean paramIsValid(Object param) { return true; }
			protected void doHandler(String topic, Object param) { topics.add(topic); }
		});
		bus.publish("car.7.gps", "x");
		bus.publish("car.7.alarm", "x");
		bus.publish("car.8.gps", "x");
		waitUntil(() -> topics.size() == 2);
		// An extra pause, so that a late wrong delivery for car.7.alarm would still show up in the
		// check below.
		Thread.sleep(50);
		assertEquals(Arrays.asList("car.7.gps", "car.8.gps"), topics);
	}

	@Test
	void dom4jTriggerExecuteRunsWhenTheXmlFileEnablesIt(@TempDir Path dir) throws Exception {
		Path xml = dir.resolve("trigger.xml");
		Files.write(xml, "<config><job enabled=\"false\" name=\"nightly\"/></config>".getBytes(StandardCharsets.UTF_8));
		CountDownLatch ran = new CountDownLatch(1);
		Dom4jTriggerExecute trigger = new Dom4jTriggerExecute(xml.toString());
		Dom4jExecuteAbstract job = new Dom4jExecuteAbstract() {
			public String obtainEnabledXPath() { return "/config/job/@enabled"; }
			public String getExecuteNameXPath() { return "/config/job/@name"; }
			public void doExecute() { ran.countDown(); }
		};
		// On registration the name is expected to be read from the file through
		// getExecuteNameXPath.
		assertTrue(trigger.addTriggerExecute(job));
		assertEquals("nightly", job.getExecuteName());
		// Waits for the watch before rewriting the file, so the change is seen.
		waitUntil(() -> trigger.getDom4jProxy().fileIsOnWatch());
		assertEquals(1, ran.getCount(), "disabled in the file");
		Files.write(xml, "<config><job enabled=\"true\" name=\"nightly\"/></config>".getBytes(StandardCharsets.UTF_8));
		// Rewriting with enabled="true" is expected to run the job once.
		assertTrue(ran.await(10, TimeUnit.SECONDS), "the file change enabled the job");
		// Stops the watch so it does not keep running after the test.
		trigger.getDom4jProxy().stopFileWatch();
	}

	@Test
	void nonParallelExecutorRefusesASecondRunUntilTheFirstEnds() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		List<String> runs = new CopyOnWriteArrayList<>();
		// The job blocks in doExecute until release is counted down, which keeps the first run in
		// progress.
		Dom4jExecuteAbstract job = new Dom4jExecuteAbstract() {
			public String obtainEnabledXPath() { return "/config/job/@enabled"; }
			public void doExecute() {
				runs.add("run");
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
		assertTrue(job.informExecute());
		assertFalse(job.informExecute(), "the first run is handed off or running");
		release.countDown();
		// Once isDoExecuteIng turns false the run has finished, and exactly one run was recorded.
		waitUntil(() -> !job.isDoExecuteIng());
		assertEquals(Arrays.asList("run"), runs);
	}
}
