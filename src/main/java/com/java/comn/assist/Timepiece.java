/*
 * Measures elapsed wall-clock time between paired start and end calls and keeps running statistics
 * over the intervals. start stamps the current time and binds the timer to the calling thread. end
 * succeeds only from that same thread; it stamps the end time and folds the interval into the
 * minimum, maximum, last and averaged values. The first start and the last end persist across
 * cycles until clear resets everything, and the getters expose each stamp as millis, as a Date or
 * as text in the system default time zone.
 */
package com.java.comn.assist;

import com.java.comn.util.DateHelp;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * 计时器
 */
public class Timepiece {
	/**
	 * Shared by all the Format getters; DateTimeFormatter is immutable and thread-safe, so one
	 * static instance is enough.
	 */
	private static final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	private volatile Long firstStartTimeMs;
	private volatile Long startTimeMs;
	private volatile Long endTimeMs;
	private volatile Long lastEndTimeMs;
	
	/**
	 * Set by start and nulled by a successful end; end compares against it to reject calls from
	 * any other thread.
	 */
	private volatile Thread currentThread;
	
	/**
	 * Integer.MAX_VALUE marks that no interval has been recorded yet: end uses it to seed the
	 * average, and getMinDistanceTimeMs reports it as 0.
	 */
	private volatile int minDistanceTimeMs = Integer.MAX_VALUE;
	private volatile int maxDistanceTimeMs = 0;
	private volatile int lastDistanceTimeMs = 0;
	private volatile int avgDistanceTimeMs = 0;
	
	private volatile int startCount;
	private volatile int endCount;
	
	public static Timepiece build() {
		return new Timepiece();
	}
	
	/**
	 * 开始计时
	 * @return 开始时间
	 */
	public long start() {
		// Once the increment wraps past Integer.MAX_VALUE into negatives, the next call restarts
		// the count at 0 before incrementing it to 1.
		startCount = startCount < 0 ? 0 : startCount;
		startCount ++;
		
		currentThread = Thread.currentThread();
		startTimeMs = System.currentTimeMillis();
		endTimeMs = null;
		// Only the first start since construction or clear sets firstStartTimeMs.
		if (firstStartTimeMs != null) {
			return startTimeMs;
		}
		firstStartTimeMs = startTimeMs;
		return startTimeMs;
	}
	/**
	 * 结束计时
	 * @return true=成功结束计时，false=失败（未开始、线程不同）
	 */
	public boolean end() {
		// Rejects end when start was never called, when end already ran this cycle (currentThread
		// is nulled below), or when called from another thread.
		if (currentThread == null || Thread.currentThread() != currentThread) {
			return false;
		}
		endCount = endCount < 0 ? 0 : endCount;
		endCount ++;
		
		currentThread = null;
		long currentTime = System.currentTimeMillis();
		endTimeMs = currentTime;
		lastEndTimeMs = currentTime;
		
		Long timeDistance = getTimeDistance();
		// A negative interval, as when the system clock moves backwards, leaves the statistics
		// untouched.
		if (timeDistance != null && timeDistance >= 0) {
			int timeDistanceInt = timeDistance.intValue();
			// The first recorded interval becomes the average directly; later ones are averaged
			// with the previous interval only, e.g. last 100 ms and now 300 ms give 200.
			avgDistanceTimeMs = minDistanceTimeMs == Integer.MAX_VALUE ? timeDistanceInt : (lastDistanceTimeMs + timeDistanceInt) / 2;
			minDistanceTimeMs = Math.min(minDistanceTimeMs, timeDistanceInt);
			maxDistanceTimeMs = Math.max(maxDistanceTimeMs, timeDistanceInt);
			lastDistanceTimeMs = timeDistanceInt;
		}
		return true;
	}
	/**
	 * 清空数据
	 */
	public void clear() {
		currentThread = null;
		
		startTimeMs = null;
		endTimeMs = null;
		
		firstStartTimeMs = null;
		lastEndTimeMs = null;
		
		minDistanceTimeMs = Integer.MAX_VALUE;
		maxDistanceTimeMs = 0;
		lastDistanceTimeMs = 0;
		avgDistanceTimeMs = 0;
		
		startCount = 0;
		endCount = 0;
	}
	
