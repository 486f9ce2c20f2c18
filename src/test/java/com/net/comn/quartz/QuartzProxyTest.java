/*
 * Checks QuartzProxy and QuartzLastStateProxy against real one-second cron triggers. The tick jobs
 * are public static classes so Quartz can instantiate them by class. They report through static
 * latches or counters because Quartz makes a new job instance for each run. The tests cover three
 * things. Several proxies in one program each run their own jobs. Cron and calendar jobs fire and
 * can be deleted, and a shut-down proxy can start again. QuartzLastStateProxy never runs one item
 * twice at the same time.
 */
package com.net.comn.quartz;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.quartz.DateBuilder;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

class QuartzProxyTest {

	public static class CronTick implements Job {
		static final CountDownLatch fired = new CountDownLatch(2);

		@Override
		public void execute(JobExecutionContext context) {
			fired.countDown();
		}
	}

	public static class CalendarTick implements Job {
		static final CountDownLatch fired = new CountDownLatch(2);

		@Override
		public void execute(JobExecutionContext context) {
			fired.countDown();
		}
	}

	public static class PlainTick implements Job {
		static final AtomicInteger runs = new AtomicInteger();

		@Override
		public void execute(JobExecutionContext context) {
			runs.incrementAndGet();
		}
	}

	@Test
	void proxiesInOneProgramEachRunTheirOwnJobs() throws Exception {
		QuartzProxy plain = new QuartzProxy();
		QuartzProxy.ScheduledJob tick = plain.addCronJob(PlainTick.class, "* * * * * ?");
		QuartzLastStateProxy first = new QuartzLastStateProxy();
		QuartzLastStateProxy second = new QuartzLastStateProxy();
		AtomicInteger firstRuns = new AtomicInteger(), secondRuns = new AtomicInteger();
		QuartzLastStateProxy.ExecuteJobItem a = first.addCronJob("* * * * * ?", item -> firstRuns.incrementAndGet());
		QuartzLastStateProxy.ExecuteJobItem b = second.addCronJob("* * * * * ?", item -> secondRuns.incrementAndGet());
		try {
			// At one firing a second, 3.5 s allows 3 or 4 runs. The accepted range of 2 to 5
			// absorbs start-up delay and jitter.
			Thread.sleep(3500);
			// one run a second each, whichever proxy was made last
			for (AtomicInteger runs : new AtomicInteger[] { PlainTick.runs, firstRuns, secondRuns }) {
				assertTrue(runs.get() >= 2 && runs.get() <= 5, runs.get() + " runs in 3.5 s");
			}
		} finally {
			a.removeJobItem();
			b.removeJobItem();
			assertTrue(tick.deleteJob());
		}
	}

	@Test
	void cronAndCalendarJobs() throws Exception {
		QuartzProxy quartz = new QuartzProxy();
		QuartzProxy.ScheduledJob cron = quartz.addCronJob("cron", CronTick.class, "* * * * * ?");
		// Milliseconds are turned into whole seconds.
		QuartzProxy.ScheduledJob calendar = quartz.addCalendarJob(CalendarTick.class, 1500, DateBuilder.IntervalUnit.MILLISECOND);
		try {
			assertTrue(quartz.isStarted());
			assertTrue(CronTick.fired.await(10, TimeUnit.SECONDS));
			assertTrue(CalendarTick.fired.await(10, TimeUnit.SECONDS));
			// 999 ms is less than one whole second, and the proxy answers such a request with null
			// instead of a job.
			assertNull(quartz.addCalendarJob(CalendarTick.class, 999, DateBuilder.IntervalUnit.MILLISECOND));
		} finally {
			assertTrue(cron.deleteJob());
			assertTrue(calendar.deleteJob());
		}
		// Once deleteJob returns true, the job's key is no longer registered with the scheduler.
		assertFalse(quartz.checkExists(cron.getJobKey()));
		assertTrue(quartz.shutdown());
		assertTrue(quartz.isShutdown());
		// a start after shutdown runs a new scheduler
		assertTrue(quartz.start());
		assertFalse(quartz.isShutdown());
		assertTrue(quartz.shutdown());
	}

	@Test
	void lastStateProxyNeverOverlapsRuns() throws Exception {
		QuartzLastStateProxy proxy = new QuartzLastStateProxy();
		AtomicInteger running = new AtomicInteger();
		AtomicInteger mostAtOnce = new AtomicInteger();
		CountDownLatch twoRuns = new CountDownLatch(2);
		// Each run outlasts the one-second trigger, so firings pile up while it runs.
		QuartzLastStateProxy.ExecuteJobItem item = proxy.addCronJob("* * * * * ?", executeJobItem -> {
			mostAtOnce.accumulateAndGet(running.incrementAndGet(), Math::max);
			try {
				Thread.sleep(1200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			running.decrementAndGet();
			twoRuns.countDown();
		});
		try {
			assertTrue(twoRuns.await(15, TimeUnit.SECONDS));
			// Firings queue behind each 1.2 s run, yet at most one run was ever active at once.
			assertEquals(1, mostAtOnce.get());
		} finally {
			item.removeJobItem();
		}
		// Removing the only item leaves the proxy's item list empty.
		assertTrue(proxy.getExecuteJobItemList().isEmpty());
	}
}
