package com.net.comn.quartz;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.quartz.DateBuilder;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * Both proxies use Quartz's default scheduler of the JVM, so every test removes its jobs.
 */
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
			assertNull(quartz.addCalendarJob(CalendarTick.class, 999, DateBuilder.IntervalUnit.MILLISECOND));
		} finally {
			assertTrue(cron.deleteJob());
			assertTrue(calendar.deleteJob());
		}
		assertFalse(quartz.checkExists(cron.getJobKey()));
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
			assertEquals(1, mostAtOnce.get());
		} finally {
			item.removeJobItem();
		}
		assertTrue(proxy.getExecuteJobItemList().isEmpty());
	}
}
