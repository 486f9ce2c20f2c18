/*
 * Exercises the RMI helpers over loopback, with each server on its own fixed port. A service proxy
 * exports a Greeter lambda, and a client proxy calls it both directly and through an async proxy.
 * A subclass sends calls through RmiSecurityInterceptor to check host filtering. Two RmiArdourTeam
 * peers, of which only one starts out knowing the other, must exchange heartbeats both ways.
 */
package com.net.comn.rmi;

import static org.junit.jupiter.api.Assertions.*;

import com.net.comn.interceptor.RmiSecurityInterceptor;
import com.net.comn.rmi.sync.RmiClientInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RMI on 127.0.0.1, ports 24010-24019.
 */
class RmiTest {

	public interface Greeter {
		String greet(String name);
	}

	@BeforeAll
	static void loopback() {
		// Stubs and the team's own address are taken from this setting instead of the host's IP.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	}

	@Test
	void serviceProxyAndClientProxyCalls() throws Exception {
		CountDownLatch asyncCall = new CountDownLatch(1);
		RmiServiceProxy server = new RmiServiceProxy("greeter", 24010);
		server.setServiceObj(Greeter.class, name -> {
			asyncCall.countDown();
			return "hello " + name;
		});
		assertTrue(server.startServer());
		RmiClientProxy<Greeter> client = RmiClientProxy.build(Greeter.class, "rmi://127.0.0.1:24010/greeter");
		assertEquals("hello ann", client.getServiceObj().greet("ann"));
		assertTrue(client.getIsConnected());
		// The async proxy returns null at once, and the latch shows that the call still reached
		// the server.
		assertNull(client.getAsynServiceObj().greet("bob"));
		assertTrue(asyncCall.await(10, TimeUnit.SECONDS));
	}

	@Test
	void securityInterceptorRefusesAHostNotAllowed() {
		RmiSecurityInterceptor guard = new RmiSecurityInterceptor();
		guard.setAllowedSingle("127.0.0.2");
		RmiServiceProxy server = new RmiServiceProxy("guarded", 24011) {
			@Override
			public Object invokeMethod(RmiServiceProxy service, MethodInvocation methodInvocation) throws Throwable {
				return guard.invoke(methodInvocation);
			}
		};
		server.setServiceObj(Greeter.class, name -> "hello " + name);
		assertTrue(server.startServer());
		Greeter greeter = RmiClientProxy.build(Greeter.class, "127.0.0.1", 24011, "guarded").getServiceObj();
		SecurityException refused = assertThrows(SecurityException.class, () -> greeter.greet("ann"));
		assertTrue(refused.getMessage().contains("127.0.0.1"));
		// The allowed host is checked on every call, so the same stub gets through without a
		// restart.
		guard.setAllowedSingle("127.0.0.1");
		assertEquals("hello ann", greeter.greet("ann"));
		server.stopServer();
	}

	/**
	 * Records only the first heartbeat received, in place of the inherited behaviour.
	 */
	public static class CountingTeamImpl extends RmiTeamInterfaceImpl {
		final CountDownLatch beats = new CountDownLatch(1);

		@Override
		public void heartbeat() {
			beats.countDown();
		}
	}

	static RmiArdourTeam team(CountingTeamImpl impl, int port, RmiClientConfig... clients) {
		RmiArdourTeam team = new RmiArdourTeam();
		// Both teams run with idle time 1 during the checks, and the finally sets it to 0 on each.
		team.setIdleTime(1);
		team.setServiceInterface(RmiTeamInterface.class);
		team.setServiceName("team");
		RmiServiceConfig service = new RmiServiceConfig();
		service.setServicePort(port);
		service.setServiceObj(impl);
		team.setRmiService(service);
		team.setRmiClient(List.of(clients));
		// The helper fails the test at once if a team cannot initialise, for example when its port
		// is taken.
		assertTrue(team.init());
		return team;
	}

	@Test
	void teamOfTwoPeers() throws Exception {
		RmiClientConfig peerB = new RmiClientConfig();
		peerB.setHostname("127.0.0.1");
		peerB.setPort(24013);
		CountingTeamImpl implA = new CountingTeamImpl();
		CountingTeamImpl implB = new CountingTeamImpl();
		// A knows B before B is up, so only A's reconnect can find B; B learns A from A's hello.
		RmiArdourTeam a = team(implA, 24012, peerB);
		RmiArdourTeam b = team(implB, 24013);
		try {
			assertTrue(implB.beats.await(20, TimeUnit.SECONDS), "A's heartbeat fan-out reached B");
			assertTrue(implA.beats.await(20, TimeUnit.SECONDS), "B's heartbeat fan-out reached A");
			// B was configured with no clients, yet its client list gains A's port 24012 once A
			// has contacted it.
			assertTrue(b.getRmiClientInfo().stream().map(RmiClientInfo::getPort).anyMatch(port -> port == 24012));
		} finally {
			a.setIdleTime(0);
			b.setIdleTime(0);
		}
	}
}
