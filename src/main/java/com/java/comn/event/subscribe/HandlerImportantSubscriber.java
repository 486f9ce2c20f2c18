/*
 * Converts each published item's parameter to T, drops it when paramIsValid rejects it, and passes
 * accepted items to a PeacekeepMember through execute. Its doExecute override receives a list of
 * items and runs doHandler on each one in list order. Errors are sent to onExceptionCaught, which
 * prints the stack trace unless overridden.
 */
package com.java.comn.event.subscribe;

import com.java.comn.thread.PeacekeepMember;

import java.util.List;

public abstract class HandlerImportantSubscriber<T> extends HandlerBaseSubscriber{
	/**
	 * 智能消息处理器
	 */
	private final PeacekeepMember<PublishDataItem<T>> peacekeepMember = new PeacekeepMember<PublishDataItem<T>>() {

		@Override
		protected void doExecute(List<PublishDataItem<T>> messageList) {
			for (PublishDataItem<T> message : messageList) {
				// Each item has its own try, so one failing doHandler is reported and the
				// remaining items in the same list still run.
				try {
					HandlerImportantSubscriber.this.doHandler(message.getTopic(), message.getParam());
				}catch (Throwable e) {
					onExceptionCaught(e);
				}	
			}		
		}

		@Override
		public void onExceptionCaught(Throwable cause) {
			HandlerImportantSubscriber.this.onExceptionCaught(cause);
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
		// The converted T is wrapped in a new item; topic and tagKey carry over unchanged.
		peacekeepMember.execute(new PublishDataItem<T>(item.getTopic(), item.getTagKey(), param));
		return true;
	}
	
	public PeacekeepMember<PublishDataItem<T>> getMessageDisposer() {
		return peacekeepMember;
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
