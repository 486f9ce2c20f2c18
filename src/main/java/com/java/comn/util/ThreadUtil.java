/*
 * Runs work on background threads, schedules it and waits for it. doThread and doLatchThread share
 * one cached pool created when the class loads. doLatchThread counts a CountDownLatch down after
 * each task, so latchAwait can block until all tasks are done. timeOut and the timing methods
 * create a new scheduler on every call. paralle builds a fixed pool sized to its task list, runs
 * every task through invokeAll and hands the results, in list order, to a DisposeCallback;
 * tryParalle turns any exception from paralle into a default value. getStackTrace renders a
 * throwable and its causes as text.
 */
package com.java.comn.util;

import com.java.comn.exception.MsgException;
import com.java.comn.thread.CustomThreadFactory;
import com.java.comn.thread.DisposeCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 线程操作工具类
 */
public final class ThreadUtil
{

    /**
     * A cached pool reuses idle threads and creates new ones on demand, so the number of tasks
     * running at once here has no upper limit.
     */
    private static final ExecutorService _cachedThreadPool = Executors.newCachedThreadPool(new CustomThreadFactory("common"));

    /**
     * 线程运行
     * 
     * @param runnable
     */
    public static void doThread(Runnable runnable)
    {
        if (runnable == null) return;
        // An exception thrown by runnable is not reported back to the caller.
        _cachedThreadPool.execute(runnable);
    }

