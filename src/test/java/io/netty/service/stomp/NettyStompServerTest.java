/*
 * Starts NettyStompServer on a free port and drives it with a Netty WebSocket client over plain
 * WebSocket and the SockJS path, plus one plain HTTP POST. Server records subscriptions with a
 * latch and HTTP parameters with a queue. WsClient queues every text frame so the tests read them
 * in order. The order CONNECT, SUBSCRIBE, wait, SEND matters, because a published message reaches
 * only subscriptions already bound to data id "d1".
 */
package io.netty.service.stomp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.service.LAUNCH_RESULT;
import io.netty.service.TestPorts;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The STOMP server over WebSocket and SockJS on 127.0.0.1, driven by Netty's own WebSocket client
 * (this tree has no STOMP client).
 */
class NettyStompServerTest {

	/**
	 * Encodes and decodes the JSON arrays that SockJS wraps around each frame.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	/** Subscribes every subscription to data id "d1"; a SEND is published back to /topic/a, a SEND to /app/bye closes the session with a close frame. */
	static class Server extends NettyStompServer {
		final CountDownLatch subscribed = new CountDownLatch(1);
		final BlockingQueue<Map<String, Object>> httpParams = new LinkedBlockingQueue<>();

		Server(int port) { super(port); }

		@Override
		public int onStompSubscribed(ChannelHandlerContext ctx, StompMessage msg, StompSessionInfo sessionInfo, String destination, String subId) {
			// Binding the subscription to "d1" is what routes the publish in onStompMessage to it.
			sessionInfo.subscribeDataId(subId, "d1");
			subscribed.countDown();
			return 1;
		}

		@Override
		public void onStompMessage(ChannelHandlerContext ctx, StompMessage msg, StompSessionInfo sessionInfo) {
			if ("/app/bye".equals(msg.getHeaders().getAsString(StompHeaders.DESTINATION))) {
				// After this close frame the tests expect to receive the text "DISCONNECT\n\n\0".
				sessionInfo.getChannel().writeAndFlush(new CloseWebSocketFrame());
			} else {
				getStompSession().publish("/topic/a", "d1", "echo:" + msg.getContent());
			}
		}

