/*
 * Creates daemon threads named from the prefix and a counter that starts at 1, e.g. prefix "io"
 * gives "io-thread-1", then "io-thread-2"; the atomic counter keeps numbers distinct across
 * concurrent calls.
 */
package com.java.comn.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 以名称前缀命名线程的线程工厂，线程为守护线程，不阻止程序退出
 */
public class CustomThreadFactory implements ThreadFactory {

	private final String namePrefix;
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	public CustomThreadFactory(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, namePrefix + "-thread-" + threadNumber.getAndIncrement());
		thread.setDaemon(true);
		return thread;
	}
}
