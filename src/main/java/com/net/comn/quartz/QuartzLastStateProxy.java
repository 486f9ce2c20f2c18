/*
 * Runs callbacks on a Quartz schedule by handing Quartz one shared ExecuteJob instance for every
 * job through an overridden getJobInstance. Each add method first schedules through QuartzProxy,
 * then wraps the ScheduledJob and the callback in an ExecuteJobItem and stores it under its job
 * name. When a trigger fires, ExecuteJob looks the item up by the JobDetail key name and calls
 * doExecute, which routes the callback through the item's LastStatePeacekeepMember. Removal takes
 * the item out of the map before deleting the scheduled job. The map is a ConcurrentHashMap
 * because Quartz worker threads read it while add and remove calls write it.
 */
package com.net.comn.quartz;

import com.java.comn.thread.LastStatePeacekeepMember;
import com.java.comn.util.SmallTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quartz.DateBuilder;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 定时任务代理
 * 
 * 所有任务共用同一个Job实例, 触发时按任务名找到对应的任务项,
 * 再通过LastStatePeacekeepMember执行回调接口
 */
public class QuartzLastStateProxy
{
	private Map<String, ExecuteJobItem> executeJobItemMap = new ConcurrentHashMap<>();

	private ExecuteJob executeJob = new ExecuteJob();

	/**
	 * Every job class resolves to the same executeJob, so all firings reach this proxy's map.
	 * ExecuteJob is an inner class and needs this outer instance to read that map.
	 */
	private QuartzProxy quartzProxy = new QuartzProxy()
	{
		@Override
		public Job getJobInstance(Class<? extends Job> jobClass)
		{
			return executeJob;
		}
	};

	/**
	 * 添加CronExpression定时任务
	 * 
	 * @param cronExpression
	 * @param executeJobCallBack
	 * @return
	 */
	public ExecuteJobItem addCronJob(String cronExpression, ExecuteJobCallBack executeJobCallBack)
	{
		return addCronJob(cronExpression, null, null, executeJobCallBack);
	}

	/**
	 * 添加定时任务,需指定CronExpression
	 * 
	 * @param cronExpression
	 * @param startTime
	 *            定时任务开始时间
	 * @param endTime
	 *            定时任务结束时间
	 * @param executeJobCallBack
	 *            接受回调事件
	 * @return
	 */
	public ExecuteJobItem addCronJob(String cronExpression, Date startTime, Date endTime, ExecuteJobCallBack executeJobCallBack)
	{
		if (SmallTool.isEmpty(cronExpression) || executeJobCallBack == null)
		{
			return null;
		}
		// The job is scheduled before its item is stored. A trigger that fires before the put
		// below finds no item, and ExecuteJob ignores it.
		QuartzProxy.ScheduledJob scheduledJob = quartzProxy.addCronJob(ExecuteJob.class, startTime, endTime, cronExpression);
		if (scheduledJob == null)
		{
			return null;
		}

		ExecuteJobItem executeJobItem = ExecuteJobItem.build(this, scheduledJob, executeJobCallBack);
		if (executeJobItem == null)
		{
			return null;
		}
		String jobName = executeJobItem.getJobName();
		if (SmallTool.isEmpty(jobName))
		{
			return null;
		}
		this.executeJobItemMap.put(jobName, executeJobItem);
		return executeJobItem;
	}

	/**
	 * 添加定时任务, 时间间隔单位为秒
	 * 
	 * @param timeInterval
	 * @param executeJobCallBack
	 *            接受回调事件
	 * @return
	 */
	public ExecuteJobItem addCalendarJob(int timeInterval, ExecuteJobCallBack executeJobCallBack)
	{
		// Convenience overloads fix the unit to seconds. The shortest form also leaves the start
		// and end times null.
		return addCalendarJob(null, null, timeInterval, DateBuilder.IntervalUnit.SECOND, executeJobCallBack);
	}

	/**
	 * 添加定时任务, 时间间隔单位为秒
	 * 
	 * @param startTime
	 *            定时任务开始时间
	 * @param endTime
	 *            定时任务结束时间
	 * @param timeInterval
	 * @param executeJobCallBack
	 *            接受回调事件
	 * @return
	 */
	public ExecuteJobItem addCalendarJob(Date startTime, Date endTime, int timeInterval, ExecuteJobCallBack executeJobCallBack)
	{
		return addCalendarJob(startTime, endTime, timeInterval, DateBuilder.IntervalUnit.SECOND, executeJobCallBack);
	}

	/**
	 * 添加定时任务
	 * <p>
	 * 例如:间隔1s:传 1,DateBuilder.IntervalUnit.SECOND
	 * 
	 * @param startTime
	 *            定时任务开始时间
	 * @param endTime
	 *            定时任务结束时间
	 * @param timeInterval
	 * @param intervalUnit
	 * @param executeJobCallBack
	 *            接受回调事件
	 * @return
	 */
	public ExecuteJobItem addCalendarJob(Date startTime, Date endTime, int timeInterval, DateBuilder.IntervalUnit intervalUnit, ExecuteJobCallBack executeJobCallBack)
	{
		// A non-positive interval, a null unit or a null callback returns null and schedules
		// nothing. For example, timeInterval 1 with SECOND asks for one firing per second.
		if (timeInterval <= 0 || intervalUnit == null || executeJobCallBack == null)
		{
			return null;
		}
		QuartzProxy.ScheduledJob scheduledJob = quartzProxy.addCalendarJob(ExecuteJob.class, startTime, endTime, timeInterval, intervalUnit);
		if (scheduledJob == null)
		{
			return null;
		}

		ExecuteJobItem executeJobItem = ExecuteJobItem.build(this, scheduledJob, executeJobCallBack);
		if (executeJobItem == null)
		{
			return null;
		}
		String jobName = executeJobItem.getJobName();
		if (SmallTool.isEmpty(jobName))
		{
			return null;
		}
		this.executeJobItemMap.put(jobName, executeJobItem);
		return executeJobItem;
	}

