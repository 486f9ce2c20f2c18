/*
 * A topic-based publish/subscribe hub. Subscribers are registered under an instance number, and
 * each topic maps to a set of instance numbers. publish hands a PublishDataItem to a
 * PeacekeepMember; its doExecute finds the subscribers whose topic matches, exactly or by
 * SmallTool.isPlaceholderMatch when expression topics are enabled, and calls each one's publish.
 * Registration and removal change both maps while holding subscriberLock, while dispatch and the
 * getters read the concurrent maps without it. Re-adding a subscriber replaces its earlier topic
 * binding, so one subscriber object is bound to a single topic at a time.
 */
package com.java.comn.event.subscribe;

import com.java.comn.thread.PeacekeepMember;
import com.java.comn.util.RandomUtil;
import com.java.comn.util.SmallTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class HandlerSubscribePublish {

    /**
     * Topic (or topic expression) to the instance numbers subscribed to it; each value set is
     * wrapped with Collections.synchronizedSet when created.
     */
    private Map<String, Set<String>> subscribeTopicMap = new ConcurrentHashMap<String, Set<String>>();
    /**
     * Instance number to subscriber; lookup by subscriber object scans this map by identity.
     */
    private Map<String, HandlerBaseSubscriber> subscriberMap = new ConcurrentHashMap<String, HandlerBaseSubscriber>();
    /**
     * Makes the multi-step updates that touch both maps happen as one step with respect to other
     * add/remove calls; it is reentrant because addSubscriber calls
     * removeSubscriberByInstanceNumber while already holding it.
     */
    private ReentrantLock subscriberLock = new ReentrantLock();
    /**
     * Read on every dispatch, so changing it through the setter changes how later messages are
     * matched.
     */
    private boolean isSupportExpressionTopic;//是否支持表达式Topic订阅

    /**
     * 智能消息处理器
     */
    private PeacekeepMember<PublishDataItem<?>> peacekeepMember = new PeacekeepMember<PublishDataItem<?>>() {

        // Each message is matched and delivered on its own; a failure while matching one message
        // is reported and the loop moves on to the next.
        @Override
        protected void doExecute(List<PublishDataItem<?>> messageList) {
            for (PublishDataItem<?> message : messageList) {
                try {
                    Set<HandlerBaseSubscriber> subscribers = this.getTopicMatchSubscribers(message.getTopic());
                    if (subscribers == null || subscribers.size() == 0) continue;
                    for (HandlerBaseSubscriber subscriber : subscribers) {
                        try {
                            // The subscriber's boolean result is ignored, so a parameter rejected
                            // by paramIsValid is dropped silently.
                            subscriber.publish(message);
                        } catch (Throwable e) {
                            // Errors from one subscriber go to that subscriber's handler, so the
                            // other subscribers of the same message are still called.
                            subscriber.onExceptionCaught(e);
                        }
                    }
                } catch (Throwable e) {
                    // Failures outside a single delivery, such as matching, go to the hub's
                    // onExceptionCaught.
                    onExceptionCaught(e);
                }
            }
        }

        /**
         * 获取单个消息匹配的订阅者
         * @param topic
         * @return
         */
        private Set<HandlerBaseSubscriber> getTopicMatchSubscribers(String topic) {
            // In expression mode every registered topic key is treated as a pattern and tested
            // against the message topic; the HashSet merges a subscriber reached through several
            // matching patterns.
            if (HandlerSubscribePublish.this.getIsSupportExpressionTopic()){//支持表达式
                Set<HandlerBaseSubscriber> subscribers = new HashSet<>();
                for (String expressionTopic: HandlerSubscribePublish.this.subscribeTopicMap.keySet()){
                    if (SmallTool.isPlaceholderMatch(expressionTopic, topic))
                        subscribers.addAll(HandlerSubscribePublish.this.getSubscriberByTopic(expressionTopic));
                }
                return subscribers;
            }else {
                // Exact mode looks up the topic key directly and returns an empty set when nobody
                // subscribes to it.
                return HandlerSubscribePublish.this.getSubscriberByTopic(topic);
            }
        }

        @Override
        public void onExceptionCaught(Throwable cause) {
            HandlerSubscribePublish.this.onExceptionCaught(cause);
        }

    };

    /**
     * Defaults to exact topic matching.
     */
    public HandlerSubscribePublish() {
        this(false);
    }

    public HandlerSubscribePublish(boolean isSupportExpressionTopic) {
        this.setIsSupportExpressionTopic(isSupportExpressionTopic);
    }

    /**
     * 消息分发异常
     *
     * @param cause
     */
    public void onExceptionCaught(Throwable cause) {
        cause.printStackTrace();
    }

    /**
     * 分发数据
     *
     * @param topic
     */
    public boolean publish(String topic) {
        return publish(topic, null, null);
    }

    /**
     * 分发数据
     *
     * @param topic
     * @param param
     */
    public boolean publish(String topic, Object param) {
        return publish(topic, null, param);
    }

    /**
     * 分发数据
     *
     * @param topic
     * @param tagKey
     * @param param
     */
    public boolean publish(String topic, Object tagKey, Object param) {
        // Returns false for an empty topic or when nothing at all is subscribed; otherwise returns
        // true once the item is handed off, even if no subscriber matches the topic.
        if (SmallTool.isEmpty(topic) || subscribeTopicMap.size() == 0) return false;
        peacekeepMember.execute(new PublishDataItem<>(topic, tagKey, param));
        return true;
    }

    /**
     * The cast makes the call resolve to the generic overload, which assigns a fresh instance
     * number.
     */
    public boolean addSubscriber(String topic, HandlerLastStateSubscriber<?> subscriber) {
        return this.addSubscriber(topic, (HandlerBaseSubscriber) subscriber);
    }

    public boolean addSubscriber(String topic, HandlerImportantSubscriber<?> subscriber) {
        return this.addSubscriber(topic, (HandlerBaseSubscriber) subscriber);
    }

    /**
     * 添加订阅处理器
     *
     * @param topic
     * @param subscriber
     * @param <M>
     */
    public <M extends HandlerBaseSubscriber> boolean addSubscriber(String topic, M subscriber) {
        // A new uuidGrace value is made on every call, so re-adding a known subscriber always
        // drops its old mapping. For example, sub registered as "u1" on "a", then
        // addSubscriber("b", sub) makes "u2", removes "u1" from every topic, and leaves sub only
        // under "b".
        return this.addSubscriber(topic, RandomUtil.uuidGrace(), subscriber);
    }

    /**
     * 添加订阅处理器。如果订阅处理器已存在，那么更新此处理器的实例编号和关联的Topic(将替换原有Topic关联，无法共享一个订阅器多个Topic)
     *
     * @param topic
     * @param instanceNumber
     * @param subscriber
     * @param <M>
     */
    public <M extends HandlerBaseSubscriber> boolean addSubscriber(String topic, String instanceNumber, M subscriber) {
        if (SmallTool.isEmpty(topic) || subscriber == null) return false;
        // SmallTool.toString receives a freshly generated uuidGrace value as its second argument
        // for when the caller passes no instance number.
        instanceNumber = SmallTool.toString(instanceNumber, RandomUtil.uuidGrace());
        subscriberLock.lock();
        try {
            //当前实例已存在处理器，但比对数据更新后,需要删除旧订阅关系(订阅者和Topic映射关系更新时，主动删除过期映射)
            String oldInstanceNumber = getInstanceNumberBySubscriber(subscriber);//从已添加的映射中查找是否存在经由实例编号映射的旧订阅关系
            if (SmallTool.notEmpty(oldInstanceNumber)) {//当前处理器已存在旧的映射关系
                //分别判断实例编号和Topic是否发生变化
                HandlerBaseSubscriber oldSubscriber = subscriberMap.get(oldInstanceNumber);
                List<String> oldTopics = this.getTopicsByInstanceNumber(oldInstanceNumber);
                if (!SmallTool.isEqual(instanceNumber, oldInstanceNumber) || subscriber != oldSubscriber || (oldTopics != null && !oldTopics.contains(topic))) {
                    this.removeSubscriberByInstanceNumber(oldInstanceNumber);//删除过期映射
                }
            }

            subscriberMap.put(instanceNumber, subscriber);
            Set<String> instanceNumbers = subscribeTopicMap.get(topic);
            if (instanceNumbers == null) {
                // Topic sets are created lazily under the lock, so two concurrent adds for a new
                // topic cannot each install their own set.
                instanceNumbers = Collections.synchronizedSet(new HashSet<>());
                subscribeTopicMap.put(topic, instanceNumbers);
            }
            // A repeated registration reports true instead of the false that Set.add would give.
            if (instanceNumbers.contains(instanceNumber)) return true;
            return instanceNumbers.add(instanceNumber);
        } finally {
            subscriberLock.unlock();
        }

    }

    /**
     * 移除topic的订阅者关系
     *
     * @param topic
     * @return
     */
    public int removeSubscriberByTopic(String topic) {
        // Removes the topic entry, then removes from subscriberMap each of its instance numbers
        // that no longer appears under any other topic.
        if (SmallTool.isEmpty(topic)) return 0;
        subscriberLock.lock();
        try {
            Set<String> instanceNumbers = subscribeTopicMap.remove(topic);
            if (instanceNumbers == null || instanceNumbers.size() == 0) return 0;
            for (String instanceNumber : instanceNumbers) {
                if (!isInstanceNumberExistSubscribe(instanceNumber)) 
                	removeSubscriberByInstanceNumber(instanceNumber);
            }
            // The count is every instance number that was under the topic, including ones kept
            // because they are still subscribed elsewhere.
            return instanceNumbers.size();
        } finally {
            subscriberLock.unlock();
        }
    }

    /**
     * 通过实例编号判断在订阅映射中是否存在订阅者
     * @param instanceNumber
     * @return
     */
    public boolean isInstanceNumberExistSubscribe(String instanceNumber) {
        // Linear scan over every topic's set; true as soon as one contains the number.
        if (SmallTool.isEmpty(instanceNumber)) return false;
        Collection<Set<String>> instanceNumberSets = subscribeTopicMap.values();
        for (Set<String> instanceNumbers : instanceNumberSets) {
            if (instanceNumbers == null || instanceNumbers.size() == 0) continue;
            if (instanceNumbers.contains(instanceNumber)) return true;
        }
        return false;
    }

    /**
     * 移除实例编号的订阅者关系
     *
     * @param instanceNumbers
     * @return
     */
    public int removeSubscriberByInstanceNumber(List<String> instanceNumbers) {
        // Counts only numbers that were actually present in subscriberMap.
        if (instanceNumbers == null || instanceNumbers.size() == 0) return 0;
        int removeCount = 0;
        for (String instanceNumber : instanceNumbers) {
            if (removeSubscriberByInstanceNumber(instanceNumber)) removeCount++;
        }
        return removeCount;
    }

    /**
     * 移除实例编号的订阅者关系
     *
     * @param instanceNumber
     * @return
     */
    public boolean removeSubscriberByInstanceNumber(String instanceNumber) {
        // The subscriber lookup happens before locking; with no subscriber under the number, false
        // is returned and the topic sets are left unchanged.
        if (SmallTool.isEmpty(instanceNumber)) return false;
        HandlerBaseSubscriber hand = this.getSubscriberByInstanceNumber(instanceNumber);
        if (hand == null) return false;
        subscriberLock.lock();
        try {
            // Sweeps every topic, removes the number from each set and drops topics whose set
            // becomes empty, or was null or empty already.
            Iterator<Map.Entry<String, Set<String>>> iter = subscribeTopicMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Set<String>> entry = iter.next();
                Set<String> subscriberSet = entry.getValue();
                if (subscriberSet != null && subscriberSet.size() > 0) {
                    subscriberSet.remove(instanceNumber);
                    if (subscriberSet.size() == 0)
                        iter.remove();
                    continue;
                }
                iter.remove();
            }
            // The result reports whether subscriberMap held the number, not whether any topic
            // referred to it.
            return subscriberMap.remove(instanceNumber) != null;
        } finally {
            subscriberLock.unlock();
        }
    }

    /**
     * 通过实例编号获取订阅者
     *
     * @param instanceNumber
     * @return
     */
    public HandlerBaseSubscriber getSubscriberByInstanceNumber(String instanceNumber) {
        return getSubscriberByInstanceNumber(instanceNumber, HandlerBaseSubscriber.class);
    }

    /**
     * 通过实例编号获取指定类型的订阅者
     *
     * @param instanceNumber
     * @param clazz
     * @param <M>
     * @return
     */
    public <M extends HandlerBaseSubscriber> M getSubscriberByInstanceNumber(String instanceNumber, Class<M> clazz) {
        // Returns null when the number is empty, clazz is null, nothing is registered, or the
        // subscriber is not an instance of clazz.
        if (SmallTool.isEmpty(instanceNumber) || clazz == null) return null;
        HandlerBaseSubscriber hand = subscriberMap.get(instanceNumber);
        if (hand == null) return null;
        if (clazz.isInstance(hand)) return clazz.cast(hand);
        return null;
    }

    /**
     * 通过订阅者获取实例编号
     *
     * @param hand
     * @return
     */
    public String getInstanceNumberBySubscriber(HandlerBaseSubscriber hand) {
        // Compares by reference (==), not equals, and returns the first matching key of the scan.
        if (hand == null || subscriberMap.size() == 0) return null;
        for (Iterator<Map.Entry<String, HandlerBaseSubscriber>> iter = subscriberMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, HandlerBaseSubscriber> entry = iter.next();
            if (entry.getValue() == hand) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * 通过实例编号获取Topic
     *
     * @param instanceNumber
     * @return
     */
    public List<String> getTopicsByInstanceNumber(String instanceNumber) {
        // An empty number gives null, while a number with no topics gives an empty list.
        if (SmallTool.isEmpty(instanceNumber)) return null;
        List<String> topics = new ArrayList<String>();
        for (Iterator<Map.Entry<String, Set<String>>> iter = subscribeTopicMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, Set<String>> entry = iter.next();
            Set<String> instanceNumbers = entry.getValue();
            if (instanceNumbers == null || instanceNumbers.size() == 0) continue;
            if (instanceNumbers.contains(instanceNumber))
                topics.add(entry.getKey());
        }
        return topics;
    }

    /**
     * 获取所有的订阅者实例编号
     *
     * @return
     */
    public List<String> getAllSubscriberInstanceNumber() {
        // A snapshot list; later registrations do not change it.
        return new ArrayList<String>(subscriberMap.keySet());
    }

    /**
     * 获取所有订阅的Topic
     *
     * @return
     */
    public List<String> getAllSubscriberTopic() {
        // Same contents as getAllTopics; a snapshot of the current topic keys.
        return new ArrayList<String>(subscribeTopicMap.keySet());
    }

    /**
     * 获取订阅数据详情(复制映射表，值为共享引用)
     *
     * @return
     */
    public Map<String, Set<String>> getSubscriberTopicMap() {
        return new HashMap<String, Set<String>>(subscribeTopicMap);
    }

    /**
     * 获取订阅数据详情(复制映射表，值为共享引用)
     *
     * @return
     */
    public Map<String, HandlerBaseSubscriber> getSubscriberMap() {
        // A shallow snapshot: later adds and removes do not show in it, but the subscriber objects
        // themselves are shared.
        return new HashMap<String, HandlerBaseSubscriber>(subscriberMap);
    }

    /**
     * 根据订阅Topic获取订阅器
     *
     * @param topic
     * @return
     */
    public Set<HandlerBaseSubscriber> getSubscriberByTopic(String topic) {
        // Always returns a non-null set, empty for an empty or unknown topic; numbers without an
        // entry in subscriberMap are skipped.
        Set<HandlerBaseSubscriber> subscribers = new HashSet<HandlerBaseSubscriber>();
        if (SmallTool.isEmpty(topic))
            return subscribers;

        Set<String> instanceNumbers = subscribeTopicMap.get(topic);
        if (instanceNumbers == null || instanceNumbers.size() == 0) return subscribers;
        for (String instanceNumber : instanceNumbers) {
            HandlerBaseSubscriber subscriber = subscriberMap.get(instanceNumber);
            if (subscriber == null) continue;
            subscribers.add(subscriber);
        }
        return subscribers;
    }
    
	public List<String> getAllTopics() {
		return new ArrayList<String>(subscribeTopicMap.keySet());
	}

	public List<HandlerBaseSubscriber> getAllSubscribers() {
		// Snapshot of the registered subscriber objects.
		return new ArrayList<HandlerBaseSubscriber>(subscriberMap.values());
	}
	
	/**
	 * Filters a snapshot of all subscribers by runtime type; a null clazz yields an empty list.
	 */
	public <M extends HandlerBaseSubscriber> List<M> getSubscribers(Class<M> clazz){
		if (clazz == null) return new ArrayList<M>();
		List<M> mList = new ArrayList<>();
		
		List<HandlerBaseSubscriber> allSubscribers = this.getAllSubscribers();
		for (HandlerBaseSubscriber handlerBaseSubscriber : allSubscribers) {
			if(clazz.isInstance(handlerBaseSubscriber)){
				mList.add(clazz.cast(handlerBaseSubscriber));
			}
		}
		return mList;
	}

	public boolean getIsSupportExpressionTopic() {
		return isSupportExpressionTopic;
	}

	public void setIsSupportExpressionTopic(boolean isSupportExpressionTopic) {
		this.isSupportExpressionTopic = isSupportExpressionTopic;
	}
}
