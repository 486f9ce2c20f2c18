package io.netty.service;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Free loopback ports for the servers under test, taken from the range 25000-25999 (the servers
 * refuse port 0).
 */
public final class TestPorts {

	private TestPorts() {}

	public static int freePort() {
		int start = ThreadLocalRandom.current().nextInt(1000);
		for (int i = 0; i < 1000; i++) {
			int port = 25000 + (start + i) % 1000;
			try (ServerSocket tcp = new ServerSocket(port, 1, InetAddress.getByName("0.0.0.0"));
					DatagramSocket udp = new DatagramSocket(port)) {
				return port;
			} catch (Exception e) {
				// taken, try the next one
			}
		}
		throw new IllegalStateException("no free port in 25000-25999");
	}
}
