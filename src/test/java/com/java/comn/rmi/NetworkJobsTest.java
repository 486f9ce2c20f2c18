/*
 * Runs the network helpers against real sockets on the loopback address: the port and IP
 * utilities, an RMI registry wrapper and the JMX service. Each test uses its own fixed port and
 * starts a server, registry or service there. It checks that a client can reach it, then shuts it
 * down and checks that the address no longer answers.
 */
package com.java.comn.rmi;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.java.comn.util.IPUtil;
import com.java.comn.util.ServerUtil;
import com.java.comn.util.ThreadUtil;

/** Everything listens on 127.0.0.1, on ports 23090-23099. */
class NetworkJobsTest {

	/**
	 * Every server and client here uses this one host, so nothing binds to or connects through an
	 * external interface.
	 */
	static final String HOST = "127.0.0.1";

	/**
	 * Remote interface for the RMI test; its method declares RemoteException, as RMI requires of
	 * each method of an exported remote interface.
	 */
	public interface Echo extends Remote {
		String echo(String text) throws RemoteException;
	}

	@BeforeAll
	static void loopbackStubs() {
		// RMI stubs carry this host name, so every call stays on the loopback
		System.setProperty("java.rmi.server.hostname", HOST);
	}

	@Test
	void ipAndServerUtilProbeALoopbackPort() throws Exception {
		int port = 23090;
		// Nothing is listening yet, so the probe with a 500 ms timeout fails.
		assertFalse(ServerUtil.isPortConnectable(HOST, port, 500));
		// A one-element array lets the lambda set the socket that the finally block later closes.
		ServerSocket[] server = new ServerSocket[1];
		// Binds the server 300 ms later on another thread, so the wait below has to keep probing
		// rather than succeed on its first attempt.
		ThreadUtil.timeOut(() -> {
			try { server[0] = new ServerSocket(port, 5, InetAddress.getByName(HOST)); } catch (Exception e) { }
		}, 300);
		// Must return true once the delayed bind happens, instead of failing on the first refused
		// connection.
		assertTrue(ServerUtil.waitPortConnectable(HOST, port, 500, 5000));
		try {
			assertTrue(ServerUtil.isPortConnectable(HOST, port));
			assertTrue(IPUtil.isHostConnectable(HOST, port));
		} finally {
			// Closed in finally so that a failed assertion does not leave port 23090 bound.
			server[0].close();
		}
		// The server is closed, so the same host and port can no longer be reached.
		assertFalse(IPUtil.isHostConnectable(HOST, port, 500));
		assertEquals(Long.valueOf(2130706433L), IPUtil.ipv4ToLong(HOST));
		assertEquals(HOST, IPUtil.longToIpv4(2130706433L));
		assertEquals("192.168.0.200", IPUtil.byteToIpv4(IPUtil.ipv4ToByte("192.168.0.200")));
		// 256 does not fit in one octet, so the string is not a valid IPv4 address.
		assertFalse(IPUtil.hasIpv4("256.1.1.1"));
		// The compressed "::" form comes back from its 16 bytes as eight groups, each padded to
		// four digits.
		assertEquals("fe80:0000:0000:0000:0000:0000:0000:0001", IPUtil.byteToIpv6(IPUtil.ipv6ToByte("fe80::0:1", 16), 16));
	}

	@Test
	void rmiRegistryServesBoundObjects() throws Exception {
		RmiRegistry rmiRegistry = RmiRegistry.build(23091);
		assertTrue(rmiRegistry.checkRegistry());
		// A lambda implements the single-method Echo interface; exporting it on port 0 lets RMI
		// choose a free port.
		Echo echo = text -> "echo " + text;
		Remote stub = UnicastRemoteObject.exportObject(echo, 0);
		try {
			rmiRegistry.getRegistry().rebind("echo", stub);
			Registry client = LocateRegistry.getRegistry(HOST, 23091);
			assertEquals("echo hi", ((Echo) client.lookup("echo")).echo("hi"));
			// After destroy the registry port no longer answers, so the same lookup throws a
			// RemoteException.
			assertTrue(rmiRegistry.destroy());
			assertThrows(RemoteException.class, () -> client.lookup("echo"));
		} finally {
			// Unexports with force set to true, so the exported object does not stay exported
			// after the test, even when an assertion fails.
			UnicastRemoteObject.unexportObject(echo, true);
		}
	}

	@Test
	void jmxServiceAnswersOnLoopback() throws Exception {
		JMXService service = new JMXService(HOST, 23092);
		assertTrue(service.start());
		try {
			assertTrue(service.isActive());
			// The service URL is built from the host and port in the JMX-over-RMI form that the
			// connector below parses.
			assertEquals("service:jmx:rmi:///jndi/rmi://127.0.0.1:23092/jmxrmi", service.getServiceUrlString());
			try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(service.getServiceUrlString()))) {
				MBeanServerConnection connection = connector.getMBeanServerConnection();
				// A nonzero MBean count and a readable Uptime attribute on the platform Runtime
				// bean show that the connection reaches a live MBean server.
				assertTrue(connection.getMBeanCount() > 0);
				assertNotNull(connection.getAttribute(new javax.management.ObjectName("java.lang:type=Runtime"), "Uptime"));
			}
			assertTrue(service.start(), "a second start on the same address is accepted");
		} finally {
			service.stop();
		}
		assertFalse(service.isActive());
		// After stop, a new connection to the same URL fails with an IOException.
		assertThrows(java.io.IOException.class, () -> JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:23092/jmxrmi")));
	}
}
