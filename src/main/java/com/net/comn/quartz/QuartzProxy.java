/*
 * Wraps a Quartz scheduler so callers can add cron-driven and calendar-interval jobs and then
 * pause, resume, query and delete them without using the Scheduler directly. Every add method ends
 * in one of two addJob variants. Each variant fetches the scheduler, unschedules any trigger with
 * the same key, schedules the job (or only its trigger when the job is already stored) and then
 * calls start(). The class is also the scheduler's JobFactory: getScheduler registers it, and
 * newJob hands out either one cached instance per job class or a fresh one. Most errors go to
 * onExceptionCaught and become null or false returns. Each successful add is wrapped in a
 * ScheduledJob that keeps a reference to the proxy, so it can later replace its own trigger or
 * delete itself.
 */
package com.net.comn.quartz;

import com.java.comn.util.RandomUtil;
import com.java.comn.util.SmallTool;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.CalendarIntervalTrigger;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.DateBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

/**
 * 该类是Quartz定时调度框架的代理门面类，大量的API都进行了重新封装，用户通过该类进行具体定时调度任务的增删改查等
 * 该类完成了定时调度任务的所有操作，并不需要直接操作Quartz Scheduler实例。
 * 门面类最重要的API有5个：1.addCalendarJob  2.addCronJob  3.addJob  4.start  5.standby 剩下的API都一目了然
 * 另一个最重要的有2个类：1.TriggerBuilder  2.JobBuilder
 * 1. Calendar Job的调用频度依赖于CalendarIntervalTrigger，以毫秒为单位的间隔会转化为秒，不足一秒则不添加
 * 2. Cron Job的调用频度依赖于CronTrigger，核心属性就是cron expression
 * 3. 两种调度的misfire策略均为do nothing
 * 4. 每次添加任务后都会调用start()，使处于standby状态的调度器开始工作
 * 5. 该类同时作为调度器的JobFactory，可按需重用同一个Job实例
 */
public class QuartzProxy implements JobFactory {

    // 用于对定时调度任务进行分组的字段
    private String jobGroupName, triggerGroupName;

    // 调度器工厂类，所有的调度器都由它创建。
    private SchedulerFactory schedulerFactory = new StdSchedulerFactory();
    // 调度器，任何任务的管理，包括新增、删除均由该实例负责，包括调度的时间和具体任务
    private Scheduler scheduler;

    // 任务是否重用同一个job实例，在newJob中使用
    private boolean isReuseJobInstance;
    // Job实例的集合，如果需要重用，那么Job的实例只有一个
    private Map<Class<? extends Job>, Job> jobInstanceMap = new HashMap<>();

    /**
     * 默认重用job实例
     */
    public QuartzProxy() {
        // Reuse on, with the default group names job and trigger.
        this(true);
    }

    /**
     * 可以设置是否重用job实例
     */
    public QuartzProxy(boolean isReuseJobInstance) {
        this("job", "trigger", isReuseJobInstance);
    }

    /**
     * 每个QuartzProxy有自己的调度器，job名称和trigger名称用于任务分组
     */
    public QuartzProxy(String jobGroupName, String triggerGroupName) {
        this(jobGroupName, triggerGroupName, true);
    }

