/*
 * Converts each published parameter to T, rejects invalid ones, and hands accepted items to an
 * UpdateDataParallelDispose through updateData under a string key built from the item. The
 * disposer's doExecute override passes the item's topic and parameter to doHandler together with
 * the updateCount it supplies. Errors from the disposer reach onExceptionCaught, which prints the
 * stack trace unless a subclass overrides it.
 */
package com.java.comn.event.subscribe;

import com.java.comn.thread.UpdateDataParallelDispose;

/**
 * 处理器接收最后状态的事件
 *
 * @param <T>
 */
public abstract class HandlerLastStateParallelSubscriber<T> extends HandlerBaseSubscriber{
    /**
     * 刷新变化消息处理器
     */
    private final UpdateDataParallelDispose<String, PublishDataItem<T>> updateDataParallelDispose = new UpdateDataParallelDispose<String, PublishDataItem<T>>() {

        @Override
        protected void doExecute(String k, PublishDataItem<T> v, long updateCount) {
            HandlerLastStateParallelSubscriber.this.doHandler(v.getTopic(), v.getParam(), updateCount);
        }

        @Override
        public void onExceptionCaught(Throwable cause) {
            HandlerLastStateParallelSubscriber.this.onExceptionCaught(cause);
        }

    };

    /**
     * 消息分发异常
     *
     * @param cause
     */
    @Override
    public void onExceptionCaught(Throwable cause) {
        cause.printStackTrace();
    }

    /**
     * 分发数据
     *
     * @param topic
     * @param tagKey
     * @param param
     */
    public boolean publish(String topic, Object tagKey, Object param) {
        return publish(PublishDataItem.build(topic, tagKey, param));
    }

    /**
     * 分发数据
     *
     * @param param
     */
    public boolean publish(Object param) {
        // The raw parameter is passed as the tagKey too, so its toString becomes the key in the
        // method below.
        return publish(PublishDataItem.build(null, param, param));
    }

    /**
     * 分发数据
     *
     * @param item
     */
    public boolean publish(PublishDataItem<?> item) {
        T param = convertParam(item.getParam());
        if (!paramIsValid(param)) return false;
        // Key choice: tagKey.toString() when a tagKey is present, else the topic, else the
        // converted param's toString. For example, publish("orders", "A1", x) gives key "A1", and
        // publish("orders", null, x) gives "orders". When topic, tagKey and the converted param
        // are all null, the key stays null.
        String key = item.getTopic();
        Object tagKey = item.getTagKey();
        if (tagKey != null) key = tagKey.toString();
        if (key == null && param != null) key = param.toString();

        // The result of updateData is returned as is, so false can come from the disposer as well
        // as from a failed validation.
        return updateDataParallelDispose.updateData(key, new PublishDataItem<T>(item.getTopic(), tagKey, param));
    }

    /**
     * 参数转换
     *
     * @param param
     * @return
     */
    protected abstract T convertParam(Object param);

    /**
     * 验证参数是否有效
     *
     * @param param
     * @return
     */
    protected abstract boolean paramIsValid(T param);

    /**
     * 数据处理程序
     *
     * @param topic
     * @param param
     * @param updateCount
     */
    protected abstract void doHandler(String topic, T param, long updateCount);

    public UpdateDataParallelDispose<String, PublishDataItem<T>> getMessageDisposer() {
        return updateDataParallelDispose;
    }
}
