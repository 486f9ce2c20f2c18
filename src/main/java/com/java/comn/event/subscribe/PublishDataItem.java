/*
 * Carries one published message: a topic, an optional tagKey that the last-state subscribers use
 * as their grouping key, and a typed param. Fields are set only by the constructor, and build
 * wraps it so the type is inferred.
 */
package com.java.comn.event.subscribe;

public class PublishDataItem<V> {
	private String topic;//订阅主题
	private Object tagKey;//通道Key(定义的异步执行)
	private V param;//数据
	
	public PublishDataItem(String topic, Object tagKey, V param){
		this.topic = topic;
		this.tagKey = tagKey;
		this.param = param;
	}
	
	public static <M> PublishDataItem<M> build(String topic, Object tagKey, M param){
		return new PublishDataItem<M>(topic, tagKey, param);
	}

	public String getTopic() {
		return topic;
	}

	public Object getTagKey() {
		return tagKey;
	}

	public V getParam() {
		return param;
	}
}
