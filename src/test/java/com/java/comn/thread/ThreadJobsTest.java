/*
 * Checks the concurrency helpers: batching and last-value members, message queues, keyed update
 * dispatchers, heaped executors, timeout activators, parallel split-and-merge computes, WaitResult
 * and ThreadUtil.paralle. Most tests subclass a helper with a doExecute that records its input in
 * a thread-safe list and often blocks on a CountDownLatch gate, so more work can be queued while a
 * run is still in progress. Each such test then releases the gate and polls with waitUntil until
 * the expected records appear. The assertions then fix which inputs were batched, merged or
 * skipped.
 */
package com.java.comn.thread;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import com.java.comn.util.ThreadUtil;

class ThreadJobsTest {

	/**
	 * Bounded wait, so a missing countdown fails the test after 10 s instead of hanging it.
	 */
	static void await(CountDownLatch latch) throws InterruptedException {
		assertTrue(latch.await(10, TimeUnit.SECONDS), "timed out");
	}

	/**
	 * Polls the condition every 5 ms and fails once 10 s have passed; used where a state has no
	 * latch to wait on.
	 */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "condition not reached");
			Thread.sleep(5);
		}
	}

	/**
	 * Both ends are inclusive, so range(2, 8) gives 7 values.
	 */
	static List<Integer> range(int from, int to) {
		return IntStream.rangeClosed(from, to).boxed().collect(Collectors.toList());
	}

	@Test
	void peacekeepMemberRunsQueuedItemsInOrderInBatchesOfAtMostMax() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		List<List<Integer>> batches = new CopyOnWriteArrayList<>();
		// At most 3 items per batch; the gate keeps the first run open so later items pile up
		// behind it.
		PeacekeepMember<Integer> member = new PeacekeepMember<Integer>(3) {
			@Override
			protected void doExecute(List<Integer> data) {
				batches.add(data);
				try { gate.await(); } catch (InterruptedException e) { }
			}
		};
		// Item 1 starts a run on its own and blocks in the gate, so items 2 to 8 are queued behind
		// it.
		member.execute(1);
		waitUntil(() -> batches.size() == 1);
		member.execute(range(2, 8));
		gate.countDown();
		waitUntil(() -> batches.stream().mapToInt(List::size).sum() == 8);
		assertEquals(range(1, 8), batches.stream().flatMap(List::stream).collect(Collectors.toList()));
		// After the lone 1, the seven queued items split into batches of 3, 3 and 1, in arrival
		// order.
		assertEquals(Arrays.asList(1, 3, 3, 1), batches.stream().map(List::size).collect(Collectors.toList()));
	}

	@Test
	void lastStatePeacekeepMemberSkipsToTheLastValue() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		List<Integer> done = new CopyOnWriteArrayList<>();
		LastStatePeacekeepMember<Integer> member = new LastStatePeacekeepMember<Integer>() {
			@Override
			protected void doExecute(Integer obj) {
				done.add(obj);
				try { gate.await(); } catch (InterruptedException e) { }
			}
		};
		// Item 1 runs and blocks; 2 and 3 arrive during that run, and only the newer value, 3,
		// runs next.
		member.execute(1);
		waitUntil(() -> done.size() == 1);
		member.execute(2);
		member.execute(3);
		gate.countDown();
		// Also waits for isExecuteIng to clear, so no further run can still be pending when the
		// list is checked.
		waitUntil(() -> done.size() == 2 && !member.isExecuteIng());
		assertEquals(Arrays.asList(1, 3), done);
	}

	@Test
	void lastStatePeacekeepMemberEndsOnTheNewestValueUnderContention() throws Exception {
		List<Integer> done = new CopyOnWriteArrayList<>();
		LastStatePeacekeepMember<Integer> member = new LastStatePeacekeepMember<Integer>() {
			@Override
			protected void doExecute(Integer obj) {
				done.add(obj);
			}
		};
		// There is no gate here: 200000 quick calls race with runs on other threads, and the last
		// recorded value must still be the final one passed in.
		for (int i = 1; i <= 200_000; i++) {
			member.execute(i);
		}
		waitUntil(() -> !member.isExecuteIng());
		assertFalse(done.contains(null), "a pass ran with the cache already taken");
		assertEquals(200_000, done.get(done.size() - 1));
	}

	@Test
	void messageOutQuenceNextGivesNullOnceTakenByAnotherThread() throws Exception {
		// Two consumers race on next() while the main thread puts a million items. A null from
		// next() counts as allowed, but any exception is collected.
		MessageOutQuence<Integer> quence = new MessageOutQuence<>();
		List<Throwable> errors = new CopyOnWriteArrayList<>();
		AtomicInteger taken = new AtomicInteger();
		Runnable consumer = () -> {
			try {
				// Each consumer stops when the shared count reaches a million or when any thread
				// has failed.
				while (taken.get() < 1_000_000 && errors.isEmpty()) {
					if (quence.next() != null) taken.incrementAndGet();
				}
			} catch (Throwable e) {
				errors.add(e);
			}
		};
		Thread a = new Thread(consumer), b = new Thread(consumer);
		a.start();
		b.start();
		for (int i = 0; i < 1_000_000 && errors.isEmpty(); i++) quence.put(i);
		// The joins are bounded, so a consumer that never reaches the count cannot hang the test;
		// only the collected errors are asserted.
		a.join(10_000);
		b.join(10_000);
		assertEquals(Collections.emptyList(), errors);
	}

	@Test
	void messageDisposeQuenceDisposesEveryMessage() throws Exception {
		AtomicInteger sum = new AtomicInteger();
		CountDownLatch all = new CountDownLatch(20);
		MessageDisposeQuence<Integer> quence = new MessageDisposeQuence<Integer>() {
			@Override
			public void doDispose(Integer t) {
				sum.addAndGet(t);
				all.countDown();
			}
		};
		// A null message is refused with false.
		assertFalse(quence.addNewMessage(null));
		range(1, 20).forEach(quence::addNewMessage);
		await(all);
		// 1 + 2 + ... + 20 = 210, so the sum is only right if each message is disposed exactly
		// once.
		assertEquals(210, sum.get());
		assertEquals(20, quence.getTotalMessageCount());
		// Once the queue is empty its dispose threads finish, so the thread count goes back to 0.
		waitUntil(() -> quence.getDisposeThreadCount() == 0);
	}

	@Test
	void updateDisposesMergeUpdatesOfAWaitingKey() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		List<String> seen = new CopyOnWriteArrayList<>();
		UpdateDataDispose<String, Integer> data = new UpdateDataDispose<String, Integer>() {
			@Override
			protected void doExecute(String key, Integer value, long updateCount) {
				seen.add(key + "=" + value + "x" + updateCount);
				try { gate.await(); } catch (InterruptedException e) { }
			}
		};
		UpdateStateDispose<String> state = new UpdateStateDispose<String>() {
			@Override
			protected void doExecute(String key, long updateCount) {
				seen.add(key + "x" + updateCount);
				try { gate.await(); } catch (InterruptedException e) { }
			}
		};
		// The first updates for a and s run at once and block in the gate.
		data.updateData("a", 1);
		state.update("s");
		waitUntil(() -> seen.size() == 2);
		// Three updates per key arrive while the first runs are blocked, and each key's pending
		// updates merge into a single run.
		for (int i = 1; i <= 3; i++) {
			data.updateData("b", i);
			state.update("t");
		}
		gate.countDown();
		waitUntil(() -> seen.size() == 4);
		// "b=3x3" means value 3 with an update count of 3. containsAll is used because the two
		// disposers add their entries in any order.
		assertTrue(seen.containsAll(Arrays.asList("a=1x1", "sx1", "b=3x3", "tx3")), seen.toString());
	}

	@Test
	void parallelUpdateDisposesReachEveryKey() throws Exception {
		Map<String, Object> last = new ConcurrentHashMap<>();
		UpdateDataParallelDispose<String, Integer> data = new UpdateDataParallelDispose<String, Integer>() {
			@Override
			protected void doExecute(String key, Integer value, long updateCount) {
				last.put(key, value);
			}
		};
		UpdateStateParallelDispose<String> state = new UpdateStateParallelDispose<String>() {
			@Override
			protected void doExecute(String key, long updateCount) {
				last.put("state-" + key, updateCount);
			}
		};
		// Keys k0 to k4 each get two data updates and two state updates, which gives 10 entries in
		// last: five data keys and five "state-" keys.
		for (int i = 0; i < 10; i++) {
			data.updateData("k" + (i % 5), i);
			state.update("k" + (i % 5));
		}
		waitUntil(() -> last.size() == 10);
		for (int i = 0; i < 5; i++) {
			// Key k<i> got the values i and i + 5, and either may be the last one recorded, so
			// only >= i is checked.
			assertTrue((Integer) last.get("k" + i) >= i);
		}
	}

	@Test
	void updateStateParallelDisposeKeepsKeysHeldBackByBackPressure() throws Exception {
		CountDownLatch allUpdated = new CountDownLatch(1), gate = new CountDownLatch(1);
		List<String> done = new CopyOnWriteArrayList<>();
		UpdateStateParallelDispose<String> state = new UpdateStateParallelDispose<String>() {
			@Override
			protected void doExecute(String key, long count) {
				try { gate.await(); } catch (InterruptedException e) { }
				done.add(key);
			}
			@Override
			public void onExecuteStart() {
				// Holds back the start of execution until all ten updates are queued, so the
				// layout described below is always reached.
				try { allUpdated.await(); } catch (InterruptedException e) { }
			}
		};
		// one worker, so more than 3 queued entries is back-pressure
		state.setParallelMaxThreadCount(1);
		for (int i = 0; i < 10; i++) {
			state.update("k" + i);
		}
		allUpdated.countDown();
		// k0 in the worker, k1..k4 queued, k5 held by the drain loop, k6..k9 still waiting
		waitUntil(() -> state.getHeapupSize() == 4 && state.getParallelDisposeQuence().getCurrentMessageCount() == 4);
		gate.countDown();
		waitUntil(() -> done.size() == 10);
		// Ten entries and ten distinct keys, so no held-back key was dropped or run twice.
		assertEquals(10, done.stream().distinct().count());
	}

	@Test
	void dataHeapExecutorFlushesItemsArrivingAfterASizeFlush() throws Exception {
		List<List<Integer>> batches = new CopyOnWriteArrayList<>();
		AtomicInteger completes = new AtomicInteger();
		// Batch size 2 and time 0; a single item does not flush at once, as the check after
		// execute(1) shows.
		DataHeapExecutor<Integer> heap = new DataHeapExecutor<Integer>(2, 0) {
			@Override
			protected void doExecute(List<Integer> lists) {
				batches.add(new ArrayList<>(lists));
			}
			@Override
			public void onExecuteComplete() {
				// items arrive while the finished run still holds isExecuteIng
				if (completes.incrementAndGet() == 1) execute(3, 4);
			}
		};
		heap.execute(1);
		assertTrue(batches.isEmpty());
		heap.execute(2);
		// Item 2 fills the first batch. The completion hook then adds 3 and 4, which must form a
		// second batch with no further outside call.
		waitUntil(() -> batches.size() == 2);
		heap.execute(5, 6);
		waitUntil(() -> batches.size() == 3);
		assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5, 6)), batches);
	}

	@Test
	void dataHeapExecutorTimePathFlushesLateItemsToo() throws Exception {
		List<List<Integer>> batches = new CopyOnWriteArrayList<>();
		AtomicInteger completes = new AtomicInteger();
		// The batch size of 100 is never reached here, so every flush comes from the 100 ms time
		// path.
		DataHeapExecutor<Integer> heap = new DataHeapExecutor<Integer>(100, 100) {
			@Override
			protected void doExecute(List<Integer> lists) {
				batches.add(new ArrayList<>(lists));
			}
			@Override
			public void onExecuteComplete() {
				if (completes.incrementAndGet() == 1) execute(2);
			}
		};
		heap.execute(1);
		// The completion hook adds 2 after the timed flush of [1], and 2 must still get a batch of
		// its own.
		waitUntil(() -> batches.size() == 2);
		heap.execute(3);
		waitUntil(() -> batches.size() == 3);
		assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(2), Arrays.asList(3)), batches);
	}

	@Test
	void dataHeapExecutorFlushesLeftoversByAgeAfterASizeBatch() throws Exception {
		List<List<Integer>> batches = new CopyOnWriteArrayList<>();
		// Batch size 5 with a 300 ms age; each run sleeps 1 s, so the next items arrive while a
		// batch is still running.
		DataHeapExecutor<Integer> heap = new DataHeapExecutor<Integer>(5, 300) {
			@Override
			protected void doExecute(List<Integer> lists) {
				batches.add(new ArrayList<>(lists));
				ThreadUtil.sleep(1000);
			}
		};
		heap.execute(1, 2, 3, 4, 5);
		waitUntil(() -> batches.size() == 1);
		// fewer than the size, arriving while the batch runs: only their age can flush them
		heap.execute(6, 7);
		waitUntil(() -> batches.size() == 2);
		assertEquals(Arrays.asList(range(1, 5), range(6, 7)), batches);
	}

	@Test
	void timeHeapExecutorCoalescesCallsIntoRounds() throws Exception {
		AtomicInteger rounds = new AtomicInteger();
		// 50 ms window; the five quick execute calls below merge into a single round.
		TimeHeapExecutor heap = new TimeHeapExecutor(50) {
			@Override
			protected void doExecute() {
				// a call during the round asks for exactly one more round
				if (rounds.incrementAndGet() == 1) execute();
			}
		};
		for (int i = 0; i < 5; i++) heap.execute();
		waitUntil(() -> rounds.get() == 2 && !heap.isExecuteIng());
		// The extra sleep is longer than two windows, so a third round would have shown up by now.
		Thread.sleep(120);
		assertEquals(2, rounds.get());
	}

	@Test
	void classifyBatchExecuteBatchesPerClassify() throws Exception {
		List<String> calls = new CopyOnWriteArrayList<>();
		// At most 2 items go into each doExecute call for a classify.
		ClassifyBatchExecute<Integer> batch = new ClassifyBatchExecute<Integer>(2) {
			@Override
			protected void doExecute(String classify, List<Integer> args) {
				calls.add(classify + args);
			}
		};
		assertTrue(batch.execute("a", 1, 2, 3));
		assertTrue(batch.execute("b", Collections.singletonList(9)));
		// An empty classify is refused.
		assertFalse(batch.execute("", 1));
		waitUntil(() -> calls.size() == 3);
		// Sorted because classifies run concurrently; the three items for a split into [1, 2] and
		// [3].
		assertEquals(Arrays.asList("a[1, 2]", "a[3]", "b[9]"), calls.stream().sorted().collect(Collectors.toList()));
		// Only the accepted classifies are listed; the refused empty one is absent.
		assertEquals(Arrays.asList("a", "b"), batch.getAllClassify().stream().sorted().collect(Collectors.toList()));
	}

	@Test
	void timeOutActiveFiresOnceAfterTheLastActivationAndStops() throws Exception {
		List<String> events = new CopyOnWriteArrayList<>();
		List<Thread> threads = new CopyOnWriteArrayList<>();
		// The timeout is 150 ms after the last activation.
		TimeOutActive<String, String> active = new TimeOutActive<String, String>(150) {
			@Override
			public void onTimeOut(String lastParam, long startTime, long activeCount) {
				threads.add(Thread.currentThread());
				events.add("timeout " + lastParam + " " + activeCount);
			}
			@Override
			public void onStop(String lastParam, long startTime, long activeCount) {
				events.add("stop " + lastParam);
			}
		};
		// Three activations in quick succession lead to a single timeout, with c as the last
		// param.
		active.active("a");
		active.active("b");
		active.active("c");
		waitUntil(() -> events.size() == 1);
		// calls made while onStartActive runs are replayed once, not counted one by one
		assertTrue(events.get(0).matches("timeout c [123]"), events.toString());
		active.active("d");
		// stop after activating d returns true and fires onStop with d instead of a timeout.
		assertTrue(active.stop());
		Thread.sleep(300);
		assertEquals(Arrays.asList(events.get(0), "stop d"), events);
		// The thread that ran onTimeOut must end after stop.
		threads.get(0).join(5_000);
		assertFalse(threads.get(0).isAlive(), "a stopped instance keeps its scheduler thread");
	}

	@Test
	void timeOutActiveMapTimesOutEachIdentifier() throws Exception {
		Map<String, String> fired = new ConcurrentHashMap<>();
		TimeOutActiveMap<String, String> map = new TimeOutActiveMap<String, String>(50) {
			@Override
			public void onTimeOut(String uniqueNumber, String lastParam, long startTime, long activeCount) {
				fired.put(uniqueNumber, lastParam);
			}
		};
		map.active("u1", "p1");
		// u2 uses its own 80 ms timeout instead of the default 50 ms.
		map.active("u2", "p2", 80L);
		map.active("u3", "p3");
		// u3 is stopped before its timeout runs out, so it never fires.
		assertTrue(map.stop("u3"));
		waitUntil(() -> fired.size() == 2);
		// Extra wait that gives a late u3 timeout time to appear; the map must still hold only u1
		// and u2.
		Thread.sleep(100);
		assertEquals(Map.of("u1", "p1", "u2", "p2"), fired);
		assertTrue(map.removeTimeOutActive("u1"));
		// u3 is still listed after stop; removeTimeOutActive is what drops an identifier.
		assertEquals(Arrays.asList("u2", "u3"), map.getAllUniqueNumber().stream().sorted().collect(Collectors.toList()));
	}

	@Test
	void parallelComputesSplitAndMerge() throws Exception {
		List<Integer> values = range(1, 1000);
		AtomicInteger leaves = new AtomicInteger();
		// Threshold 10; with 1000 values the split must produce more than 50 leaves. Their sums
		// merge to 1000 * 1001 / 2 = 500500. endIndex is inclusive in the leaf loop.
		Long sum = ParallelListCompute.buildForResult(values, 10, new ParallelListCompute.ComputeCallback<Integer, Long>() {
			@Override
			public Long doCompute(List<Integer> list, int startIndex, int endIndex) {
				assertTrue(endIndex - startIndex <= 10);
				leaves.incrementAndGet();
				long s = 0;
				for (int i = startIndex; i <= endIndex; i++) s += list.get(i);
				return s;
			}
			@Override
			public Long mergeResult(Long left, Long right) {
				return left + right;
			}
		});
		assertEquals(500500L, sum);
		assertTrue(leaves.get() > 50);
		Integer[] array = values.toArray(new Integer[0]);
		// Threshold 7. The maximum of 1..1000 is 1000, so the -1 argument must not be what comes
		// back here.
		Integer max = ParallelArrayCompute.buildForTryResult(array, 7, -1, new ParallelArrayCompute.ComputeCallback<Integer, Integer>() {
			@Override
			public Integer doCompute(Integer[] arr, int startIndex, int endIndex) {
				int m = Integer.MIN_VALUE;
				for (int i = startIndex; i <= endIndex; i++) m = Math.max(m, arr[i]);
				return m;
			}
			@Override
			public Integer mergeResult(Integer left, Integer right) {
				return Math.max(left, right);
			}
		});
		assertEquals(1000, max);
	}

	@Test
	void waitResultWakesOnInformAndTimesOut() {
		WaitResult wait = new WaitResult();
		ThreadUtil.timeOut(wait::informResult, 50);
		// informResult fires 50 ms later from another thread and wakes start well within its 5 s
		// limit.
		assertTrue(wait.start(5000));
		WaitResult early = new WaitResult();
		early.informResult();
		assertTrue(early.start(5000), "a result informed before start is kept");
		WaitResult none = new WaitResult();
		long start = System.currentTimeMillis();
		assertFalse(none.start(100));
		// With no result, start waits the full 100 ms and returns false.
		assertTrue(System.currentTimeMillis() - start >= 100);
		// cancelWait from another thread ends the 5 s wait early with false and marks the wait as
		// canceled.
		ThreadUtil.timeOut(none::cancelWait, 50);
		assertFalse(none.start(5000));
		assertTrue(none.isCanceled());
		// A condition supplier that returns false also makes start return false.
		assertFalse(none.start(5000, () -> false));
	}

	@Test
	void threadUtilParalleRunsAllAndMerges() throws Exception {
		List<Callable<Integer>> tasks = new ArrayList<>();
		for (int i = 1; i <= 5; i++) {
			int n = i;
			tasks.add(() -> n * n);
		}
		// 1 + 4 + 9 + 16 + 25 = 55, merged from all five results.
		assertEquals(55, ThreadUtil.paralle(tasks, list -> list.stream().mapToInt(Integer::intValue).sum()));
		tasks.add(() -> { throw new IllegalStateException("boom"); });
		// One throwing task makes tryParalle return the given -1 instead of the merge result 0.
		assertEquals(-1, ThreadUtil.tryParalle(tasks, Integer.valueOf(-1), list -> 0));
	}
}
