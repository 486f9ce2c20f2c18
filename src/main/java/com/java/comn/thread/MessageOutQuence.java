package com.java.comn.thread;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 消息输出队列<br>
 * 一般用于一个线程或异步添加，一个线程轮训消费<br>
 * 
 * @param <T>
 */
public class MessageOutQuence<T> {

	/** 处理消息的队列 **/
	private final LinkedList<T> list = new LinkedList<T>();

	/** 存储队列锁 **/
	private final ReentrantLock listLock = new ReentrantLock();

	/**
	 * 添加到消息集合
	 * 
	 * @param t
	 */
	public boolean put(T t) {
		// Null is rejected, so null from next() can only mean nothing was queued.
		if (t == null) {
			return false;
		}
		listLock.lock();
		try {
			// Items are appended at the tail and taken from the head, first in, first out.
			list.addLast(t);
		} finally {
			listLock.unlock();
		}
		return true;
	}

	/**
	 * 下一个消息元素
	 * 
	 * @return
	 */
	public T next() {
		listLock.lock();
		try {
			// Checked under the lock, so another consumer cannot empty the list in between.
			if (list.size() == 0) {
				return null;
			}
			return list.removeFirst();
		} finally {
			listLock.unlock();
		}
	}

	/**
	 * 清空消息
	 */
	public void clear() {
		listLock.lock();
		try {
			list.clear();
		} finally {
			listLock.unlock();
		}
	}

	/**
	 * 队列消息总数
	 */
	public int size() {
		listLock.lock();
		try {
			return list.size();
		} finally {
			listLock.unlock();
		}
	}

}
