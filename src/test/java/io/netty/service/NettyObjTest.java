/*
 * Runs three server and client pairs over loopback TCP. The first pair exchanges serialized
 * objects under each serialization protocol and enforces a size limit. The second calls interface
 * methods in both directions. The third matches protostuff responses to their requests. Each test
 * takes a free port from TestPorts and overrides callbacks in anonymous subclasses to complete a
 * future, count down a latch or fill a concurrent list. It starts the server before the client,
 * and stops the client and then the server in a finally block. The test thread waits on those
 * holders with timeouts, because replies arrive on other threads.
 */
package io.netty.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.service.model.NettyMethodResponse;
import io.netty.service.serialize.SERIALIZE_PROTOCOL;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import com.java.comn.protostuff.ProtostuffRequest;
import com.java.comn.protostuff.ProtostuffResponse;

/**
 * Object, method-call and protostuff servers, each with its own client, on 127.0.0.1.
 */
class NettyObjTest {

	private static final String HOST = "127.0.0.1";

	/**
	 * Payload for the object tests, with public fields and a public no-argument constructor. The
	 * echo server appends "!" to text and adds one to count, so "hi"/1 comes back as "hi!"/2.
	 */
	public static class Note implements Serializable {
		private static final long serialVersionUID = 1L;
		public String text;
		public int count;
		public Note() {}
		Note(String text, int count) { this.text = text; this.count = count; }
	}

	/**
	 * Runs once per SERIALIZE_PROTOCOL constant, and both ends are set to the same constant before
	 * they start.
	 */
	@ParameterizedTest
	@EnumSource(SERIALIZE_PROTOCOL.class)
	void objectServerEchoesAnObject(SERIALIZE_PROTOCOL protocol) throws Exception {
		int port = TestPorts.freePort();
		NettyTcpObjServer server = new NettyTcpObjServer(port) {
			@Override public void onChannelActive(Channel channel) {}
			@Override public void onChannelInactive(Channel channel) {}
			// The cast assumes the client only ever sends Note objects, which holds in this test.
			@Override public void onReceived(Channel channel, Object data) {
				Note note = (Note) data;
				channel.writeAndFlush(new Note(note.text + "!", note.count + 1));
			}
		};
		server.setSerializeProtocol(protocol);
		CompletableFuture<Note> reply = new CompletableFuture<>();
		NettyTcpObjClient client = new NettyTcpObjClient(HOST, port) {
			@Override public void onReceived(Object obj) { reply.complete((Note) obj); }
		};
		client.setSerializeProtocol(protocol);
		// Turns reconnection off so that stopping the client in finally ends it for good.
		client.setIsAutoReconnection(false);
		try {
			assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
			assertEquals(CONNECT_RESULT.CONNECTED, client.start());
			assertTrue(client.writeAndFlush(new Note("hi", 1)));
			// Fails with a TimeoutException if no echo arrives within 10 s, instead of hanging the
			// build.
			Note note = reply.get(10, TimeUnit.SECONDS);
			assertEquals("hi!", note.text);
			assertEquals(2, note.count);
		} finally {
			client.stop();
			server.stop();
		}
	}

	@Test
	void kryoObjectServerClosesOnAnObjectOverMaxObjSize() throws Exception {
		int port = TestPorts.freePort();
		List<Object> received = new CopyOnWriteArrayList<>();
		NettyTcpObjServer server = new NettyTcpObjServer(port) {
			@Override public void onChannelActive(Channel channel) {}
			@Override public void onChannelInactive(Channel channel) {}
			@Override public void onReceived(Channel channel, Object data) { received.add(data); }
		};
		server.setSerializeProtocol(SERIALIZE_PROTOCOL.KRYO);
		// The Note sent below has a 100-character text, so its encoding is well beyond this
		// 64-byte limit.
		server.setMaxObjSize(64);
		CountDownLatch closed = new CountDownLatch(1);
		NettyTcpObjClient client = new NettyTcpObjClient(HOST, port) {
			@Override public void onReceived(Object obj) {}
			@Override public void onDisconnected() { closed.countDown(); }
		};
		client.setSerializeProtocol(SERIALIZE_PROTOCOL.KRYO);
		client.setIsAutoReconnection(false);
		try {
			assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
			assertEquals(CONNECT_RESULT.CONNECTED, client.start());
			assertTrue(client.writeAndFlush(new Note("x".repeat(100), 1)));
			// The client's onDisconnected is the only signal that the server dropped the
			// connection.
			assertTrue(closed.await(5, TimeUnit.SECONDS), "the server closes the connection");
			// An empty list shows that the oversized object never reached onReceived.
			assertEquals(List.of(), received);
		} finally {
			client.stop();
			server.stop();
		}
	}

	/**
	 * The client calls this interface and the server implements it. Inform below runs the other
	 * way, from server to client.
	 */
	public interface CalcService {
		int add(int a, int b);
		String fail(String message);
	}

	public interface Inform {
		void notice(String text);
		int check(String text);
	}

	static class CalcServiceImpl implements CalcService {
		@Override public int add(int a, int b) { return a + b; }
		/**
		 * Throws so the test can check that the remote exception's message comes back to the
		 * caller unchanged.
		 */
		@Override public String fail(String message) { throw new IllegalStateException(message); }
	}

