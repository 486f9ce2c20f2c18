/*
 * Tests TCP byte-array, ByteBuf, UDP and 0x7E-framed data-packet servers with matching clients on
 * loopback. It also checks that stopped clients do not reconnect and that an IP subnet filter
 * turns a client away. Each test takes a free port, starts the server before any client and stops
 * everything in finally. Callbacks in anonymous subclasses pass results back through futures,
 * latches or atomic counters, which the test thread waits on with timeouts.
 */
package io.netty.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ipfilter.IpFilterRuleType;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.java.comn.protostuff.ProtostuffPacket;
import com.java.comn.protostuff.ProtostuffRequest;

/**
 * TCP byte, ByteBuf, UDP and 7E data-packet servers, each with its own client, on 127.0.0.1.
 */
class NettyTcpTest {

	private static final String HOST = "127.0.0.1";

	/** Server and client that pass raw byte arrays; the decoder takes whatever is readable. */
	static abstract class ByteServer extends NettyTcpByteServer<byte[]> {
		ByteServer(int port) { super(port); }
		/**
		 * Copies every readable byte into one array, so each network read becomes one message. The
		 * tests rely on each short message arriving in a single read.
		 */
		@Override public void decoder(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) { byte[] b = new byte[in.readableBytes()]; in.readBytes(b); out.add(b); }
		@Override public void onChannelInactive(Channel channel) {}
	}

	static abstract class ByteClient extends NettyTcpByteClient<byte[]> {
		/**
		 * Reconnection is off by default here, so a ByteClient stops for good unless a test
		 * switches it back on.
		 */
		ByteClient(int port) { super(HOST, port); setIsAutoReconnection(false); }
		@Override public void decoder(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) { byte[] b = new byte[in.readableBytes()]; in.readBytes(b); out.add(b); }
	}

	@Test
	void tcpByteServerEchoesToItsClient() throws Exception {
		int port = TestPorts.freePort();
		ByteServer server = new ByteServer(port) {
			@Override public void onChannelActive(Channel channel) {}
			// Writes the received array back unchanged, so "ping" returns as "ping".
			@Override public void onReceived(Channel channel, byte[] msg) { channel.writeAndFlush(msg); }
		};
		CompletableFuture<byte[]> echo = new CompletableFuture<>();
		ByteClient client = new ByteClient(port) {
			@Override public void onReceived(byte[] message) { echo.complete(message); }
		};
		try {
			assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
			assertEquals(CONNECT_RESULT.CONNECTED, client.start());
			assertTrue(client.writeAndFlush("ping".getBytes(StandardCharsets.UTF_8)));
			assertEquals("ping", new String(echo.get(10, TimeUnit.SECONDS), StandardCharsets.UTF_8));
		} finally {
			client.stop();
			server.stop();
		}
	}

	@Test
	void byteBufServerAndClientInDefaultAsynchronousMode() throws Exception {
		int port = TestPorts.freePort();
		NettyTcpByteBufServer server = new NettyTcpByteBufServer(port) {
			@Override public void onChannelActive(Channel channel) {}
			@Override public void onChannelInactive(Channel channel) {}
			@Override public void onReceived(Channel channel, ByteBuf buf) {
				// ByteBufUtil.getBytes copies the readable bytes without moving the reader index.
				// wrappedBuffer then joins them after the "re:" prefix, so "abc" becomes "re:abc".
				channel.writeAndFlush(Unpooled.wrappedBuffer("re:".getBytes(StandardCharsets.UTF_8), ByteBufUtil.getBytes(buf)));
			}
		};
		CompletableFuture<String> reply = new CompletableFuture<>();
		CompletableFuture<String> connected = new CompletableFuture<>();
		NettyTcpByteBufClient client = new NettyTcpByteBufClient(HOST, port) {
			// Records host and port so the test can check that the callback reports the address it
			// dialled.
			@Override public void onConnected(String hostname, int port) { connected.complete(hostname + ":" + port); }
			@Override public void onReceived(ByteBuf message) { reply.complete(message.toString(StandardCharsets.UTF_8)); }
			// Fails the future on an error, so get throws at once instead of waiting out the
			// timeout.
			@Override public void onExceptionCaught(Throwable cause) { reply.completeExceptionally(cause); }
		};
		client.setIsAutoReconnection(false);
		try {
			assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
			assertEquals(CONNECT_RESULT.CONNECTED, client.start());
			assertEquals(HOST + ":" + port, connected.get(10, TimeUnit.SECONDS));
			assertTrue(client.writeAndFlush("abc".getBytes(StandardCharsets.UTF_8)));
			assertEquals("re:abc", reply.get(10, TimeUnit.SECONDS));
		} finally {
			client.stop();
			server.stop();
		}
	}