		@Override
		public FullHttpResponse onHttpRequest(ChannelHandlerContext ctx, String url, Map<String, Object> params, FullHttpRequest request, HttpSessionInfo sessionInfo) {
			// Copies the map so the queued value keeps what this call saw, whatever later happens
			// to the passed map.
			httpParams.add(new HashMap<>(params));
			return new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.copiedBuffer("ok", StandardCharsets.UTF_8));
		}
	}

	/** Netty WebSocket client collecting the text frames it receives. */
	static final class WsClient implements AutoCloseable {
		final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
		final CountDownLatch closed = new CountDownLatch(1);
		/**
		 * One event-loop thread is enough for the single channel.
		 */
		final EventLoopGroup group = new NioEventLoopGroup(1);
		final Channel channel;

		WsClient(String url) throws Exception {
			URI uri = URI.create(url);
			CompletableFuture<Void> handshake = new CompletableFuture<>();
			channel = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
				@Override protected void initChannel(SocketChannel ch) {
					// Aggregates HTTP responses of up to 65536 bytes for the handshake. It then
					// runs a WebSocket 13 handshake with no subprotocol and extensions allowed,
					// limits frames to 65536 bytes and queues each text frame.
					ch.pipeline().addLast(new HttpClientCodec(), new HttpObjectAggregator(65536),
							new WebSocketClientProtocolHandler(uri, WebSocketVersion.V13, null, true, new DefaultHttpHeaders(), 65536),
							new SimpleChannelInboundHandler<TextWebSocketFrame>() {
								@Override protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame msg) { frames.add(msg.text()); }
								@Override public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
									// Handshake completion is reported as a user event, not as a
									// message.
									if (evt == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) handshake.complete(null);
								}
								// The test waits on this latch to learn that the server closed the
								// connection.
								@Override public void channelInactive(ChannelHandlerContext ctx) { closed.countDown(); }
							});
				}
			}).connect(uri.getHost(), uri.getPort()).sync().channel();
			// Blocks until the handshake completes, so no send can go out before the upgrade. It
			// fails after 10 s.
			handshake.get(10, TimeUnit.SECONDS);
		}

		void send(String text) { channel.writeAndFlush(new TextWebSocketFrame(text)); }

		String next() throws InterruptedException {
			// poll returns null on timeout, which assertNotNull turns into a failure with a
			// message.
			String frame = frames.poll(10, TimeUnit.SECONDS);
			assertNotNull(frame, "no frame from the server");
			return frame;
		}

		/** The next frame that is not a heart-beat. */
		String nextNotBeat() throws InterruptedException {
			String frame;
			// A STOMP heart-beat is a frame holding a single newline.
			while ((frame = next()).equals("\n")) {
				// heart-beat
			}
			return frame;
		}

		@Override public void close() {
			channel.close();
			// Zero quiet period and a 1 s timeout keep shutdown short.
			group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
		}
	}

	@Test
	void stompOverWebSocketConnectsSubscribesPublishesAndBeatsHeart() throws Exception {
		Server server = new Server(TestPorts.freePort());
		assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
		try (WsClient client = new WsClient("ws://127.0.0.1:" + server.getPort() + "/websocket")) {
			// "1000,200" says the client can beat every 1000 ms and wants the server's beat every
			// 200 ms. The server therefore answers "200,1000".
			client.send("CONNECT\naccept-version:1.2\nheart-beat:1000,200\n\n\0");
			String connected = client.nextNotBeat();
			assertTrue(connected.startsWith("CONNECTED\n") && connected.contains("heart-beat:200,1000"), connected);

			client.send("SUBSCRIBE\nid:sub-1\ndestination:/topic/a\n\n\0");
			assertTrue(server.subscribed.await(10, TimeUnit.SECONDS));
			client.send("SEND\ndestination:/app/x\n\nhello\0");
			String message = client.nextNotBeat();
			// The body "echo:hello" comes from onStompMessage, and the subscription header names
			// the subscription that matched "d1".
			assertTrue(message.startsWith("MESSAGE\n") && message.contains("subscription:sub-1") && message.endsWith("\n\necho:hello\0"), message);

			// server heart-beat every 200 ms while it writes nothing else
			assertEquals("\n", client.next());

			client.send("SEND\ndestination:/app/bye\n\n\0");
			assertEquals("DISCONNECT\n\n\0", client.nextNotBeat());

			// the client sends nothing more: after 3 x 1000 ms without a client heart-beat the server closes
			assertTrue(client.closed.await(10, TimeUnit.SECONDS));
		} finally {
			server.stop();
		}
	}

	private static String sockJs(String frame) throws Exception {
		// Wraps one STOMP frame as a JSON array with a single string, for example ["CONNECT..."].
		return JSON.writeValueAsString(List.of(frame));
	}

	private static String unSockJs(String frame) throws Exception {
		assertTrue(frame.startsWith("a["), frame);
		// Drops the leading "a" and takes the array's first element, so a["x"] gives x.
		return JSON.readValue(frame.substring(1), String[].class)[0];
	}

	@Test
	void stompOverSockJsOpensThenCarriesFramesAsJsonArrays() throws Exception {
		Server server = new Server(TestPorts.freePort());
		assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
		// Follows the SockJS path form: server id, session id, then transport.
		try (WsClient client = new WsClient("ws://127.0.0.1:" + server.getPort() + "/sockjs/000/abc/websocket")) {
			// "o" is the SockJS open frame, sent before any STOMP traffic.
			assertEquals("o", client.next());
			client.send(sockJs("CONNECT\naccept-version:1.2\n\n\0"));
			assertTrue(unSockJs(client.next()).startsWith("CONNECTED\n"));

			client.send(sockJs("SUBSCRIBE\nid:sub-2\ndestination:/topic/a\n\n\0"));
			assertTrue(server.subscribed.await(10, TimeUnit.SECONDS));
			// The quotes in the body check JSON escaping in both directions.
			client.send(sockJs("SEND\ndestination:/app/x\n\nhi \"there\"\0"));
			String message = unSockJs(client.next());
			assertTrue(message.startsWith("MESSAGE\n") && message.endsWith("\n\necho:hi \"there\"\0"), message);

			client.send(sockJs("SEND\ndestination:/app/bye\n\n\0"));
			assertEquals("DISCONNECT\n\n\0", unSockJs(client.next()));
		} finally {
			server.stop();
		}
	}

	@Test
	void stompServerHttpRequestReadsAJsonBody() throws Exception {
		Server server = new Server(TestPorts.freePort());
		assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
		try {
			// Pins HTTP/1.1 so the client does not try to upgrade to HTTP/2.
			HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
			HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/api?q=1"))
					.timeout(Duration.ofSeconds(10)).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"ann\"}")).build();
			assertEquals("ok", http.send(request, BodyHandlers.ofString()).body());
			// The query parameter and the JSON body field arrive merged in one map, both as
			// strings.
			assertEquals(Map.of("q", "1", "name", "ann"), server.httpParams.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop();
		}
	}
}