	static class InformImpl implements Inform {
		final List<String> notices = new CopyOnWriteArrayList<>();
		/**
		 * Lets the test wait for the notice, which arrives on a network thread.
		 */
		final CountDownLatch received = new CountDownLatch(1);
		@Override public void notice(String text) { notices.add(text); received.countDown(); }
		/**
		 * Throws so the server receives the client's Throwable as the reply's returnValue.
		 */
		@Override public int check(String text) { throw new IllegalArgumentException(text); }
	}

	@Test
	void methodCallsGoBothWaysAndCarryARemoteExceptionMessage() throws Exception {
		int port = TestPorts.freePort();
		CountDownLatch upline = new CountDownLatch(1);
		CompletableFuture<NettyMethodResponse> reply = new CompletableFuture<>();
		// The first type argument is the interface called on the remote side, and the second is
		// the type of the local implementation passed in.
		NettyTcpMethodServer<Inform, CalcService> server = new NettyTcpMethodServer<Inform, CalcService>(Inform.class, new CalcServiceImpl()) {
			// The test waits on this latch before using getInformInterface, so that a client
			// channel exists to call.
			@Override public void upline(String channelId) { upline.countDown(); }
			// The hook inserts a handler ahead of the first SimpleChannelInboundHandler, whose
			// name pipeline.context(Class) supplies.
			@Override public void onInitChannel(SocketChannel ch, ChannelPipeline pipeline) {
				// sees the client's replies, which the method server itself drops
				pipeline.addBefore(pipeline.context(SimpleChannelInboundHandler.class).name(), "replies", new ChannelInboundHandlerAdapter() {
					@Override public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
						if (msg instanceof NettyMethodResponse) {
							reply.complete((NettyMethodResponse) msg);
						}
						// Forwards every message so the method server's own handlers still see it.
						super.channelRead(ctx, msg);
					}
				});
			}
		};
		server.setPort(port);
		InformImpl inform = new InformImpl();
		NettyTcpMethodClient<CalcService, Inform> client = new NettyTcpMethodClient<>(CalcService.class, inform);
		client.setHostname(HOST);
		client.setPort(port);
		try {
			assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
			assertEquals(CONNECT_RESULT.CONNECTED, client.start());
			CalcService calc = client.getServiceInterface();
			assertEquals(5, calc.add(2, 3));
			// The server-side IllegalStateException surfaces as a RuntimeException, and only its
			// message is compared.
			RuntimeException e = assertThrows(RuntimeException.class, () -> calc.fail("no such account"));
			assertEquals("no such account", e.getMessage());

			assertTrue(upline.await(10, TimeUnit.SECONDS));
			server.getInformInterface().notice("server says hi");
			assertTrue(inform.received.await(10, TimeUnit.SECONDS));
			assertEquals(List.of("server says hi"), inform.notices);
			// The int result is ignored. The Throwable raised on the client is read from the
			// captured reply instead.
			server.getInformInterface().check("bad input");
			assertEquals("bad input", ((Throwable) reply.get(10, TimeUnit.SECONDS).returnValue).getMessage());
		} finally {
			client.setHostname(null); // no automatic reconnection after the test
			client.stop();
			server.stop();
		}
	}

	@Test
	void protostuffRequestGetsItsResponseWithXorMarkAndAsJson() throws Exception {
		int port = TestPorts.freePort();
		List<Integer> marks = new CopyOnWriteArrayList<>();
		NettyProtostuffSpeedyServer server = new NettyProtostuffSpeedyServer(port) {
			// Echoes the request id and the "text" value, so request 7 with "xor" yields "7:xor".
			@Override public ProtostuffResponse onReceivedRequest(String channelId, ProtostuffRequest request) {
				ProtostuffResponse response = ProtostuffResponse.build(0);
				response.putData("echo", request.requestId + ":" + request.getDataString("text"));
				return response;
			}
			@Override public byte[] readDecodeBefore(String channelId, byte[] dataArr) {
				// Index 1 of the raw packet holds the mark byte. Masking with 0xFF turns it into
				// an unsigned value from 0 to 255.
				marks.add(dataArr[1] & 0xFF);
				return dataArr;
			}
		};
		NettyProtostuffSpeedyClient client = new NettyProtostuffSpeedyClient(HOST, port) {
			@Override public ProtostuffResponse onReceivedRequest(ProtostuffRequest request) { return null; }
		};
		// Reconnection is a setting of the inner protostuff client, not of the speedy wrapper.
		client.getNettyProtostuffClient().setIsAutoReconnection(false);
		try {
			assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
			assertEquals(CONNECT_RESULT.CONNECTED, client.start());

			ProtostuffRequest secure = ProtostuffRequest.build(7);
			secure.putData("text", "xor");
			// The mark check below shows that an Integer 1 here becomes secure mark 1 on a
			// protostuff packet: 1 << 5 | 1 = 33.
			ProtostuffResponse response = client.sendMessageForResult(secure, Integer.valueOf(1));
			assertEquals(1, response.outCode);
			assertEquals("7:xor", response.getDataString("echo"));

			ProtostuffRequest json = ProtostuffRequest.build(8);
			json.putData("text", "json");
			// Boolean.TRUE sends the request as JSON, which the mark check shows as packet type 3
			// with no secure mark.
			response = client.sendMessageForResult(json, Boolean.TRUE);
			assertEquals(1, response.outCode);
			assertEquals("8:json", response.getDataString("echo"));

			// packet mark: secure mark in bits 7-5, packet type in bits 4-0 (1 protostuff, 3 JSON request)
			assertEquals(List.of(1 << 5 | 1, 3), marks);
		} finally {
			client.stop();
			server.stop();
		}
	}
}
