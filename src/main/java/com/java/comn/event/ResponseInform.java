package com.java.comn.event;

/**
 * 回类型通知对象
 * 
 * 如果返回成功(true), 通知功能将会从待回调中移除该对象
 * 
 * @param <M1>
 *            回送结果类型1
 * @param <M2>
 *            回送结果类型2
 */
public interface ResponseInform<M1, M2> {
	/**
	 * Returning true removes this object from its notifier; false keeps it waiting for another
	 * response.
	 */
	public boolean response(boolean isSucess, M1 sucessMsg, M2 failMsg);
}
