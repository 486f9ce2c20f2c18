/*
 * Links two pseudo-terminals with socat and opens one end through an RXTX serial client. The test
 * reads and writes the other end directly, checking one message in each direction. It reads
 * socat's log until the transfer loop starts, so both links exist before RXTX opens the port. The
 * client is stopped before socat is destroyed.
 */
package io.netty.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The serial client against a device stand-in: socat joins two pseudo-terminals, RXTX opens one
 * end, the test plays the device on the other. Needs socat on the PATH; gnu.io comes from
 * nrjavaserial, which carries its own native library.
 */
class RXTXByteClientTest {

	@Test
	void serialClientWritesToAndReceivesFromTheDevice() throws Exception {
		// A random suffix keeps concurrent runs from colliding on link paths.
		String base = "/tmp/netty-rxtx-" + ThreadLocalRandom.current().nextInt(1 << 30);
		String device = base + "-dev", port = base + "-app";
		// The "-d -d" flags make socat log the notice awaited below. redirectErrorStream folds
		// socat's stderr log into the stream read here.
		Process socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0,link=" + device, "pty,raw,echo=0,link=" + port)
				.redirectErrorStream(true).start();
		RXTXByteClient<SimpleByteDataPacket> client = null;
		try {
			BufferedReader log = new BufferedReader(new InputStreamReader(socat.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = log.readLine()) != null && !line.contains("starting data transfer loop")) {
				// socat reports both pseudo-terminals before it starts
			}
			assertTrue(line != null, "socat did not start");
			// RXTX lists only /dev/ttyS*, ttyUSB*, ... unless the port is named here
			System.setProperty("gnu.io.rxtx.SerialPorts", port);

			CompletableFuture<String> received = new CompletableFuture<>();
			// Opens the port at 9600 baud. The decoder turns whatever bytes the buffer holds into
			// one packet.
			client = new RXTXByteClient<SimpleByteDataPacket>(port, 9600) {
				@Override public void decoder(ByteBuffer buffer, List<SimpleByteDataPacket> out) {
					byte[] data = new byte[buffer.remaining()];
					buffer.get(data);
					out.add(new SimpleByteDataPacket(data));
				}
				@Override public void onReceived(SimpleByteDataPacket message) { received.complete(message.toByteString()); }
			};
			assertEquals(CONNECT_RESULT.CONNECTED, client.start());
			// Opens the device end twice, once to read what the client wrote and once to answer
			// it.
			try (FileInputStream fromClient = new FileInputStream(device); FileOutputStream toClient = new FileOutputStream(device)) {
				assertTrue(client.write(new SimpleByteDataPacket("ping".getBytes(StandardCharsets.UTF_8))));
				byte[] written = new byte[4];
				// readFully blocks until all four bytes arrive, and the preemptive timeout
				// abandons it after 10 s.
				assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new DataInputStream(fromClient).readFully(written));
				assertEquals("ping", new String(written, StandardCharsets.UTF_8));
				toClient.write("pong".getBytes(StandardCharsets.UTF_8));
				toClient.flush();
				assertEquals("pong", received.get(10, TimeUnit.SECONDS));
			}
		} finally {
			if (client != null) {
				client.stop();
			}
			socat.destroy();
			socat.waitFor(5, TimeUnit.SECONDS);
		}
	}
}
