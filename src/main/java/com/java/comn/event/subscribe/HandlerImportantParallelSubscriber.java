/*
 * Converts each published item's parameter to T, drops it when paramIsValid rejects it, and passes
 * accepted items to a MessageDisposeQuence through addNewMessage. The disposer's doDispose
 * override runs doHandler with the item's topic and converted parameter. Errors from doHandler and
 * from the disposer itself reach onExceptionCaught, which prints the stack trace unless a subclass
 * overrides it. Subclasses supply convertParam, paramIsValid and doHandler.
 */
package com.java.comn.event.subscribe;

import com.java.comn.thread.MessageDisposeQuence;

public abstract class HandlerImportantParallelSubscriber<T> extends HandlerBaseSubscriber{
	/**
	 * 消息处理器
	 */
	private final MessageDisposeQuence<PublishDataItem<T>> messageDisposeQuence = new MessageDisposeQuence<PublishDataItem<T>>() {

		@Override
		public void doDispose(PublishDataItem<T> message) {
			// The try keeps a failing doHandler from escaping doDispose and routes the error to
			// the outer subscriber's onExceptionCaught.
			try {
				HandlerImportantParallelSubscriber.this.doHandler(message.getTopic(), message.getParam());
			}catch (Throwable e) {
				onExceptionCaught(e);
			}
		}

		@Override
		public void onExceptionCaught(Throwable cause) {
			HandlerImportantParallelSubscriber.this.onExceptionCaught(cause);
		}
		
	};

	/**
     * 消息分发异常
     * @param cause
     */
	@Override
	public void onExceptionCaught(Throwable cause){
		cause.printStackTrace();
	}
	/**
	 * 分发数据
	 * @param topic
	 * @param tagKey
	 * @param param
	 */
	public boolean publish(String topic, Object tagKey, Object param){
		return publish(PublishDataItem.build(topic, tagKey, param));
	}
	/**
	 * 分发数据
	 * @param param
	 */
	public boolean publish(Object param){
		return publish(PublishDataItem.build(null, null, param));
	}

	/**
	 * 分发数据
	 * @param item
	 */
	public boolean publish(PublishDataItem<?> item){
		T param = convertParam(item.getParam());
		if (!paramIsValid(param)) return false;
		// A new item is built so the disposer holds the converted T; false is returned only on
		// failed validation.
		messageDisposeQuence.addNewMessage(new PublishDataItem<T>(item.getTopic(), item.getTagKey(), param));
		return true;
	}
	
	public MessageDisposeQuence<PublishDataItem<T>> getMessageDisposer() {
		return messageDisposeQuence;
	}
	
	protected abstract T convertParam(Object param);
	
	protected abstract boolean paramIsValid(T param);

	/**
	 * 数据处理程序
	 * @param topic
	 * @param param
	 */
	protected abstract void doHandler(String topic, T param);
	
}