	/**
	 * 获取【第一次开始计时时间】，毫秒数
	 */
	public Long getFirstStartTimeMs() {
		return firstStartTimeMs;
	}
	/**
	 * 获取【第一次开始计时时间】
	 */
	public Date getFirstStartTime() {
		if (firstStartTimeMs == null || firstStartTimeMs <= 0) {
			return null;
		}
		return new Date(firstStartTimeMs);
	}
	/**
	 * 【第一次开始计时时间】-格式化
	 */
	public String getFirstStartTimeFormat() {
		Date firstStartTime = getFirstStartTime();
		if (firstStartTime == null) {
			return null;
		}
		// Converts the millis to a local date-time in the JVM's default zone before formatting, so
		// the text depends on that zone.
		return timeFormatter.format(LocalDateTime.ofInstant(firstStartTime.toInstant(), ZoneId.systemDefault()));
	}
	
	/**
	 * 获取【执行中的 - 开始计时时间】，毫秒数
	 */
	public Long getStartTimeMs() {
		return startTimeMs;
	}
	/**
	 * 获取【执行中的 - 开始计时时间】
	 */
	public Date getStartTime() {
		if (startTimeMs == null || startTimeMs <= 0) {
			return null;
		}
		return new Date(startTimeMs);
	}
	/**
	 * 获取【执行中的 - 开始计时时间】-格式化
	 */
	public String getStartTimeFormat() {
		Date startTime = getStartTime();
		if (startTime == null) {
			return null;
		}
		return timeFormatter.format(LocalDateTime.ofInstant(startTime.toInstant(), ZoneId.systemDefault()));
	}
	
	/**
	 * 获取【执行中的 - 结束计时时间】，毫秒数
	 */
	public Long getEndTimeMs() {
		return endTimeMs;
	}
	/**
	 * 获取【执行中的 - 结束计时时间】
	 */
	public Date getEndTime() {
		if (endTimeMs == null || endTimeMs <= 0) {
			return null;
		}
		return new Date(endTimeMs);
	}
	/**
	 * 获取【执行中的 - 结束计时时间】-格式化
	 */
	public String getEndTimeFormat() {
		Date endTime = getEndTime();
		if (endTime == null) {
			return null;
		}
		return timeFormatter.format(LocalDateTime.ofInstant(endTime.toInstant(), ZoneId.systemDefault()));
	}
	
	/**
	 * 【最后一次结束计时时间】，毫秒数
	 */
	public Long getLastEndTimeMs() {
		return lastEndTimeMs;
	}
	/**
	 * 获取【最后一次结束计时时间】
	 */
	public Date getLastEndTime() {
		if (lastEndTimeMs == null || lastEndTimeMs <= 0) {
			return null;
		}
		return new Date(lastEndTimeMs);
	}
	/**
	 * 获取【最后一次结束计时时间】-格式化
	 */
	public String getLastEndTimeFormat() {
		Date lastEndTime = getLastEndTime();
		if (lastEndTime == null) {
			return null;
		}
		return timeFormatter.format(LocalDateTime.ofInstant(lastEndTime.toInstant(), ZoneId.systemDefault()));
	}
	
	/**
	 * 【最后一次结束计时时间】是否保持，即没被执行 start 操作退出  
	 */
	public boolean isLastEndTimeStay() {
		Long endTimeMs = this.endTimeMs;
		Long lastEndTimeMs = this.lastEndTimeMs;
		// Because start nulls endTimeMs, this is true only while idle with the stamp from the last
		// end still in place; the locals read each volatile field once.
		if (currentThread != null || endTimeMs == null || lastEndTimeMs == null) {
			return false;
		}
		return endTimeMs.equals(lastEndTimeMs);
	}
	/**
	 * 执行中的 - 是否 计时中
	 */
	public boolean isTimeing() {
		// A fresh or cleared timer reports false because startTimeMs is null; a finished cycle
		// reports false because endTimeMs is set.
		if (startTimeMs == null || endTimeMs != null) {
			return false;
		}
		return true;
	}
	