	@Test
	void udpServerAnswersTheSenderOfADatagram() throws Exception {
		int serverPort = TestPorts.freePort();
		NettyUdpByteServer server = new NettyUdpByteServer(serverPort) {
			@Override public void onReceived(InetSocketAddress sender, byte[] data) {
				// Replies to the datagram's source address, which is the other instance's own
				// port.
				sendDatagram(sender, ("re:" + new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			}
		};
		CompletableFuture<String> reply = new CompletableFuture<>();
		// A second UDP server acts as the client. It binds its own free port, so the reply has
		// somewhere to arrive.
		NettyUdpByteServer client = new NettyUdpByteServer(TestPorts.freePort()) {
			// Includes the sender's port to show that the reply came from the server's port, for
			// example "25123 re:udp".
			@Override public void onReceived(InetSocketAddress sender, byte[] data) { reply.complete(sender.getPort() + " " + new String(data, StandardCharsets.UTF_8)); }
		};
		try {
			assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
			assertEquals(LAUNCH_RESULT.LAUNCHED, client.start());
			assertTrue(client.sendDatagram(new InetSocketAddress(HOST, serverPort), "udp".getBytes(StandardCharsets.UTF_8), true));
			assertEquals(serverPort + " re:udp", reply.get(10, TimeUnit.SECONDS));
		} finally {
			client.stop();
			server.stop();
		}
	}

	@Test
	void dataPacketFramingCarriesBytesThatNeedEscaping() throws Exception {
		int port = TestPorts.freePort();
		// Contains the 0x7E and 0x7D values the framing must escape, including one adjacent pair.
		// An unchanged echo shows that escaping and unescaping match.
		byte[] payload = { 0x01, 0x7E, 0x02, 0x7D, 0x7D, 0x02, 0x7E };
		NettyDataPacketServer server = new NettyDataPacketServer(port) {
			@Override public void onChannelActive(Channel channel) {}
			@Override public void onChannelInactive(Channel channel) {}
			// The server passes raw arrays straight through, so it echoes exactly the bytes it
			// decoded.
			@Override public byte[] dataEncode(Channel channel, Object data) { return (byte[]) data; }
			@Override public Object dataDecode(Channel channel, byte[] dataArr) { return dataArr; }
			@Override public void onReceived(Channel channel, Object obj) { channel.writeAndFlush(obj); }
		};
		CompletableFuture<byte[]> echo = new CompletableFuture<>();
		NettyDataPacketClient client = new NettyDataPacketClient(HOST, port) {
			// Ignores the object written and always returns the payload, so the request sent below
			// only triggers a write.
			@Override public byte[] dataEncode(Channel channel, Object data) { return payload; }
			@Override public Object dataDecode(Channel channel, byte[] content) { return content; }
			@Override public void onReceived(Object content) { echo.complete((byte[]) content); }
		};
		client.setIsAutoReconnection(false);
		try {
			assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
			assertEquals(CONNECT_RESULT.CONNECTED, client.start());
			// The cast selects the ProtostuffPacket overload of writeAndFlush.
			assertTrue(client.writeAndFlush((ProtostuffPacket) ProtostuffRequest.build(1)));
			assertArrayEquals(payload, echo.get(10, TimeUnit.SECONDS));
		} finally {
			client.stop();
			server.stop();
		}
	}

	@Test
	void clientsStayStoppedAfterStop() throws Exception {
		int port = TestPorts.freePort();
		AtomicInteger connections = new AtomicInteger();
		NettyDataPacketServer server = new NettyDataPacketServer(port) {
			@Override public void onChannelActive(Channel channel) { connections.incrementAndGet(); }
			@Override public void onChannelInactive(Channel channel) {}
			@Override public byte[] dataEncode(Channel channel, Object data) { return (byte[]) data; }
			@Override public Object dataDecode(Channel channel, byte[] dataArr) { return dataArr; }
			@Override public void onReceived(Channel channel, Object obj) {}
		};
		NettyDataPacketClient client = new NettyDataPacketClient(HOST, port) {
			@Override public byte[] dataEncode(Channel channel, Object data) { return (byte[]) data; }
			@Override public Object dataDecode(Channel channel, byte[] content) { return content; }
			@Override public void onReceived(Object content) {}
		};
		ByteClient byteClient = new ByteClient(port) { @Override public void onReceived(byte[] message) {} };
		NettyTcpByteBufClient bufClient = new NettyTcpByteBufClient(HOST, port) { @Override public void onReceived(ByteBuf message) {} };
		// auto-reconnection stays on, as by default, with a short interval
		client.setReconnectionInterval(50);
		// The ByteClient constructor turned reconnection off, so this call turns it back on for
		// the test.
		byteClient.setIsAutoReconnection(true);
		byteClient.setReconnectionInterval(50);
		bufClient.setReconnectionInterval(50);
		try {
			assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
			assertEquals(CONNECT_RESULT.CONNECTED, client.start());
			assertEquals(CONNECT_RESULT.CONNECTED, byteClient.start());
			assertEquals(CONNECT_RESULT.CONNECTED, bufClient.start());
			client.stop();
			byteClient.stop();
			bufClient.stop();
			// 500 ms covers ten 50 ms reconnection intervals, which is time for any reconnection
			// that stop failed to cancel.
			Thread.sleep(500);
			assertFalse(client.isActive() || byteClient.isActive() || bufClient.isActive());
			// Three connections means one per start. Any reconnection would have raised the count.
			assertEquals(3, connections.get());
		} finally {
			// Turns reconnection off before the second stop, so a failed assertion cannot leave a
			// client reconnecting after the test.
			client.setIsAutoReconnection(false);
			byteClient.setIsAutoReconnection(false);
			bufClient.setIsAutoReconnection(false);
			client.stop();
			byteClient.stop();
			bufClient.stop();
			server.stop();
		}
	}

	@Test
	void ipSubnetFilterRejectsLoopbackClient() throws Exception {
		int port = TestPorts.freePort();
		AtomicInteger active = new AtomicInteger();
		ByteServer server = new ByteServer(port) {
			@Override public void onChannelActive(Channel channel) { active.incrementAndGet(); }
			@Override public void onReceived(Channel channel, byte[] msg) {}
			@Override public void onInitChannel(SocketChannel ch, ChannelPipeline pipeline) {
				pipeline.addFirst(new NettyIpSubnetFilter("127.0.0.1", IpFilterRuleType.REJECT));
			}
		};
		CountDownLatch closed = new CountDownLatch(1);
		ByteClient client = new ByteClient(port) {
			@Override public void onReceived(byte[] message) {}
			@Override public void onDisconnected() { closed.countDown(); }
		};
		try {
			assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
			// The start result is not checked. The test relies on the disconnect callback instead.
			client.start();
			assertTrue(closed.await(10, TimeUnit.SECONDS), "the server closes a rejected connection");
			// Zero shows that the rejected connection never reached onChannelActive.
			assertEquals(0, active.get());
		} finally {
			client.stop();
			server.stop();
		}
	}
}
