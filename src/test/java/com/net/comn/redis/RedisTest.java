/*
 * Integration tests against a live Redis on loopback port 6379. One static Jedis connection
 * factory and StringRedisTemplate are built before all tests and destroyed after them, and both
 * test keys are deleted at both ends so leftover data cannot change the assertions. The tests
 * cover RedisRegulateStore's synchronous and asynchronous operations and delivery to a
 * RedisSubscribeListener. They also check that the listener receives a steady stream without loss
 * and resubscribes after its pub/sub connection is killed.
 */
package com.net.comn.redis;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ValueOperations;

/**
 * Needs redis-server on 127.0.0.1:6379 (started by .ci/run).
 */
class RedisTest {

	static JedisConnectionFactory factory;
	static StringRedisTemplate template;

	@BeforeAll
	static void connect() {
		factory = new JedisConnectionFactory(new RedisStandaloneConfiguration("127.0.0.1", 6379));
		// The factory must be initialised before the template or the listeners ask it for
		// connections.
		factory.afterPropertiesSet();
		template = new StringRedisTemplate(factory);
		template.delete(List.of("comn:test:value", "comn:test:list"));
	}

	@AfterAll
	static void disconnect() {
		template.delete(List.of("comn:test:value", "comn:test:list"));
		factory.destroy();
	}

	@Test
	void syncAndAsyncOperations() throws Exception {
		AtomicInteger firstSucceed = new AtomicInteger();
		// Counts calls to onFirstExecuteSucceed. Exactly one is expected across one sync and three
		// async operations.
		RedisRegulateStore<String, String> store = new RedisRegulateStore<String, String>() {
			@Override
			protected void onFirstExecuteSucceed() {
				firstSucceed.incrementAndGet();
			}
		};
		store.setRedisTemplate(template);
		String value = store.syncExecute(new RedisRegulateStore.Sync.ValueOperation<String, String, String>() {
			@Override
			public String valueOperations(RedisTemplate<String, String> redisTemplate, ValueOperations<String, String> valueOperations) {
				valueOperations.set("comn:test:value", "v1");
				return valueOperations.get("comn:test:value");
			}
		});
		assertEquals("v1", value);

		CountDownLatch pushed = new CountDownLatch(3);
		// Each async push counts down only after it has run, so the await below waits until all
		// three have reached Redis.
		for (String item : new String[] { "a", "b", "c" }) {
			store.asynExecute(new RedisRegulateStore.Asyn.ListOperation<String, String>() {
				@Override
				public void listOperations(RedisTemplate<String, String> redisTemplate, ListOperations<String, String> listOperations) {
					listOperations.rightPush("comn:test:list", item);
					pushed.countDown();
				}
			});
		}
		assertTrue(pushed.await(10, TimeUnit.SECONDS));
		// The list reads a, b, c, so the async operations ran in the order they were submitted.
		assertEquals(List.of("a", "b", "c"), template.opsForList().range("comn:test:list", 0, -1));
		assertEquals(1, firstSucceed.get());
	}

	@Test
	void subscribeListenerReceivesAMessage() throws Exception {
		CountDownLatch received = new CountDownLatch(1);
		StringBuilder body = new StringBuilder();
		RedisSubscribeListener listener = new RedisSubscribeListener(factory, false) {
			@Override
			public byte[][] getSubscribeTopics() {
				return new byte[][] { "comn:test:topic".getBytes(StandardCharsets.UTF_8) };
			}

			@Override
			public void handleMessage(Message message, byte[] pattern) {
				body.append(new String(message.getBody(), StandardCharsets.UTF_8));
				received.countDown();
			}
		};
		try {
			// Publishes until the subscription is in place and the message arrives, at most 10 s.
			for (int i = 0; i < 50 && received.getCount() > 0; i++) {
				// The test publishes again on each pass because messages sent before the
				// subscription is active are lost.
				template.convertAndSend("comn:test:topic", "hello");
				received.await(200, TimeUnit.MILLISECONDS);
			}
			assertEquals(0, received.getCount());
			// The check uses startsWith because more than one "hello" may arrive before the loop
			// stops.
			assertTrue(body.toString().startsWith("hello"));
			assertNotNull(listener.getLastReceiveMessageTime());
		} finally {
			// In finally, so the listener's connection is closed even when an assertion fails.
			listener.closeConnection();
		}
	}

	/**
	 * Publishes raw UTF-8 bytes on the stream channel and returns the receiver count that Redis
	 * reports.
	 */
	static long publish(String message) {
		return template.execute((RedisCallback<Long>) c -> c.publish("comn:test:stream".getBytes(StandardCharsets.UTF_8),
				message.getBytes(StandardCharsets.UTF_8)));
	}

	/** Publishes the message until the listener receives it, at most 15 s. */
	static void publishUntilReceived(String message, List<String> got) throws InterruptedException {
		// The for header sleeps 100 ms after each publish and stops as soon as the message has
		// arrived, failing after 15 s.
		for (long end = System.currentTimeMillis() + 15_000; !got.contains(message); Thread.sleep(100)) {
			assertTrue(System.currentTimeMillis() < end, "no subscription");
			publish(message);
		}
	}

	@Test
	void subscriptionKeepsEveryMessageAndComesBackAfterItsConnectionDrops() throws Exception {
		List<String> got = new CopyOnWriteArrayList<>();
		RedisSubscribeListener listener = new RedisSubscribeListener(factory, false) {
			@Override
			public byte[][] getSubscribeTopics() {
				return new byte[][] { "comn:test:stream".getBytes(StandardCharsets.UTF_8) };
			}

			@Override
			public void handleMessage(Message message, byte[] pattern) {
				got.add(new String(message.getBody(), StandardCharsets.UTF_8));
			}
		};
		try {
			publishUntilReceived("ready", got);
			// a steady stream over several seconds: none may fall into a gap between subscriptions
			for (int i = 0; i < 1500; i++) {
				// With a 2 ms sleep after each publish, the 1500 messages are spread over at least
				// 3 s.
				publish("m" + i);
				Thread.sleep(2);
			}
			for (long end = System.currentTimeMillis() + 10_000; !got.contains("m1499"); Thread.sleep(10)) {
				assertTrue(System.currentTimeMillis() < end, "the stream did not arrive");
			}
			// A distinct count of 1500 means every message from m0 to m1499 arrived at least once.
			// Duplicates are tolerated.
			assertEquals(1500, got.stream().filter(m -> m.startsWith("m")).distinct().count());
			// CLIENT KILL TYPE pubsub drops every subscriber connection on the server. "again"
			// only arrives if the listener subscribes anew.
			template.execute((RedisCallback<Object>) c -> c.execute("CLIENT", "KILL".getBytes(), "TYPE".getBytes(), "pubsub".getBytes()));
			publishUntilReceived("again", got);
		} finally {
			listener.closeConnection();
		}
	}
}
