/*
 * Runs Redis work against a RedisTemplate either on the caller's thread (syncExecute) or through a
 * PeacekeepMember (asynExecute). Both paths pick the template the same way: the task's own
 * template first, otherwise the store's, which defaults to a Spring bean lookup. Each task goes
 * through executeBefore, its main step and executeAfter, and the main step runs only when
 * executeBefore returns true. One shared isFirstExecuteSucceed flag makes onFirstExecuteSucceed
 * fire once per reset, and onExecuted follows every completed run. Exceptions go to
 * onExceptionCaught instead of propagating, and the nested Sync and Asyn adapters supply defaults
 * plus a typed operations view.
 */
package com.net.comn.redis;

import com.java.comn.assist.GenericClazz;
import com.java.comn.assist.ObjGet;
import com.java.comn.thread.PeacekeepMember;
import com.net.comn.server.ServerContext;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.data.redis.core.ZSetOperations;

/**
 * <p>
 * RedisRegulateStore
 * <p>
 * RedisRegulateStore 通用调控数据库服务
 * <p>
 * 1、负责请求控制异步存储<br>
 * 2、负责触发数据直接存储<br>
 * 3、负责数据库异常调控等
 */
public class RedisRegulateStore<K, V> {
    /**
     * Shared by syncExecute and peacekeepMemberExecute; compareAndSet from false to true lets
     * exactly one completed run call onFirstExecuteSucceed until resetFirstExecuteSucceed sets it
     * back to false.
     */
    private AtomicBoolean isFirstExecuteSucceed = new AtomicBoolean(false);
    /**
     * The supplier tries three Spring lookups in turn: any bean of the template's class, then the
     * bean named stringRedisTemplate, then the one named redisTemplate. It returns the first
     * non-null result, or null if all three miss.
     */
    private ObjGet<RedisTemplate<K, V>> redisTemplateGet = new ObjGet<RedisTemplate<K, V>>(() -> {
        // Creates an anonymous subclass of GenericClazz and asks it for the Class object used in
        // all three bean lookups.
        Class<RedisTemplate<K, V>> clazz = new GenericClazz<RedisTemplate<K, V>>() {
        }.getClazz();
        RedisTemplate<K, V> redisTemplate = ServerContext.getBean(clazz);
        if (redisTemplate != null)
            return redisTemplate;
        redisTemplate = ServerContext.getBean("stringRedisTemplate", clazz);
        if (redisTemplate != null)
            return redisTemplate;
        redisTemplate = ServerContext.getBean("redisTemplate", clazz);
        if (redisTemplate != null)
            return redisTemplate;
        return redisTemplate;
    });

    /**
     * Subclass hook, called at most once between resets. It runs after the first run whose
     * executeBefore returned true and whose main step and executeAfter finished without throwing.
     */
    protected void onFirstExecuteSucceed() {{

    }}

    /**
     * Receives every exception caught in this class, including those forwarded from
     * peacekeepMember; the default prints the stack trace.
     */
    protected void onExceptionCaught(Throwable e) {{
        e.printStackTrace();
    }}

    /**
     * Called after every completed run, once onFirstExecuteSucceed has had its chance, with the
     * template that was actually used.
     */
    protected void onExecuted(RedisTemplate<K, V> redisTemplate) {{
    }}

    /**
     * Store-wide default template, used whenever a task's own getRedisTemplate returns null.
     */
    public RedisTemplate<K, V> getRedisTemplate() {
        return redisTemplateGet.get();
    }

    /**
     * Replaces the template returned by getRedisTemplate, so later tasks without their own
     * template use this one.
     */
    public void setRedisTemplate(RedisTemplate<K, V> redisTemplate) {
        redisTemplateGet.update(redisTemplate);
    }

    /**
     * Arms onFirstExecuteSucceed again for the next completed run.
     */
    public void resetFirstExecuteSucceed() {
        isFirstExecuteSucceed.set(false);
    }

    public boolean isFirstExecuteSucceed() {
        return isFirstExecuteSucceed.get();
    }

    /**
     * Runs the task on the calling thread and returns its result. Null comes back when sync is
     * null, when no template is found, when executeBefore returns false, or when any step throws;
     * the operation itself may also return null. Example: a ValueOperation whose executeBefore
     * returns false never touches Redis, and null is returned without onExecuted being called.
     */
    public <M> M syncExecute(Sync<K, V, M> sync) {
        if (sync == null)
            return null;
        try {
            // A task-specific template takes precedence; the adapter classes return null here, so
            // they fall back to the store's template.
            RedisTemplate<K, V> redisTemplate = sync.getRedisTemplate();
            if (redisTemplate == null)
                redisTemplate = getRedisTemplate();
            if (redisTemplate == null)
                return null;
            M m = null;
            if (sync.executeBefore(redisTemplate)) {
                m = sync.syncExecute(redisTemplate);
                sync.executeAfter(redisTemplate);
                // Only the thread that flips the flag runs the hook, so two runs that complete at
                // the same time cannot both call it.
                if (isFirstExecuteSucceed.compareAndSet(false, true)) {
                    // The inner try keeps a failing hook from skipping onExecuted or discarding m.
                    try {
                        onFirstExecuteSucceed();
                    } catch (Exception e) {
                        onExceptionCaught(e);
                    }
                }
                onExecuted(redisTemplate);
            }
            return m;
        } catch (Exception e) {
            // Exceptions from the task, executeAfter or onExecuted all end here, so callers never
            // see them thrown.
            onExceptionCaught(e);
            return null;
        }
    }

