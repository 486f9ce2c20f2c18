package com.java.comn.event.subscribe;

/**
 * Common type stored by HandlerSubscribePublish. publish receives items whose param has not been
 * converted yet.
 */
public abstract class HandlerBaseSubscriber{ 
	/**
     * 消息分发异常
     * @param cause
     */
	public abstract void onExceptionCaught(Throwable cause);
	/**
	 * 分发数据
	 * @param item
	 */
	public abstract boolean publish(PublishDataItem<?> item);
}
