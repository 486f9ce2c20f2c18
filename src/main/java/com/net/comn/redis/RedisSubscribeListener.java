/*
 * Keeps one Redis connection subscribed to the topics from getSubscribeTopics. onMessage only
 * records the time and hands each message to a PeacekeepMember, whose doExecute calls
 * handleMessage. A Runnable opens or reuses a connection, clears any existing subscription, stores
 * the connection and subscribes by pattern or by channel; when it ends with auto-reconnection on,
 * it starts itself again, either at once or through ThreadUtil.timeOut. A lock and the
 * isSubscribeListenerIng flag keep runs from overlapping. startConnection, which the constructor
 * calls, turns auto-reconnection on, and closeConnection turns it off and closes the stored
 * connection.
 */
package com.net.comn.redis;

import com.java.comn.thread.PeacekeepMember;
import com.java.comn.util.ThreadUtil;
import com.net.comn.server.ServerContext;

import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.Subscription;

/**
 * <p>
 * RedisSubscribeListener Redis订阅事件监听器，监听订阅消息并处理pub/sub模式
 */
public abstract class RedisSubscribeListener implements MessageListener {
    /**
     * Guards only the check-and-set and the reset of isSubscribeListenerIng; it is not held during
     * the subscribe call.
     */
    private ReentrantLock subscribeListenerIntoLock = new ReentrantLock();
    private RedisConnectionFactory connectionFactory;
    /**
     * Connection currently used for the subscription; a run replaces it only after closing the old
     * one if it is a different object.
     */
    private RedisConnection redisConnection;
    /**
     * isSubscribeListenerIng is true from a run's guarded start until its finally block;
     * isPatternSubscribe selects pSubscribe over subscribe.
     */
    private volatile boolean isSubscribeListenerIng, isPatternSubscribe;
    /**
     * Epoch milliseconds; 0 means the event has not happened yet, which the Date getters turn into
     * null.
     */
    private volatile long lastSubscribeListenerTimeMs, lastReceiveMessageTimeMs;

    /**
     * No factory is given here (it is resolved later) and pattern subscription is the default.
     */
    public RedisSubscribeListener() {
        this(null);
    }

    public RedisSubscribeListener(RedisConnectionFactory redisConnectionFactory) {
        this(redisConnectionFactory, true);
    }

    public RedisSubscribeListener(RedisConnectionFactory redisConnectionFactory, boolean patternSubscribe) {
        connectionFactory = redisConnectionFactory;
        isPatternSubscribe = patternSubscribe;
        startConnection();
    }

    public void onStartSubscribeListener() {{
        System.out.println("Redis Subscribe Listening...");
    }}

    public void onEndSubscribeListener() {{
        System.out.println("Redis Subscribe Stopped Listener");
    }}

    /**
     * Channel names or patterns as bytes. Null or an empty array makes a run close any newly made
     * connection and end without subscribing.
     */
    public abstract byte[][] getSubscribeTopics();

    public abstract void handleMessage(Message message, byte[] pattern);

    protected void onExceptionCaught(Throwable t) {{
        t.printStackTrace();
    }}

    /**
     * Final and short: it stamps the receive time and queues the message, so handleMessage runs
     * later in peacekeepMember rather than inside this callback.
     */
    @Override
    public final void onMessage(Message message, byte[] pattern) {
        lastReceiveMessageTimeMs = System.currentTimeMillis();
        peacekeepMember.execute(new SubscribeEvent(message, pattern));
    }

    /**
     * Fills the factory only if none is set yet, so a constructor argument or an earlier setter
     * call takes precedence.
     */
    @Autowired
    protected void autoConfigureConnectionFactory(RedisConnectionFactory redisConnectionFactory) {
        if (connectionFactory == null)
            connectionFactory = redisConnectionFactory;
    }

    /**
     * Falls back to a Spring lookup by type and keeps the result in connectionFactory for later
     * calls.
     */
    public RedisConnectionFactory getConnectionFactory() {
        if (connectionFactory != null)
            return connectionFactory;
        connectionFactory = ServerContext.getBean(RedisConnectionFactory.class);
        return connectionFactory;
    }

    public void setConnectionFactory(RedisConnectionFactory redisConnectionFactory) {
        connectionFactory = redisConnectionFactory;
    }

    /**
     * Turns auto-reconnection back on before launching a run; if a run is already in progress, the
     * new one returns at once.
     */
    public void startConnection() {
        isAutoReconnection = true;
        ThreadUtil.doThread(subscribeListenerRunnable);
    }

    /**
     * Clears auto-reconnection first, so any run that reaches its finally block afterwards does
     * not start another subscription.
     */
    public void closeConnection() {
        isAutoReconnection = false;
        closeConnection(getRedisConnection());
        redisConnection = null;
    }

    /**
     * Close failures go to onExceptionCaught instead of propagating.
     */
    public void closeConnection(RedisConnection redisConnection) {
        if (redisConnection != null) {
            try {
                redisConnection.close();
            } catch (Exception e) {
                onExceptionCaught(e);
            }
        }
    }

    public RedisConnection getRedisConnection() {
        return redisConnection;
    }

    /**
     * Reuses the stored connection while it is open. Otherwise it asks the factory for a new one
     * without storing it, leaving that to the run, and returns null if there is no factory.
     */
    public RedisConnection getOrCreateRedisConnection() {
        if (redisConnection != null && !redisConnection.isClosed())
            return redisConnection;
        RedisConnectionFactory redisConnectionFactory = getConnectionFactory();
        if (redisConnectionFactory != null)
            return redisConnectionFactory.getConnection();
        return null;
    }