	/**
	 * 执行中的 - 获取【本次时间间距】
	 */
	public Long getTimeDistance() {
		return getTimeDistance(endTimeMs);
	}
	/**
	 * 获取自定义【时间间距】
	 * @param endTimeMs 结束时间，必须大于【开始时间】
	 */
	public Long getTimeDistance(Long endTimeMs) {
		Long startTimeMs = this.startTimeMs;
		if (startTimeMs == null || endTimeMs == null) {
			return null;
		}
		// While running, pass System.currentTimeMillis() to get the interval so far, e.g. start
		// 1000 and argument 1750 give 750; a smaller argument yields a negative value.
		return endTimeMs - startTimeMs;
	}
	/**
	 * 执行中的 - 【本次时间间距-格式化】
	 */
	public String getTimeDistanceFormat() {
		return getTimeDistanceFormat(endTimeMs);
	}
	/**
	 * 自定义【时间间距-格式化】
	 * @param endTimeMs 结束时间，必须大于【开始时间】
	 */
	public String getTimeDistanceFormat(Long endTimeMs) {
		Long timeDistance = getTimeDistance(endTimeMs);
		if (timeDistance == null) {
			return null;
		}
		return DateHelp.toApartName(timeDistance);
	}
	
	/**
	 * 【最小时间间距】
	 */
	public int getMinDistanceTimeMs() {
		// Hides the sentinel, so with no recorded interval both min and max read 0.
		return minDistanceTimeMs == Integer.MAX_VALUE ? 0 : minDistanceTimeMs;
	}
	/**
	 * 【最小时间间距】-格式化
	 */
	public String getMinDistanceTimeFormat() {
		return DateHelp.toApartName(Long.valueOf(getMinDistanceTimeMs()));
	}
	
	/**
	 * 【最大时间间距】
	 */
	public int getMaxDistanceTimeMs() {
		return maxDistanceTimeMs;
	}
	/**
	 * 【最大时间间距】-格式化
	 */
	public String getMaxDistanceTimeFormat() {
		return DateHelp.toApartName(Long.valueOf(getMaxDistanceTimeMs()));
	}
	
	/**
	 * 【最后一次时间间距】
	 */
	public int getLastDistanceTimeMs() {
		return lastDistanceTimeMs;
	}
	/**
	 * 【最后一次时间间距】-格式化
	 */
	public String getLastDistanceTimeFormat() {
		return DateHelp.toApartName(Long.valueOf(getLastDistanceTimeMs()));
	}
	
	/**
	 * 【平均时间间距】
	 */
	public int getAvgDistanceTimeMs() {
		return avgDistanceTimeMs;
	}
	/**
	 * 【平均时间间距】-格式化
	 */
	public String getAvgDistanceTimeFormat() {
		return DateHelp.toApartName(Long.valueOf(getAvgDistanceTimeMs()));
	}
	
	public int getStartCount() {
		return startCount;
	}
	
	public int getEndCount() {
		return endCount;
	}
	
	/**
	 * 【本次执行-开始-结束-时间段】
	 */
	public String toStartAndEndFormat() {
		// String.format prints a missing stamp as the word null; while running, the end part reads
		// null.
		return String.format("%s - %s"
				, getStartTimeFormat()
				, getEndTimeFormat()
				);
	}
	/**
	 * 【第一次-最后-执行-时间段】
	 */
	public String toFirstAndLastFormat() {
		return String.format("%s - %s"
				, getFirstStartTimeFormat()
				, getLastEndTimeFormat()
				);
	}
	/**
	 * 源数据 -格式化 toString
	 */
	public String toFormatString() {
		return String.format("%s - %s | %s - %s"
				, getStartTimeFormat()
				, getEndTimeFormat()
				, getFirstStartTimeFormat()
				, getLastEndTimeFormat()
				);
	}
	
	@Override
	public String toString() {
		return String.format("%s - %s | %s - %s"
				, startTimeMs
				, endTimeMs
				, firstStartTimeMs
				, lastEndTimeMs
				);
	}
}