    /**
     * Hands the task to peacekeepMember, whose doExecute later runs it through
     * peacekeepMemberExecute. A null task is dropped before it reaches peacekeepMember.
     */
    public void asynExecute(Asyn<K, V> asyn) {
        if (asyn == null)
            return;
        peacekeepMember.execute(asyn);
    }

    /**
     * Same sequence as syncExecute, but with no result. Returns false for a null task, a missing
     * template or an exception, and true otherwise, including when executeBefore declined the run.
     */
    private boolean peacekeepMemberExecute(Asyn<K, V> asyn) {
        if (asyn == null)
            return false;
        try {
            RedisTemplate<K, V> redisTemplate = asyn.getRedisTemplate();
            if (redisTemplate == null)
                redisTemplate = getRedisTemplate();
            if (redisTemplate == null)
                return false;
            if (asyn.executeBefore(redisTemplate)) {
                asyn.asynExecute(redisTemplate);
                asyn.executeAfter(redisTemplate);
                if (isFirstExecuteSucceed.compareAndSet(false, true)) {
                    try {
                        onFirstExecuteSucceed();
                    } catch (Exception e) {
                        onExceptionCaught(e);
                    }
                }
                onExecuted(redisTemplate);
            }
            return true;
        } catch (Exception e) {
            onExceptionCaught(e);
            return false;
        }
    }

    /**
     * Receives the tasks passed in by asynExecute. doExecute walks its list in order, and because
     * peacekeepMemberExecute catches its own exceptions, one failing task does not stop the rest.
     */
    private final PeacekeepMember<Asyn<K, V>> peacekeepMember = new PeacekeepMember<Asyn<K, V>>() {

        @Override
        protected void doExecute(List<Asyn<K, V>> asyns) {
            for (Asyn<K, V> asyn : asyns) {
                peacekeepMemberExecute(asyn);
            }
        }

        // Forwards errors raised inside PeacekeepMember to the store's onExceptionCaught, so
        // subclasses see all errors in one place.
        @Override
        public void onExceptionCaught(Throwable t) {
            RedisRegulateStore.this.onExceptionCaught(t);
        }

    };

    /**
     * Before/after pair with the same shape as the one in Sync and Asyn; ExecuteAdapter provides
     * defaults for it.
     */
    public static interface Execute<K, V> {
        public boolean executeBefore(RedisTemplate<K, V> redisTemplate);

        public void executeAfter(RedisTemplate<K, V> redisTemplate);
    }

    /**
     * executeBefore always allows the run and executeAfter does nothing.
     */
    public static class ExecuteAdapter<K, V> implements Execute<K, V> {
        @Override
        public boolean executeBefore(RedisTemplate<K, V> redisTemplate) {
            return true;
        }

        @Override
        public void executeAfter(RedisTemplate<K, V> redisTemplate) {
        }
    }

    /**
     * Task run by syncExecute on the caller's thread. executeBefore gates the call to syncExecute,
     * and executeAfter runs only when that call returns normally.
     */
    public static interface Sync<K, V, T> {
        public RedisTemplate<K, V> getRedisTemplate();

        public boolean executeBefore(RedisTemplate<K, V> redisTemplate);

        public T syncExecute(RedisTemplate<K, V> redisTemplate);

        public void executeAfter(RedisTemplate<K, V> redisTemplate);

        /**
         * Base for tasks that need the whole template. It uses the store's template, never skips a
         * run, and routes syncExecute to operations.
         */
        public static abstract class Operation<K, V, T> implements Sync<K, V, T> {
            @Override
            public RedisTemplate<K, V> getRedisTemplate() {
                return null;
            }

            @Override
            public boolean executeBefore(RedisTemplate<K, V> redisTemplate) {
                return true;
            }

            /**
             * Final so subclasses cannot skip the null guard; they implement operations instead.
             */
            @Override
            public final T syncExecute(RedisTemplate<K, V> redisTemplate) {
                // Only matters for direct callers, because the store returns early before calling
                // syncExecute when no template is found.
                if (redisTemplate == null)
                    return null;
                return operations(redisTemplate);
            }