    public boolean isSubscribeListenerIng() {
        return isSubscribeListenerIng;
    }

    public boolean isPatternSubscribe() {
        return isPatternSubscribe;
    }

    public long getLastSubscribeListenerTimeMs() {
        return lastSubscribeListenerTimeMs;
    }

    /**
     * Turns the 0 value (never subscribed) into null.
     */
    public Date getLastSubscribeListenerTime() {
        long timeMs = getLastSubscribeListenerTimeMs();
        if (timeMs <= 0)
            return null;
        return new Date(timeMs);
    }

    public long getLastReceiveMessageTimeMs() {
        return lastReceiveMessageTimeMs;
    }

    public Date getLastReceiveMessageTime() {
        long timeMs = getLastReceiveMessageTimeMs();
        if (timeMs <= 0)
            return null;
        return new Date(timeMs);
    }

    private volatile boolean isAutoReconnection;

    private Runnable subscribeListenerRunnable = new Runnable() {
        @Override
        public void run() {
            // The check and the set happen under the lock, so two concurrent runs cannot both
            // pass. The losing run returns here without reaching the rescheduling below.
            subscribeListenerIntoLock.lock();
            try {
                if (isSubscribeListenerIng || !isAutoReconnection)
                    return;
                isSubscribeListenerIng = true;
                lastSubscribeListenerTimeMs = System.currentTimeMillis();
            } finally {
                subscribeListenerIntoLock.unlock();
            }
            // Declared outside the try so the catch block can close whatever connection this run
            // obtained.
            RedisConnection redisConnection = null;
            try {
                onStartSubscribeListener();
                redisConnection = getOrCreateRedisConnection();
                byte[][] subscribeTopics = getSubscribeTopics();
                // When nothing can be subscribed, a newly made connection is closed but the stored
                // one is kept; the finally block still reschedules.
                if (redisConnection == null || subscribeTopics == null || subscribeTopics.length <= 0) {
                    if (redisConnection != RedisSubscribeListener.this.redisConnection)
                        closeConnection(redisConnection);
                    return;
                }
                // Clears pattern and channel subscriptions left on a reused connection; failures
                // here are reported but do not stop the new subscription.
                try {
                    if (redisConnection.isSubscribed()) {
                        Subscription subscription = redisConnection.getSubscription();
                        if (subscription != null) {
                            subscription.pUnsubscribe();
                            subscription.unsubscribe();
                        }
                    }
                } catch (Exception e) {
                    onExceptionCaught(e);
                }
                // Closes the previously stored connection, if it is a different one, before storing this one.
                if (RedisSubscribeListener.this.redisConnection != redisConnection)
                    RedisSubscribeListener.this.closeConnection(RedisSubscribeListener.this.redisConnection);
                // Stored before subscribing, so closeConnection() can reach it from another
                // thread.
                RedisSubscribeListener.this.redisConnection = redisConnection;
                if (isPatternSubscribe())
                    redisConnection.pSubscribe(RedisSubscribeListener.this, subscribeTopics);
                else
                    redisConnection.subscribe(RedisSubscribeListener.this, subscribeTopics);
            } catch (Exception e) {
                // Closes the connection this run obtained, then reports the error; the finally
                // block still decides whether to restart.
                closeConnection(redisConnection);
                onExceptionCaught(e);
            } finally {
                subscribeListenerIntoLock.lock();
                try {
                    isSubscribeListenerIng = false;
                } finally {
                    subscribeListenerIntoLock.unlock();
                }
                // Example: a run started at t=0 that ends at t=15000 is past 10000 ms, so it
                // restarts at once via doThread. One that ends at t=3000 is instead passed to
                // ThreadUtil.timeOut with 2000 ms.
                if (isAutoReconnection) {
                    if ((System.currentTimeMillis() - lastSubscribeListenerTimeMs) > 10000L)
                        ThreadUtil.doThread(subscribeListenerRunnable);
                    else
                        ThreadUtil.timeOut(subscribeListenerRunnable, 2000L);
                }
                onEndSubscribeListener();
            }
        }
    };

    /**
     * Pairs a received message with its pattern argument for the hand-off from onMessage to
     * doExecute.
     */
    private static class SubscribeEvent {
        public Message message;
        public byte[] pattern;

        public SubscribeEvent(Message message, byte[] pattern) {
            this.message = message;
            this.pattern = pattern;
        }

    }

    /**
     * Each event gets its own try, so an exception in handleMessage for one message does not stop
     * the rest of the list.
     */
    private PeacekeepMember<SubscribeEvent> peacekeepMember = new PeacekeepMember<SubscribeEvent>() {

        @Override
        protected void doExecute(List<SubscribeEvent> subscribeEvents) {
            for (SubscribeEvent subscribeEvent : subscribeEvents) {
                try {
                    handleMessage(subscribeEvent.message, subscribeEvent.pattern);
                } catch (Exception e) {
                    onExceptionCaught(e);
                }
            }
        }

        // Forwards PeacekeepMember's own errors to the listener's onExceptionCaught.
        @Override
        public void onExceptionCaught(Throwable t) {
            RedisSubscribeListener.this.onExceptionCaught(t);
        }

    };

}