    /**
     * 具体的构造方法
     */
    public QuartzProxy(String jobGroupName, String triggerGroupName, boolean isReuseJobInstance) {
        this.jobGroupName = jobGroupName;
        this.triggerGroupName = triggerGroupName;
        this.isReuseJobInstance = isReuseJobInstance;
        // A scheduler of its own: the JVM's default one would take the last proxy as its JobFactory.
        Properties properties = new Properties();
        // The random suffix gives each proxy its own instance name, and StdSchedulerFactory keeps
        // schedulers by that name, so two proxies get separate schedulers and separate job
        // factories.
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "QuartzProxy-" + RandomUtil.uuidGrace());
        // Sizes this scheduler's worker pool: at most ten jobs run at the same moment, and further
        // firings wait for a free thread.
        properties.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_PREFIX + ".threadCount", "10");
        try {
            ((StdSchedulerFactory) schedulerFactory).initialize(properties);
        } catch (SchedulerException e) {
            // A failed initialization is only reported; the proxy is still constructed.
            onExceptionCaught(e);
        }
    }

    /**
     * 用于处理QuartzProxy创建的过程中各种各样的错误
     */
    public void onExceptionCaught(Throwable cause) {
        // Single sink for the errors caught in this class; the catching method then returns null
        // or false (newJob rethrows instead), so a subclass overriding this changes how all of
        // those failures surface.
        cause.printStackTrace();
    }

    //****************************************************************************************************************//
    //************************************************** Cron Trigger Job增加 *****************************************//
    //****************************************************************************************************************//

    /**
     * 增加一个无需名称的调度任务，并立即加入调度器进行调度
     *
     * @param jobClazz       调度任务类，实现org.quartz.Job接口的任意Class类型
     * @param cronExpression cron execession表示式
     */
    public ScheduledJob addCronJob(Class<? extends Job> jobClazz, String cronExpression) {
        // Passes a null name and null times, so the full overload generates a name and the trigger
        // gets no start or end time.
        return addCronJob(null, jobClazz, null, null, cronExpression);
    }

    /**
     * 增加一个无需名称的调度任务，并立即加入调度器进行调度
     *
     * @param jobClazz       调度任务类，实现org.quartz.Job接口的任意Class类型
     * @param startTime      调度开始时间，如果无需该参数传null
     * @param endTime        调度结束时间，如果无需该参数传null
     * @param cronExpression cron execession表示式
     */
    public ScheduledJob addCronJob(Class<? extends Job> jobClazz, Date startTime, Date endTime, String cronExpression) {
        return addCronJob(null, jobClazz, startTime, endTime, cronExpression);
    }

    /**
     * 增加一个指定名称的调度任务，并立即加入调度器进行调度
     *
     * @param jobName        任务名称，为空时自动生成
     * @param jobClazz       调度任务类，实现org.quartz.Job接口的任意Class类型
     * @param cronExpression cron execession表示式
     */
    public ScheduledJob addCronJob(String jobName, Class<? extends Job> jobClazz, String cronExpression) {
        return addCronJob(jobName, jobClazz, null, null, cronExpression);
    }

    /**
     * 增加一个指定名称的调度任务，并立即加入调度器进行调度
     *
     * @param jobName        任务名称，为空时自动生成
     * @param jobClazz       调度任务类，实现org.quartz.Job接口的任意Class类型
     * @param startTime      调度开始时间，如果无需该参数传null
     * @param endTime        调度结束时间，如果无需该参数传null
     * @param cronExpression cron execession表示式
     */
    public ScheduledJob addCronJob(String jobName, Class<? extends Job> jobClazz, Date startTime, Date endTime, String cronExpression) {
        try {
            // A null class or empty expression returns null before anything is scheduled, and no
            // start() call happens on this path.
            if (jobClazz == null || SmallTool.isEmpty(cronExpression)) {
                return null;
            }

            // An empty name becomes a random one, which is also used as the trigger name below, so
            // unnamed adds do not replace earlier ones.
            jobName = SmallTool.isEmpty(jobName) ? RandomUtil.uuidGrace() : jobName;

            // 创建触发器时设置cron表达式
            TriggerBuilder<CronTrigger> triggerBuilder = TriggerBuilder
                    .newTrigger()
                    // 调度策略设置为 misfire 的 do nothing
                    .withSchedule(CronScheduleBuilder
                            .cronSchedule(cronExpression)
                            .withMisfireHandlingInstructionDoNothing());

            // 触发器与任务都需要设置名称
            triggerBuilder = triggerBuilder.withIdentity(jobName, getTriggerGroupName()).forJob(jobName, getJobGroupName());
            if (startTime != null) {
                triggerBuilder = triggerBuilder.startAt(startTime);
            }
            if (endTime != null) {
                triggerBuilder = triggerBuilder.endAt(endTime);
            }

            // 加入调度器进行调度
            return addJob(jobName, jobClazz, triggerBuilder);
        } catch (Throwable e) {
            // Also catches the RuntimeException that cronSchedule throws for an unparsable
            // expression; addJob handles its own errors internally.
            onExceptionCaught(e);
            return null;
        }
    }

    /**
     * 该API用于重复使用同一个Job详情
     *
     * @param jobDetail      调度任务配置
     * @param cronExpression cron execession表示式
     * @see JobBuilder
     */
    public ScheduledJob addCronJob(JobDetail jobDetail, String cronExpression) {
        return addCronJob(jobDetail, null, null, null, cronExpression);
    }

    /**
     * 该API用于重复使用同一个Job详情
     *
     * @param jobDetail      调度任务配置
     * @param triggerName    触发器名称
     * @param cronExpression cron execession表示式
     * @see JobBuilder
     */
    public ScheduledJob addCronJob(JobDetail jobDetail, String triggerName, String cronExpression) {
        return addCronJob(jobDetail, triggerName, null, null, cronExpression);
    }

    /**
     * 该API用于重复使用同一个Job详情
     *
     * @param jobDetail      调度任务配置
     * @param startTime      调度开始时间，如果无需该参数传null
     * @param endTime        调度结束时间，如果无需该参数传null
     * @param cronExpression cron execession表示式
     * @see JobBuilder
     */
    public ScheduledJob addCronJob(JobDetail jobDetail, Date startTime, Date endTime, String cronExpression) {
        return addCronJob(jobDetail, null, startTime, endTime, cronExpression);
    }

    /**
     * 该API用于重复使用同一个Job详情
     *
     * @param jobDetail      调度任务配置
     * @param triggerName    触发器名称
     * @param startTime      调度开始时间，如果无需该参数传null
     * @param endTime        调度结束时间，如果无需该参数传null
     * @param cronExpression cron execession表示式
     * @see JobBuilder
     */

    public ScheduledJob addCronJob(JobDetail jobDetail, String triggerName, Date startTime, Date endTime, String cronExpression) {
        // There is no try block here, so an unparsable expression makes cronSchedule throw
        // straight to the caller, unlike the class-based overload.
        if (jobDetail == null || SmallTool.isEmpty(cronExpression)) {
            return null;
        }

        // A random trigger name means each call adds another trigger to the same job instead of
        // replacing one; pass a fixed name to replace an earlier trigger.
        triggerName = SmallTool.isEmpty(triggerName) ? RandomUtil.uuidGrace() : triggerName;

        // 创建普通的Cron触发器
        TriggerBuilder<CronTrigger> triggerBuilder = TriggerBuilder
                .newTrigger()
                // 调度策略设置为 misfire 的 do nothing
                .withSchedule(CronScheduleBuilder
                        .cronSchedule(cronExpression)
                        .withMisfireHandlingInstructionDoNothing());
        // forJob copies the detail's key, and addJob(JobDetail, Trigger) returns null unless the
        // trigger's job key matches that key exactly.
        triggerBuilder = triggerBuilder.forJob(jobDetail).withIdentity(triggerName, getTriggerGroupName());
        if (startTime != null) {
            triggerBuilder = triggerBuilder.startAt(startTime);
        }
        if (endTime != null) {
            triggerBuilder = triggerBuilder.endAt(endTime);
        }

        // 加入调度器进行调度
        return addJob(jobDetail, triggerBuilder.build());
    }

    //****************************************************************************************************************//
    //************************************************** Calendar Trigger Job增加 *****************************************//
    //****************************************************************************************************************//
    /**
     * 增加一个无需名称的调度任务，并立即加入调度器进行调度
     *
     * @param jobClazz     调度任务类，实现org.quartz.Job接口的任意Class类型
     * @param timeInterval 执行间隔，根据时间间隔单位进行
     * @param intervalUnit 时间间隔单位
     */
    public ScheduledJob addCalendarJob(Class<? extends Job> jobClazz, int timeInterval, DateBuilder.IntervalUnit intervalUnit) {
        return addCalendarJob(null, jobClazz, null, null, timeInterval, intervalUnit);
    }

    /**
     * 增加一个无需名称的调度任务，并立即加入调度器进行调度
     *
     * @param jobClazz     调度任务类，实现org.quartz.Job接口的任意Class类型
     * @param startTime    调度开始时间，如果无需该参数传null
     * @param endTime      调度结束时间，如果无需该参数传null
     * @param timeInterval 执行间隔，根据时间间隔单位进行
     * @param intervalUnit 时间间隔单位
     */
    public ScheduledJob addCalendarJob(Class<? extends Job> jobClazz, Date startTime, Date endTime, int timeInterval, DateBuilder.IntervalUnit intervalUnit) {
        return addCalendarJob(null, jobClazz, startTime, endTime, timeInterval, intervalUnit);
    }

    /**
     * 增加一个指定名称的的调度任务，并立即加入调度器进行调度
     *
     * @param jobName      任务名称，为空时自动生成
     * @param jobClazz     调度任务类，实现org.quartz.Job接口的任意Class类型
     * @param startTime    调度开始时间，如果无需该参数传null
     * @param endTime      调度结束时间，如果无需该参数传null
     * @param timeInterval 执行间隔，根据时间间隔单位进行
     * @param intervalUnit 时间间隔单位
     */
    public ScheduledJob addCalendarJob(String jobName, Class<? extends Job> jobClazz, Date startTime, Date endTime, int timeInterval, DateBuilder.IntervalUnit intervalUnit) {
        // Zero or negative intervals and a missing unit return null without scheduling or starting
        // anything.
        if (timeInterval <= 0 || intervalUnit == null) {
            return null;
        }

        // 毫秒单位转为秒，不足一秒则不添加
        if (intervalUnit == DateBuilder.IntervalUnit.MILLISECOND) {
            // Integer division truncates: 2500 ms becomes 2 seconds, and 999 ms becomes 0, which
            // the next check rejects.
            timeInterval /= 1000;
            if (timeInterval <= 0) {
                return null;
            }
            intervalUnit = DateBuilder.IntervalUnit.SECOND;
        }

        // 创建日历间隔触发器
        CalendarIntervalScheduleBuilder calendarIntervalScheduleBuilder = CalendarIntervalScheduleBuilder.calendarIntervalSchedule()
                // 调度策略设置为 misfire 的 do nothing
                .withMisfireHandlingInstructionDoNothing()
                .withInterval(timeInterval, intervalUnit);
        // The builder has no identity and no job link, so Quartz generates the trigger name when
        // it is built. If a job with this name is already stored, addJob finds the trigger's job
        // key unset, treats it as a mismatch and returns null.
        TriggerBuilder<CalendarIntervalTrigger> triggerBuilder = TriggerBuilder
                .newTrigger()
                .withSchedule(calendarIntervalScheduleBuilder);
        if (startTime != null) {
            triggerBuilder = triggerBuilder.startAt(startTime);
        }
        if (endTime != null) {
            triggerBuilder = triggerBuilder.endAt(endTime);
        }

        // 加入调度器进行调度
        return addJob(jobName, jobClazz, triggerBuilder);
    }

    //****************************************************************************************************************//
    //**************************************************  Job增加 *****************************************//
    //****************************************************************************************************************//
    /**
     * 创建调度任务，并立即加入调度器进行调度
     *
     * @param jobClazz       调度任务类，实现org.quartz.Job接口的任意Class类型
     * @param triggerBuilder 调度任务执行的配置相关，例如任务名称、自定义属性等
     */
    public ScheduledJob addJob(Class<? extends Job> jobClazz, TriggerBuilder<? extends Trigger> triggerBuilder) {
        // Delegates with no name, so a random job name is used.
        return addJob(null, jobClazz, triggerBuilder);
    }

    /**
     * 创建调度任务，并立即加入调度器进行调度
     *
     * @param jobName        任务名称，为空时自动生成
     * @param jobClazz       调度任务类，实现org.quartz.Job接口的任意Class类型
     * @param triggerBuilder 调度任务执行的配置相关，例如任务名称、自定义属性等
     */
    public ScheduledJob addJob(String jobName, Class<? extends Job> jobClazz, TriggerBuilder<? extends Trigger> triggerBuilder) {
        try {
            // Missing input returns null before the scheduler is touched, but the finally block
            // still calls start().
            if (jobClazz == null || triggerBuilder == null) {
                return null;
            }
            jobName = SmallTool.isEmpty(jobName) ? RandomUtil.uuidGrace() : jobName;

            // A shut-down scheduler is dropped here, so getScheduler fetches a new one instead of
            // returning the closed instance.
            if (this.scheduler != null && this.scheduler.isShutdown()) this.scheduler = null;
            Scheduler scheduler = getScheduler();

            // 生成内部需要用到的JobDetail，创建后不可变
            JobDetail jobDetail = JobBuilder
                    .newJob(jobClazz)
                    .withIdentity(jobName, getJobGroupName())
                    .build();
            // 先移除同名的旧触发器，再重新调度
            Trigger trigger = triggerBuilder.build();
            JobKey jobKey = jobDetail.getKey();
            TriggerKey triggerKey = trigger.getKey();

            // Unscheduling the old trigger first stops scheduleJob from failing because a trigger
            // with this key already exists; when there is no such trigger, both calls have nothing
            // to act on.
            scheduler.pauseTrigger(triggerKey);
            scheduler.unscheduleJob(triggerKey);

            // 新增或替换Job
            Date firstFireTime;
            // When the job key is already stored, only the trigger is scheduled. The stored
            // JobDetail stays as it was, and the detail built above only goes into the returned
            // ScheduledJob.
            if (scheduler.checkExists(jobKey)) {
                // 用于判断之前Job中指定的jobkey与trigger所指定的jobkey是否一致
                if (jobKey.equals(trigger.getJobKey())) {
                    firstFireTime = scheduler.scheduleJob(trigger);
                } else {
                    // On a mismatch, the trigger with this key has already been unscheduled above,
                    // and the finally block still starts the scheduler.
                    return null;
                }
            } else {
                firstFireTime = scheduler.scheduleJob(jobDetail, trigger);
            }

            // 返回结果
            return ScheduledJob.build(this, jobDetail, trigger, firstFireTime);
        } catch (Throwable e) {
            onExceptionCaught(e);
            return null;
        } finally {
            // 每增加一个调度就再次启动为standby的调度器，原来运行中的调度器不受影响
            start();
        }
    }

    /**
     * 创建调度任务，并立即加入调度器进行调度
     *
     * @param scheduledJob 从获取的调度任务重新加入调度器进行调度
     */
    public ScheduledJob addJob(ScheduledJob scheduledJob) {
        if (scheduledJob == null) {
            return null;
        }
        // Re-adds the stored detail and trigger, so the trigger's job key must still match the
        // detail's key or the result is null and the object is left unchanged.
        ScheduledJob tempScheduledJob = addJob(scheduledJob.getJobDetail(), scheduledJob.getTrigger());
        if (tempScheduledJob == null) {
            return null;
        }
        // 用新的调度结果更新原对象并返回
        scheduledJob.jobDetail = tempScheduledJob.jobDetail;
        scheduledJob.trigger = tempScheduledJob.trigger;
        scheduledJob.firstFireTime = tempScheduledJob.firstFireTime;
        return scheduledJob;
    }

    /**
     * 该API用于重复使用同一个Job详情
     *
     * @param jobDetail 调度任务配置
     */
    public ScheduledJob addJob(JobDetail jobDetail, TriggerBuilder<? extends Trigger> triggerBuilder) {
        if (jobDetail == null || triggerBuilder == null) {
            return null;
        }
        // forJob ties the built trigger to this detail's key, which the next overload checks
        // before scheduling.
        return addJob(jobDetail, triggerBuilder.forJob(jobDetail).build());
    }

    /**
     * 该API用于重复使用同一个Job详情
     *
     * @param jobDetail 调度任务配置
     * @param trigger   调度任务触发器，其jobkey必须与jobDetail的jobkey一致
     * @return 返回自定的Scheduled Quartz Job
     * @see JobBuilder
     */
    public ScheduledJob addJob(JobDetail jobDetail, Trigger trigger) {
        // Any missing key, or a trigger that points at a different job, returns null here; this
        // check runs before the try, so no start() call follows it.
        if (jobDetail == null || trigger == null || trigger.getJobKey() == null || jobDetail.getKey() == null || !trigger.getJobKey().equals(jobDetail.getKey())) {
            return null;
        }

        try {
            // Drops a shut-down scheduler and fetches a new one, as in the class-based addJob.
            if (this.scheduler != null && this.scheduler.isShutdown()) this.scheduler = null;
            Scheduler scheduler = getScheduler();

            TriggerKey triggerKey = trigger.getKey();

            // Removing any trigger already registered under this key lets the reschedule below
            // replace it; replaceCronExpression and replaceTrigger rely on this.
            scheduler.pauseTrigger(triggerKey);
            scheduler.unscheduleJob(triggerKey);

            // 新增或替换Job
            Date firstFireTime;
            // Either branch completes a replacement: an already stored job gets only the new
            // trigger, and otherwise the detail is stored together with it.
            if (scheduler.checkExists(jobDetail.getKey())) {
                firstFireTime = scheduler.scheduleJob(trigger);
            } else {
                firstFireTime = scheduler.scheduleJob(jobDetail, trigger);
            }

            // 返回结果
            return ScheduledJob.build(this, jobDetail, trigger, firstFireTime);
        } catch (Throwable e) {
            onExceptionCaught(e);
            return null;
        } finally {
            // 每增加一个调度就再次启动为standby的调度器，原来运行中的调度器不受影响
            start();
        }
    }

    /**
     * Quartz calls this on each firing because getScheduler registers this proxy as the
     * scheduler's JobFactory; the bundle supplies the JobDetail whose class is instantiated.
     */
    @Override
    public Job newJob(TriggerFiredBundle bundle, Scheduler scheduler) throws SchedulerException {
        try {
            JobDetail jobDetail = bundle.getJobDetail();
            Class<? extends Job> jobClass = jobDetail.getJobClass();
            // With reuse on, one instance per job class serves every job of that class, including
            // overlapping firings, so any fields on the job are shared between them. Any error is
            // reported through onExceptionCaught and then thrown to the scheduler as a SchedulerException.
            if (isReuseJobInstance()) {
                Job job = getJobInstance(jobClass);
                if (job != null) {
                    return job;
                }

                // Needs an accessible no-argument constructor; Class.newInstance also passes on
                // any checked exception that constructor throws, which ends in the catch below.
                job = jobClass.newInstance();
                jobInstanceMap.put(jobClass, job);
                return job;
            } else {
                return jobClass.newInstance();
            }
        } catch (Throwable e) {
            onExceptionCaught(e);
            throw new SchedulerException(e);
        }
    }

    //****************************************************************************************************************//
    //******************************************************* 调度器 ***************************************************//
    //****************************************************************************************************************//

    /**
     * 获取调度器实例，如果当前实例未启动，则从工厂重新获取并注入该类作为JobFactory；已关闭的实例保留，由start()和添加任务重新获取
     */
    public Scheduler getScheduler() throws SchedulerException {
        // The cached scheduler is kept while it is started, and once shut down as well, so that
        // queries see the shut-down scheduler instead of creating another. Otherwise the factory
        // is asked again and this proxy is set as its job factory, so every job fired by that
        // scheduler is created through newJob. start() and the addJob methods drop a shut-down
        // scheduler first, so they get a new one.
        if (scheduler != null && (scheduler.isStarted() || scheduler.isShutdown())) {
            return scheduler;
        }
        // StdSchedulerFactory returns the scheduler registered under this proxy's instance name,
        // and creates it if none is registered; nothing is started here.
        scheduler = schedulerFactory.getScheduler();
        // The job factory is set again on every fetch, so newJob stays in use even when the
        // factory hands back a newly created scheduler.
        scheduler.setJobFactory(this);
        return scheduler;
    }

    /**
     * 判断调度器是否start，出错时返回false
     */
    public boolean isStarted() {
        try {
            // On a proxy that has not started yet, this still obtains the factory's scheduler and
            // registers this proxy as its job factory, without starting it.
            Scheduler scheduler = getScheduler();
            return scheduler.isStarted();
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 判断调度器是否shutdown，出错时返回false
     */
    public boolean isShutdown() {
        try {
            Scheduler scheduler = getScheduler();
            return scheduler.isShutdown();
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 启动调度器，如果之前是standby状态，重新启动调度
     */
    public boolean start() {
        try {
            // Dropping a shut-down scheduler lets a new one be fetched and started, so the proxy
            // can be used again after shutdown().
            if (this.scheduler != null && this.scheduler.isShutdown()) this.scheduler = null;
            Scheduler scheduler = getScheduler();
            // A scheduler that reports standby mode, as after standby(), is started here; a call
            // while it is already running skips to the checks below and only reports the state.
            if (scheduler.isInStandbyMode()) {
                scheduler.start();
                return true;
            }
            if (!scheduler.isStarted()) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 进入待命状态，暂停所有调度任务的执行
     */
    public boolean standby() {
        try {
            Scheduler scheduler = getScheduler();
            // Only a scheduler that reports started is put into standby; one that is in standby
            // without being started still counts as success.
            if (scheduler.isStarted()) {
                scheduler.standby();
                return true;
            }
            if (!scheduler.isInStandbyMode()) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 关闭调度器，已启动时等待正在执行的任务完成
     */
    public boolean shutdown() {
        try {
            Scheduler scheduler = getScheduler();
            // The wait flag makes this call block until running jobs finish, while a standby
            // scheduler below is shut down without waiting. Either way it stays cached: queries
            // then see it as shut down, and start() and the addJob methods replace it.
            if (scheduler.isStarted()) {
                scheduler.shutdown(true);
                return true;
            }
            if (!scheduler.isInStandbyMode()) {
                return false;
            }
            scheduler.shutdown(false);
            return true;
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    //****************************************************************************************************************//
    //******************************************************* 任务查询 ***************************************************//
    //****************************************************************************************************************//

    /**
     * 判断指定的jobkey是否存在
     */
    public boolean checkExists(JobKey jobKey) {
        try {
            if (jobKey == null) {
                return false;
            }

            // A null key answers false without touching the scheduler; otherwise the scheduler is
            // fetched, but not started, before Quartz is asked.
            Scheduler scheduler = getScheduler();
            return scheduler.checkExists(jobKey);
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 判断指定的triggerkey是否存在
     */
    public boolean checkExists(TriggerKey triggerKey) {
        try {
            if (triggerKey == null) {
                return false;
            }

            Scheduler scheduler = getScheduler();
            return scheduler.checkExists(triggerKey);
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 根据triggerkey获取一个Trigger
     */
    public Trigger getTrigger(TriggerKey triggerKey) {
        // Returns null both for an unknown key and after an error, so callers cannot tell the two
        // cases apart.
        Scheduler scheduler;
        try {
            if (triggerKey == null) {
                return null;
            }

            scheduler = getScheduler();
            return scheduler.getTrigger(triggerKey);
        } catch (Throwable e) {
            onExceptionCaught(e);
            return null;
        }
    }

    /**
     * 获取一个Trigger的状态
     */
    public Trigger.TriggerState getTriggerState(TriggerKey triggerKey) {
        try {
            if (triggerKey == null) {
                return null;
            }

            Scheduler scheduler = getScheduler();
            // An unknown key yields Quartz's NONE state rather than null; null here means a null
            // key or a caught error.
            return scheduler.getTriggerState(triggerKey);
        } catch (Throwable e) {
            onExceptionCaught(e);
            return null;
        }
    }


    /**
     * 获取一个JobDetail，根据Jobkey获取具体的JobDetail信息，可能存在找不到返回null，或抛出异常的情况
     */
    public JobDetail getJobDetail(JobKey jobKey) {
        Scheduler scheduler;
        try {
            if (jobKey == null) {
                return null;
            }

            scheduler = getScheduler();
            // Null is returned for a null key, for a key Quartz does not hold, and after an error.
            return scheduler.getJobDetail(jobKey);
        } catch (Throwable e) {
            onExceptionCaught(e);
            return null;
        }
    }

    //****************************************************************************************************************//
    //******************************************************* 任务调度控制 ***************************************************//
    //****************************************************************************************************************//

    /**
     * 根据triggerkey暂停指定的任务调度
     */
    public boolean pauseTrigger(TriggerKey triggerKey) {
        Scheduler scheduler;
        try {
            if (triggerKey == null) {
                return false;
            }

            scheduler = getScheduler();
            // Returns true once the call completes, which does not show that a trigger with this
            // key exists.
            scheduler.pauseTrigger(triggerKey);

            return true;
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 根据jobkey暂停指定的任务调度
     */
    public boolean pauseJob(JobKey jobKey) {
        Scheduler scheduler;
        try {
            if (jobKey == null) {
                return false;
            }

            scheduler = getScheduler();
            // Pauses the triggers of that job; resumeJob reverses it.
            scheduler.pauseJob(jobKey);

            return true;
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 暂停所有的任务调度
     */
    public boolean pauseAll() {
        Scheduler scheduler;
        try {
            scheduler = getScheduler();
            // Pauses triggers rather than the scheduler itself: the started or standby state does
            // not change here, and resumeAll reverses it.
            scheduler.pauseAll();

            return true;
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 恢复指定job进行调度
     */
    public boolean resumeJob(JobKey jobKey) {
        Scheduler scheduler;
        try {
            if (jobKey == null) {
                return false;
            }

            scheduler = getScheduler();
            scheduler.resumeJob(jobKey);

            return true;
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 恢复指定trigger进行调度
     */
    public boolean resumeTrigger(TriggerKey triggerKey) {
        Scheduler scheduler;
        try {
            if (triggerKey == null) {
                return false;
            }

            scheduler = getScheduler();
            scheduler.resumeTrigger(triggerKey);

            return true;
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 恢复所有job调度
     */
    public boolean resumeAll() {
        Scheduler scheduler;
        try {
            scheduler = getScheduler();
            scheduler.resumeAll();

            return true;
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 触发指定任务立即执行
     */
    public boolean triggerJob(JobKey jobKey) {
        Scheduler scheduler;
        try {
            if (jobKey == null) {
                return false;
            }

            scheduler = getScheduler();
            // Fires the stored job once right away, apart from its schedule; for a job Quartz does
            // not hold the call throws, and the catch returns false.
            scheduler.triggerJob(jobKey);

            return true;
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    //****************************************************************************************************************//
    //******************************************************* 任务Job Trigger删除 ***************************************************//
    //****************************************************************************************************************//

    /**
     * 删除job，包括触发器也删除
     */
    public boolean deleteJob(String jobName) {
        if (SmallTool.isEmpty(jobName)) {
            return false;
        }
        // 注意！！！底层是根据jobkey进行删除的，这里只删除当前jobgroupname下对应名称的job
        JobKey jobKey = JobKey.jobKey(jobName, getJobGroupName());
        return deleteJob(jobKey);
    }

    /**
     * 根据jobkey删除指定的job，包括触发器也删除
     */
    public boolean deleteJob(JobKey jobKey) {
        Scheduler scheduler;
        try {
            if (jobKey == null) {
                return false;
            }

            scheduler = getScheduler();
            // The job is paused first so that its triggers stop before deletion; deleteJob then
            // removes the job together with all of its triggers and returns false if the key was
            // not stored.
            scheduler.pauseJob(jobKey);

            return scheduler.deleteJob(jobKey);
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 暂停并移除指定的触发器
     */
    public boolean removeTrigger(TriggerKey triggerKey) {
        if (triggerKey == null) {
            return false;
        }

        try {
            Scheduler scheduler = getScheduler();
            // A key with no stored trigger gives null, which the overload below turns into false.
            return removeTrigger(scheduler.getTrigger(triggerKey));
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 暂停并移除指定的触发器
     */
    public boolean removeTrigger(Trigger trigger) {
        if (trigger == null) {
            return false;
        }

        Scheduler scheduler;
        try {
            scheduler = getScheduler();
            TriggerKey triggerKey = trigger.getKey();

            scheduler.pauseTrigger(triggerKey);

            // The result reports whether Quartz found and removed a trigger under this key.
            return scheduler.unscheduleJob(triggerKey);
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * 清空调度器中的所有任务与触发器
     */
    public boolean clear() {
        Scheduler scheduler;
        try {
            scheduler = getScheduler();
            // Removes all jobs, triggers and calendars from the store but leaves the scheduler
            // running or in standby as it was.
            scheduler.clear();

            return true;
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * Result of a successful add. It holds the proxy that scheduled it, the JobDetail, the trigger
     * and Quartz's first fire time, and it uses the proxy to re-add, replace, delete or remove
     * itself. Its key getters read from the trigger, so after a replacement they report the new
     * trigger. Instances come only from build, and the replace methods and addJob(ScheduledJob)
     * update the fields in place.
     */
    public static class ScheduledJob {
        private QuartzProxy quartzProxy;
        private JobDetail jobDetail;
        private Trigger trigger;
        private Date firstFireTime;

        private ScheduledJob() {
        }

        /**
         * Any null argument, including a missing first fire time, gives null, which the addJob
         * methods return as their own result.
         */
        public static ScheduledJob build(QuartzProxy quartzProxy, JobDetail jobDetail, Trigger trigger, Date firstFireTime) {
            if (quartzProxy == null || jobDetail == null || trigger == null || firstFireTime == null) {
                return null;
            }

            ScheduledJob scheduledJob = new ScheduledJob();
            scheduledJob.quartzProxy = quartzProxy;
            scheduledJob.jobDetail = jobDetail;
            scheduledJob.trigger = trigger;
            scheduledJob.firstFireTime = firstFireTime;
            return scheduledJob;
        }

        public boolean replaceCronExpression(String cronExpression) {
            if (SmallTool.isEmpty(cronExpression)) {
                return false;
            }
            // The old trigger's name and group are kept, so addJob removes the trigger with that
            // key before scheduling. The old trigger's start and end times are not carried over.
            ScheduledJob scheduledJob = quartzProxy.addJob(getJobDetail(), TriggerBuilder.newTrigger()
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression).withMisfireHandlingInstructionDoNothing())
                    .withIdentity(getTriggerName(), getTriggerGroup()));
            // On a null result the fields stay unchanged, even though the trigger they describe
            // may already have been unscheduled by addJob.
            if (scheduledJob == null) {
                return false;
            }

            // Only the trigger and the first fire time change; the JobDetail stays the one that
            // was passed in.
            this.trigger = scheduledJob.trigger;
            this.firstFireTime = scheduledJob.firstFireTime;

            return true;
        }

        public boolean replaceTrigger(TriggerBuilder<? extends Trigger> triggerBuilder) {
            if (triggerBuilder == null) {
                return false;
            }
            // The caller's identity and job link are overwritten with this object's trigger key
            // and job, so the new trigger replaces the old one instead of being added beside it.
            triggerBuilder = triggerBuilder.forJob(getJobDetail()).withIdentity(getTriggerName(), getTriggerGroup());
            ScheduledJob scheduledJob = quartzProxy.addJob(getJobDetail(), triggerBuilder);
            if (scheduledJob == null) {
                return false;
            }

            this.trigger = scheduledJob.trigger;
            this.firstFireTime = scheduledJob.firstFireTime;

            return true;
        }

        /**
         * 删除该任务
         */
        public boolean deleteJob() {
            // Removes the whole job with all of its triggers, not only this object's trigger.
            return quartzProxy.deleteJob(this.getJobKey());
        }

        /**
         * 删除该触发器
         */
        public boolean removeTrigger() {
            // Removes only this trigger by its key, unlike deleteJob().
            return quartzProxy.removeTrigger(this.getTrigger());
        }

        public QuartzProxy getQuartzProxy() {
            return quartzProxy;
        }

        public JobDetail getJobDetail() {
            return jobDetail;
        }

        public Trigger getTrigger() {
            return trigger;
        }

        public Date getFirstFireTime() {
            return firstFireTime;
        }

        public TriggerKey getTriggerKey() {
            return trigger.getKey();
        }

        /**
         * Read from the trigger, not from the JobDetail.
         */
        public JobKey getJobKey() {
            return trigger.getJobKey();
        }

        /**
         * This is the trigger's own data map, not the JobDetail's; Quartz merges the two into the
         * context when the job fires.
         */
        public JobDataMap getJobDataMap() {
            return trigger.getJobDataMap();
        }

        public String getJobName() {
            return getJobKey().getName();
        }

        public String getJobGroup() {
            return getJobKey().getGroup();
        }

        /**
         * JobKey.toString joins group and name with a dot, so group job and name abc give job.abc.
         */
        public String getJobIdentity() {
            return getJobKey().toString();
        }

        public String getTriggerName() {
            return getTriggerKey().getName();
        }

        public String getTriggerGroup() {
            return getTriggerKey().getGroup();
        }

        /**
         * Same dot-joined form as the job identity, built from the trigger key, for example
         * trigger.abc.
         */
        public String getTriggerIdentity() {
            return getTriggerKey().toString();
        }
    }

    /**
     * Group of every JobKey built from a job class and of the key used by deleteJob(String);
     * JobDetail-based adds keep the detail's own group.
     */
    public String getJobGroupName() {
        return jobGroupName;
    }

    /**
     * Group of the trigger keys built in the cron adds and in getTriggerState lookups by those
     * keys; addCalendarJob leaves its trigger in Quartz's default group.
     */
    public String getTriggerGroupName() {
        return triggerGroupName;
    }

    /**
     * Fixed at construction and read by newJob on every firing.
     */
    public boolean isReuseJobInstance() {
        return isReuseJobInstance;
    }

    /**
     * The map is filled only by newJob when reuse is on, so this returns null for a class that has
     * not fired yet, or for any class when reuse is off.
     */
    public Job getJobInstance(Class<? extends Job> jobClass) {
        if (jobClass == null) {
            return null;
        }
        return jobInstanceMap.get(jobClass);
    }
}