            public abstract T operations(RedisTemplate<K, V> redisTemplate);

            @Override
            public void executeAfter(RedisTemplate<K, V> redisTemplate) {
            }
        }

        /**
         * Like Operation, but passes opsForHash() alongside the template, with hash keys and
         * values typed as Object.
         */
        public static abstract class HashOperation<K, V, T> implements Sync<K, V, T> {
            @Override
            public RedisTemplate<K, V> getRedisTemplate() {
                return null;
            }

            @Override
            public boolean executeBefore(RedisTemplate<K, V> redisTemplate) {
                return true;
            }

            @Override
            public final T syncExecute(RedisTemplate<K, V> redisTemplate) {
                if (redisTemplate == null)
                    return null;
                return hashOperations(redisTemplate, redisTemplate.opsForHash());
            }

            public abstract T hashOperations(RedisTemplate<K, V> redisTemplate, HashOperations<K, Object, Object> hashOperations);

            @Override
            public void executeAfter(RedisTemplate<K, V> redisTemplate) {
            }
        }

        /**
         * Passes opsForValue() alongside the template for plain key-value reads and writes.
         */
        public static abstract class ValueOperation<K, V, T> implements Sync<K, V, T> {
            @Override
            public RedisTemplate<K, V> getRedisTemplate() {
                return null;
            }

            @Override
            public boolean executeBefore(RedisTemplate<K, V> redisTemplate) {
                return true;
            }

            @Override
            public final T syncExecute(RedisTemplate<K, V> redisTemplate) {
                if (redisTemplate == null)
                    return null;
                return valueOperations(redisTemplate, redisTemplate.opsForValue());
            }

            public abstract T valueOperations(RedisTemplate<K, V> redisTemplate, ValueOperations<K, V> valueOperations);

            @Override
            public void executeAfter(RedisTemplate<K, V> redisTemplate) {
            }
        }

        /**
         * Passes opsForList() alongside the template.
         */
        public static abstract class ListOperation<K, V, T> implements Sync<K, V, T> {
            @Override
            public RedisTemplate<K, V> getRedisTemplate() {
                return null;
            }

            @Override
            public boolean executeBefore(RedisTemplate<K, V> redisTemplate) {
                return true;
            }

            @Override
            public final T syncExecute(RedisTemplate<K, V> redisTemplate) {
                if (redisTemplate == null)
                    return null;
                return listOperations(redisTemplate, redisTemplate.opsForList());
            }

            public abstract T listOperations(RedisTemplate<K, V> redisTemplate, ListOperations<K, V> listOperations);

            @Override
            public void executeAfter(RedisTemplate<K, V> redisTemplate) {
            }
        }

        /**
         * Passes opsForSet() alongside the template.
         */
        public static abstract class SetOperation<K, V, T> implements Sync<K, V, T> {
            @Override
            public RedisTemplate<K, V> getRedisTemplate() {
                return null;
            }

            @Override
            public boolean executeBefore(RedisTemplate<K, V> redisTemplate) {
                return true;
            }

            @Override
            public final T syncExecute(RedisTemplate<K, V> redisTemplate) {
                if (redisTemplate == null)
                    return null;
                return setOperations(redisTemplate, redisTemplate.opsForSet());
            }

            public abstract T setOperations(RedisTemplate<K, V> redisTemplate, SetOperations<K, V> setOperations);

            @Override
            public void executeAfter(RedisTemplate<K, V> redisTemplate) {
            }
        }

        /**
         * Passes opsForZSet() alongside the template for sorted-set work.
         */
        public static abstract class ZSetOperation<K, V, T> implements Sync<K, V, T> {
            @Override
            public RedisTemplate<K, V> getRedisTemplate() {
                return null;
            }

            @Override
            public boolean executeBefore(RedisTemplate<K, V> redisTemplate) {
                return true;
            }

            @Override
            public final T syncExecute(RedisTemplate<K, V> redisTemplate) {
                if (redisTemplate == null)
                    return null;
                return zSetOperations(redisTemplate, redisTemplate.opsForZSet());
            }

            public abstract T zSetOperations(RedisTemplate<K, V> redisTemplate, ZSetOperations<K, V> zSetOperations);

            @Override
            public void executeAfter(RedisTemplate<K, V> redisTemplate) {
            }
        }

    }

    /**
     * Task run through peacekeepMember with no return value; it follows the same before, execute,
     * after order as Sync.
     */
    public static interface Asyn<K, V> {
        public RedisTemplate<K, V> getRedisTemplate();

        public boolean executeBefore(RedisTemplate<K, V> redisTemplate);

        public void asynExecute(RedisTemplate<K, V> redisTemplate);

        public void executeAfter(RedisTemplate<K, V> redisTemplate);

