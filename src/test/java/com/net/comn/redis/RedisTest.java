package com.net.comn.redis;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ValueOperations;

/**
 * Needs redis-server on 127.0.0.1:6379 (started by .ci/run).
 */
class RedisTest {

	static LettuceConnectionFactory factory;
	static StringRedisTemplate template;

	@BeforeAll
	static void connect() {
		factory = new LettuceConnectionFactory("127.0.0.1", 6379);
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
				template.convertAndSend("comn:test:topic", "hello");
				received.await(200, TimeUnit.MILLISECONDS);
			}
			assertEquals(0, received.getCount());
			assertTrue(body.toString().startsWith("hello"));
			assertNotNull(listener.getLastReceiveMessageTime());
		} finally {
			listener.closeConnection();
		}
	}
}
