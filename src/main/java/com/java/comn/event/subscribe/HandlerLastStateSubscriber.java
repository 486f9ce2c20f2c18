/*
 * Converts each published parameter to T, rejects invalid ones, and passes accepted items to an
 * UpdateDataDispose through updateData under a string key derived from the item. The disposer's
 * doExecute override hands the item's topic and parameter, plus the updateCount it supplies, to
 * doHandler. Errors reported by the disposer go to onExceptionCaught, which prints the stack trace
 * unless overridden.
 */
package com.java.comn.event.subscribe;

import com.java.comn.thread.UpdateDataDispose;

/**
 * 处理器接收最后状态的事件
 *
 * @param <T>
 */
public abstract class HandlerLastStateSubscriber<T> extends HandlerBaseSubscriber{
    /**
     * 刷新变化消息处理器
     */
    private UpdateDataDispose<String, PublishDataItem<T>> updateDataDispose = new UpdateDataDispose<String, PublishDataItem<T>>() {

        @Override
        protected void doExecute(String k, PublishDataItem<T> v, long updateCount) {
            HandlerLastStateSubscriber.this.doHandler(v.getTopic(), v.getParam(), updateCount);
        }

        @Override
        public void onExceptionCaught(Throwable cause) {
            HandlerLastStateSubscriber.this.onExceptionCaught(cause);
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
        // The raw parameter doubles as tagKey, so the key below becomes its toString.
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
        // The key is tagKey.toString() when tagKey is non-null, otherwise the topic, otherwise the
        // converted param's toString. For example, topic "temp" with tagKey 7 gives key "7", and
        // with no tagKey it gives "temp".
        String key = item.getTopic();
        Object tagKey = item.getTagKey();
        if (tagKey != null) key = tagKey.toString();
        if (key == null && param != null) key = param.toString();

        // Returns updateData's own result; false here does not always mean the parameter was
        // invalid.
        return updateDataDispose.updateData(key, new PublishDataItem<T>(item.getTopic(), tagKey, param));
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

    public UpdateDataDispose<String, PublishDataItem<T>> getMessageDisposer() {
        return updateDataDispose;
    }
}