        /**
         * Counterpart of Sync.Operation for the queued path; subclasses implement operations and
         * receive the resolved template.
         */
        public static abstract class Operation<K, V> implements Asyn<K, V> {
            @Override
            public RedisTemplate<K, V> getRedisTemplate() {
                return null;
            }

            @Override
            public boolean executeBefore(RedisTemplate<K, V> redisTemplate) {
                return true;
            }

            /**
             * Final so the null guard always runs before operations; the store never passes null
             * here itself.
             */
            @Override
            public final void asynExecute(RedisTemplate<K, V> redisTemplate) {
                if (redisTemplate == null)
                    return;
                operations(redisTemplate);
            }

            public abstract void operations(RedisTemplate<K, V> redisTemplate);

            @Override
            public void executeAfter(RedisTemplate<K, V> redisTemplate) {
            }
        }

        /**
         * Passes opsForHash() to hashOperations, with hash keys and values typed as Object.
         */
        public static abstract class HashOperation<K, V> implements Asyn<K, V> {
            @Override
            public RedisTemplate<K, V> getRedisTemplate() {
                return null;
            }

            @Override
            public boolean executeBefore(RedisTemplate<K, V> redisTemplate) {
                return true;
            }

            @Override
            public final void asynExecute(RedisTemplate<K, V> redisTemplate) {
                if (redisTemplate == null)
                    return;
                hashOperations(redisTemplate, redisTemplate.opsForHash());
            }

            public abstract void hashOperations(RedisTemplate<K, V> redisTemplate, HashOperations<K, Object, Object> hashOperations);

            @Override
            public void executeAfter(RedisTemplate<K, V> redisTemplate) {
            }
        }

        /**
         * Passes opsForValue() to valueOperations.
         */
        public static abstract class ValueOperation<K, V> implements Asyn<K, V> {
            @Override
            public RedisTemplate<K, V> getRedisTemplate() {
                return null;
            }

            @Override
            public boolean executeBefore(RedisTemplate<K, V> redisTemplate) {
                return true;
            }

            @Override
            public final void asynExecute(RedisTemplate<K, V> redisTemplate) {
                if (redisTemplate == null)
                    return;
                valueOperations(redisTemplate, redisTemplate.opsForValue());
            }

            public abstract void valueOperations(RedisTemplate<K, V> redisTemplate, ValueOperations<K, V> valueOperations);

            @Override
            public void executeAfter(RedisTemplate<K, V> redisTemplate) {
            }
        }

        /**
         * Passes opsForList() to listOperations.
         */
        public static abstract class ListOperation<K, V> implements Asyn<K, V> {
            @Override
            public RedisTemplate<K, V> getRedisTemplate() {
                return null;
            }

            @Override
            public boolean executeBefore(RedisTemplate<K, V> redisTemplate) {
                return true;
            }

            @Override
            public final void asynExecute(RedisTemplate<K, V> redisTemplate) {
                if (redisTemplate == null)
                    return;
                listOperations(redisTemplate, redisTemplate.opsForList());
            }

            public abstract void listOperations(RedisTemplate<K, V> redisTemplate, ListOperations<K, V> listOperations);

            @Override
            public void executeAfter(RedisTemplate<K, V> redisTemplate) {
            }
        }

        /**
         * Passes opsForSet() to setOperations.
         */
        public static abstract class SetOperation<K, V> implements Asyn<K, V> {
            @Override
            public RedisTemplate<K, V> getRedisTemplate() {
                return null;
            }

            @Override
            public boolean executeBefore(RedisTemplate<K, V> redisTemplate) {
                return true;
            }

            @Override
            public final void asynExecute(RedisTemplate<K, V> redisTemplate) {
                if (redisTemplate == null)
                    return;
                setOperations(redisTemplate, redisTemplate.opsForSet());
            }

            public abstract void setOperations(RedisTemplate<K, V> redisTemplate, SetOperations<K, V> setOperations);

            @Override
            public void executeAfter(RedisTemplate<K, V> redisTemplate) {
            }
        }

        /**
         * Passes opsForZSet() to zSetOperations.
         */
        public static abstract class ZSetOperation<K, V> implements Asyn<K, V> {
            @Override
            public RedisTemplate<K, V> getRedisTemplate() {
                return null;
            }

            @Override
            public boolean executeBefore(RedisTemplate<K, V> redisTemplate) {
                return true;
            }

            @Override
            public final void asynExecute(RedisTemplate<K, V> redisTemplate) {
                if (redisTemplate == null)
                    return;
                zSetOperations(redisTemplate, redisTemplate.opsForZSet());
            }

            public abstract void zSetOperations(RedisTemplate<K, V> redisTemplate, ZSetOperations<K, V> zSetOperations);

            @Override
            public void executeAfter(RedisTemplate<K, V> redisTemplate) {
            }
        }

    }

}