    /**
     * 线程运行时配合CountDownLatch使用
     * 
     * @param countDownLatch
     * @param runnable
     */
    public static void doLatchThread(final CountDownLatch countDownLatch, final Runnable runnable)
    {
        if (countDownLatch == null || runnable == null) return;
        Runnable tempRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    runnable.run();
                }
                finally
                {
                    // Counting down in finally lets the latch still reach zero when runnable
                    // throws, so a waiting latchAwait is not left blocked.
                    countDownLatch.countDown();
                }
            }
        };
        // The latch count must match the number of tasks submitted against it, or latchAwait
        // without a timeout waits forever.
        _cachedThreadPool.execute(tempRunnable);
    }

    /**
     * 线程休眠
     * 
     * @param millis
     */
    public static void sleep(long millis)
    {
        try
        {
            // Zero or negative durations return at once; an interrupt ends the sleep early, is
            // printed and is not rethrown.
            if (millis <= 0) return;
            Thread.sleep(millis);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 线程随机休眠
     * 
     * @param bound
     */
    public static void sleepRandom(int bound)
    {
        // bound must be positive, else nextInt throws IllegalArgumentException; the pause is 0 to
        // bound - 1 ms.
        sleep(RandomUtil.nextInt(bound));
    }

    /**
     * 超时毫秒
     * 
     * @param runnable
     * @param delay
     * @return
     */
    public static ScheduledExecutorService timeOut(Runnable runnable, long delay)
    {
        return timeOut(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 超时
     * 
     * @param runnable
     * @param delay
     * @param unit
     * @return
     */
    public static ScheduledExecutorService timeOut(Runnable runnable, long delay, TimeUnit unit)
    {
        if (runnable == null) return null;
        // Each call gets its own single-thread scheduler.
        ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutor.schedule(runnable, delay, unit);
        // Shutting down right after scheduling still lets the delayed task run, because delayed
        // tasks run after shutdown by default; the thread ends once the task finishes, and
        // shutdownNow on the returned executor cancels the task if it has not started.
        scheduledExecutor.shutdown();
        return scheduledExecutor;
    }

    /**
     * 周期毫秒类似定时器
     * 
     * @param runnable
     * @param delay
     * @return
     */
    public static ScheduledExecutorService timingFixedRate(Runnable runnable, long delay)
    {
        return timingFixedRate(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 周期类似定时器
     * 
     * @param runnable
     * @param delay
     * @param unit
     * @return
     */
    public static ScheduledExecutorService timingFixedRate(Runnable runnable, long delay, TimeUnit unit)
    {
        if (runnable == null) return null;
        // 创建一个可调度任务的线程池
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1); // 池子里只有1个线程
        // 按照固定频率周期性地执行操作
        // 第一个参数表示要执行的任务，
        // 第二个参数表示初次执行的延迟时间，也叫首次延迟时间
        // 第三个参数表示两次执行任务的间隔时间，也称为周期
        // 第四个参数是时间单位
        // 每隔指定时间执行一次任务
        executor.scheduleAtFixedRate(runnable, 0, delay, unit);
        // The task runs at once, then every delay. A run that overruns the period delays the next
        // start instead of overlapping it, and an exception from runnable stops all later runs.
        // The executor keeps running until the caller shuts it down.
        return executor;
    }

    public static ScheduledExecutorService timingFixedDelay(Runnable runnable, long delay)
    {
        return timingFixedDelay(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public static ScheduledExecutorService timingFixedDelay(Runnable runnable, long delay, TimeUnit unit)
    {
        if (runnable == null) return null;
        // 创建一个可调度任务的线程池
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1); // 池子里只有1个线程
        // 按照固定延迟周期性地执行操作
        // 第一个参数表示要执行的任务，
        // 第二个参数表示初次执行的延迟时间，也叫首次延迟时间
        // 第三个参数表示上一次执行结束到下一次执行开始的间隔时间
        // 第四个参数是时间单位
        executor.scheduleWithFixedDelay(runnable, 0, delay, unit);
        // Unlike timingFixedRate, each gap is measured from the end of one run to the start of the
        // next; the caller must still shut the executor down.
        return executor;
    }

    /**
     * 等待线程池中线程全部执行完成，或者中断，配合{@link ThreadUtil#doLatchThread(CountDownLatch, Runnable)}使用
     * 
     * @param countDownLatch
     * @return
     */
    public static boolean latchAwait(CountDownLatch countDownLatch)
    {
        try
        {
            // Blocks with no time limit; a null latch or an interrupt lands in the catch and gives
            // false.
            countDownLatch.await();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 等待线程池中线程全部执行完成，或者中断或到达超时时间,配合{@link ThreadUtil#doLatchThread(CountDownLatch, Runnable)}使用
     * 
     * @param countDownLatch
     * @param timeoutMs
     * @return
     */
    public static boolean latchAwait(CountDownLatch countDownLatch, long timeoutMs)
    {
        return latchAwait(countDownLatch, timeoutMs, TimeUnit.MILLISECONDS);
    }

    /**
     * 等待线程池中线程全部执行完成，或者中断或到达超时时间,配合{@link ThreadUtil#doLatchThread(CountDownLatch, Runnable)}使用
     * 
     * @param countDownLatch
     * @param timeout
     * @param unit
     * @return
     */
    public static boolean latchAwait(CountDownLatch countDownLatch, long timeout, TimeUnit unit)
    {
        try
        {
            // The result of await is returned, so a timeout gives false; false also comes from
            // interruption or a null latch.
            return countDownLatch.await(timeout, unit);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static void main(String[] args)
    {
        // Demo: five tasks each sleep up to 5 s, and the main thread waits for the latch to reach
        // zero before printing true.
        CountDownLatch countDownLatch = new CountDownLatch(5);
        for (int i = 0; i < 5; i++)
        {
            doLatchThread(countDownLatch, new Runnable()
            {
                @Override
                public void run()
                {
                    sleep(RandomUtil.nextLong(5000));
                    System.out.println("执行完成");
                }
            });
        }
        System.out.println(new StringBuilder("全部执行完了").append(latchAwait(countDownLatch)).toString());
    }

    /**
     * shutdown线程池
     * 
     * @param executorService
     * @return
     */
    public static boolean shutdown(ExecutorService executorService)
    {
        if (executorService == null) return false;
        try
        {
            // shutdown rejects new tasks but lets queued and running ones finish; it does not wait
            // for them.
            executorService.shutdown();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 并发执行，忽略执行结果
     * 
     * @param callableList
     */
    public static <R> void tryParalle(final List<? extends Callable<R>> callableList)
    {
        // Long.MAX_VALUE milliseconds acts as no timeout; with no callback and a null default the
        // result is discarded.
        tryParalle(callableList, Long.MAX_VALUE, null, null);
    }

    /**
     * 并发执行，由结果处理器返回最终结果
     * 
     * @param callableList
     * @param disposeCallback
     * @return
     */
    public static <R> R tryParalle(final List<? extends Callable<R>> callableList, final DisposeCallback<R> disposeCallback)
    {
        return tryParalle(callableList, Long.MAX_VALUE, null, disposeCallback);
    }

    /**
     * 并发执行
     * 
     * @param callableList
     * @param defaultValue
     */
    public static <R> void tryParalle(final List<? extends Callable<R>> callableList, final R defaultValue)
    {
        tryParalle(callableList, Long.MAX_VALUE, defaultValue, null);
    }

    /**
     * 并发执行，由结果处理器返回最终结果
     * 
     * @param callableList
     * @param defaultValue
     * @param disposeCallback
     * @return
     */
    public static <R> R tryParalle(final List<? extends Callable<R>> callableList, final R defaultValue, final DisposeCallback<R> disposeCallback)
    {
        return tryParalle(callableList, Long.MAX_VALUE, defaultValue, disposeCallback);
    }

    /**
     * 并发执行
     * 
     * @param callableList
     * @param timeout
     *            超时毫秒,多线程时以整个线程池为准
     * @param defaultValue
     */
    public static <R> void tryParalle(final List<? extends Callable<R>> callableList, final long timeout, final R defaultValue)
    {
        tryParalle(callableList, timeout, defaultValue, null);
    }

    /**
     * 并发执行，由结果处理器返回最终结果
     * 
     * @param callableList
     * @param timeout
     *            超时毫秒
     * @param defaultValue
     * @param disposeCallback
     * @return
     */
    public static <R> R tryParalle(final List<? extends Callable<R>> callableList, final long timeout, final R defaultValue, final DisposeCallback<R> disposeCallback)
    {
        try
        {
            return paralle(callableList, timeout, disposeCallback);
        }
        catch (Exception e)
        {
            // A task exception, a task cancelled by the timeout or a null list all return
            // defaultValue, with no sign of which one occurred.
            return defaultValue;
        }
    }

    /**
     * 并发执行，忽略执行结果
     * 
     * @param callableList
     * @throws Exception
     */
    public static <R> void paralle(final List<? extends Callable<R>> callableList) throws Exception
    {
        paralle(callableList, Long.MAX_VALUE, null);
    }

    /**
     * 并发执行，由结果处理器统一处理结果
     * 
     * @param callableList
     * @param disposeCallback
     * @throws Exception
     */
    public static <R> R paralle(final List<? extends Callable<R>> callableList, final DisposeCallback<R> disposeCallback) throws Exception
    {
        return paralle(callableList, Long.MAX_VALUE, disposeCallback);
    }

    /**
     * 并发执行，忽略执行结果
     * 
     * @param callableList
     * @param timeout
     *            超时毫秒
     * @throws Exception
     */
    public static <R> void paralle(final List<? extends Callable<R>> callableList, final long timeout) throws Exception
    {
        paralle(callableList, timeout, null);
    }

    /**
     * 并发执行，由结果处理器统一处理结果
     * 
     * @param callableList
     * @param timeout
     *            超时毫秒
     * @param disposeCallback
     */
    public static <R> R paralle(final List<? extends Callable<R>> callableList, final long timeout, final DisposeCallback<R> disposeCallback) throws Exception
    {
        int threadCount = callableList.size();
        // An empty list still gets one thread because newFixedThreadPool rejects a size of 0; a
        // null list fails on size() with NullPointerException.
        threadCount = threadCount > 0 ? threadCount : 1;
        // One thread per task lets every callable start at once, so a long list creates that many
        // threads.
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        try
        {
            // 等待全部任务完成或到达超时时间
            List<Future<R>> futureList = executor.invokeAll(callableList, timeout, TimeUnit.MILLISECONDS);
            // invokeAll returns only when every task is done or the timeout has passed, cancelling
            // those still running; the futures keep the order of callableList.
            List<R> resultList = new ArrayList<>();
            for (Future<R> future : futureList)
            {
                // get throws ExecutionException for a failed task and CancellationException for a
                // cancelled one, so one failing or timed-out task aborts the whole call and
                // nothing is merged. Example: with three tasks, a 1000 ms timeout and one task
                // needing 2000 ms, that task is cancelled and this loop throws when it reaches it.
                resultList.add(future.get());
            }
            // Without a callback the collected results are dropped and null is returned.
            if (disposeCallback == null) return null;
            return disposeCallback.mergeResult(resultList);
        }
        finally
        {
            // The pool is shut down on every path, so its threads end once their tasks finish.
            executor.shutdown();
        }
    }

    /**
     * 打印堆栈输出
     * 
     * @param throwable
     * @return
     */
    public static String getStackTrace(Throwable throwable)
    {
        if (throwable == null) return "";
        // For MsgException the wrapped origin is rendered instead, recursively; without an origin
        // only its question() text is returned, with no stack trace.
        if (throwable instanceof MsgException)
        {
            Throwable origin = ((MsgException) throwable).exceptionOrigin();
            if (origin != null) return getStackTrace(origin);
            return ((MsgException) throwable).question();
        }
        StringWriter sw = new StringWriter();
        // StringWriter keeps the text in memory, so the PrintWriter needs no closing.
        PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        Throwable cause = throwable.getCause();
        // Walks the cause chain, appending each cause's full trace after the top-level one.
        while (cause != null)
        {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        return sw.getBuffer().toString();
    }

}