	/**
	 * 移除定时任务
	 * 
	 * @param executeJobItem
	 * @return
	 */
	public QuartzLastStateProxy removeJobItem(ExecuteJobItem executeJobItem)
	{
		if (executeJobItem == null)
		{
			return this;
		}
		return removeJobItem(executeJobItem.getJobName());
	}

	/**
	 * 移除定时任务
	 * 
	 * @param jobName
	 * @return
	 */
	public QuartzLastStateProxy removeJobItem(String jobName)
	{
		if (SmallTool.isEmpty(jobName))
		{
			return this;
		}
		// The entry is removed before deleteJob, so any firing after this point finds no item and
		// does nothing.
		ExecuteJobItem executeJobItem = this.executeJobItemMap.remove(jobName);
		if (executeJobItem == null)
		{
			return this;
		}
		executeJobItem.scheduledJob.deleteJob();
		return this;
	}

	/**
	 * 获取所有任务项
	 * 
	 * @return
	 */
	public List<ExecuteJobItem> getExecuteJobItemList()
	{
		return new ArrayList<>(this.executeJobItemMap.values());
	}

	/**
	 * 定时器回调事件
	 */
	@FunctionalInterface
	public static interface ExecuteJobCallBack
	{
		/**
		 * 实际要执行的任务
		 * 
		 * @param executeJobItem
		 */
		public void doExecute(QuartzLastStateProxy.ExecuteJobItem executeJobItem);
	}

	/**
	 * 可执行任务操作项
	 */
	public static class ExecuteJobItem
	{
		private QuartzProxy.ScheduledJob scheduledJob;

		ExecuteJobCallBack executeJobCallBack;

		private QuartzLastStateProxy quartzLastStateProxy;

		/**
		 * Wraps the callback so that every run goes through LastStatePeacekeepMember.execute().
		 * The Boolean argument is not used.
		 */
		private LastStatePeacekeepMember<Boolean> peacekeepMember = new LastStatePeacekeepMember<Boolean>()
		{
			@Override
			protected void doExecute(Boolean t)
			{
				// Passes the item itself, so the callback can read its names or call removeJobItem
				// on it.
				executeJobCallBack.doExecute(ExecuteJobItem.this);
			}
		};

		private ExecuteJobItem()
		{

		}

		/**
		 * The only way to create an item, because the constructor is private. It returns null when
		 * any argument is null, and both add methods treat that as failure.
		 */
		public static ExecuteJobItem build(QuartzLastStateProxy quartzLastStateProxy, QuartzProxy.ScheduledJob scheduledJob, ExecuteJobCallBack executeJobCallBack)
		{
			if (quartzLastStateProxy == null || scheduledJob == null || executeJobCallBack == null)
			{
				return null;
			}
			ExecuteJobItem executeJobItem = new ExecuteJobItem();
			executeJobItem.quartzLastStateProxy = quartzLastStateProxy;
			executeJobItem.scheduledJob = scheduledJob;
			executeJobItem.executeJobCallBack = executeJobCallBack;
			return executeJobItem;
		}

		public String getJobName()
		{
			if (this.scheduledJob == null)
			{
				return null;
			}
			return this.scheduledJob.getJobName();
		}

		public String getTriggerName()
		{
			if (this.scheduledJob == null)
			{
				return null;
			}
			return this.scheduledJob.getTriggerName();
		}

		public ExecuteJobCallBack getExecuteJobCallBack()
		{
			return executeJobCallBack;
		}

		public QuartzLastStateProxy getQuartzLastStateProxy()
		{
			return quartzLastStateProxy;
		}

		/**
		 * 移除对应任务项
		 */
		public void removeJobItem()
		{
			// Delegates by job name to the owning proxy, which also deletes the scheduled job.
			this.quartzLastStateProxy.removeJobItem(getJobName());
		}

		/**
		 * 通过peacekeepMember尝试执行executeJobCallBack
		 */
		public void doExecute()
		{
			if (this.executeJobCallBack == null)
			{
				return;
			}
			this.peacekeepMember.execute();
		}

	}

	/**
	 * 执行JOB
	 */
	private class ExecuteJob implements Job
	{
		@Override
		public void execute(JobExecutionContext context) throws JobExecutionException
		{
			// The JobDetail key name must match the name the item was stored under. Names that are
			// unknown or already removed are ignored.
			ExecuteJobItem executeJobItem = executeJobItemMap.get(context.getJobDetail().getKey().getName());
			if (executeJobItem == null)
			{
				return;
			}
			executeJobItem.doExecute();
		}

	}
}
