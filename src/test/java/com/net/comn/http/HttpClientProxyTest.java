/*
 * Tests HttpClientProxy against an in-process JDK HttpServer on a free loopback port. The /echo
 * context answers with the method, the X-Test header, the query, the Content-Type and the body
 * joined by '|', so each assertion shows what the proxy actually sent. /json returns a fixed JSON
 * object for the entity-to-map helper. All tests share one static proxy, and stop closes its
 * connection pool before it stops the server. The refused-connection test expects the plain call
 * to throw, the Try variant to return null, and the success counter to stay unchanged.
 */
package com.net.comn.http;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpClientProxyTest {

	static HttpServer server;
	static String base;
	static HttpClientProxy http = new HttpClientProxy();

	/** Answers with the method, the X-Test header or query, the content type and the body. */
	@BeforeAll
	static void start() throws IOException {
		// Port 0 lets the system choose a free port, and base is then built from the port that was
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String answer = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("X-Test") + "|"
					+ exchange.getRequestURI().getQuery() + "|" + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body;
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.createContext("/json", exchange -> {
			byte[] bytes = "{\"name\":\"ann\",\"age\":20}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		http.closeConnectionPool();
		server.stop(0);
	}

	@Test
	void get() throws Exception {
		// A GET has no Content-Type and no body, so the echo ends in "null|".
		assertEquals("GET|v|q=1|null|", http.doGetForResult(base + "/echo?q=1", Map.of("X-Test", "v")));
		Map<String, Object> json = http.doHttpGet(base + "/json", (client, get) -> HttpClientProxy.getHttpEntityAsJsonMap(client.execute(get)));
		assertEquals(Map.of("name", "ann", "age", 20), json);
	}

	@Test
	void postJson() throws Exception {
		assertEquals("POST|null|null|application/json|{\"a\":1}", http.doPostJsonForResult(base + "/echo", Map.of("a", 1)));
	}

	@Test
	void postForm() throws Exception {
		// The form value is sent as UTF-8 percent-encoding, so 中 appears as its three bytes
		// %E4%B8%AD.
		assertEquals("POST|null|null|application/x-www-form-urlencoded; charset=UTF-8|a=%E4%B8%AD", http.doPostParamForResult(base + "/echo", Map.of("a", "中")));
	}

	@Test
	void refusedConnection() throws Exception {
		int closedPort;
		// Binding a socket and closing it at once gives a loopback port that has no listener when
		// the request is made.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		String url = "http://127.0.0.1:" + closedPort + "/";
		long succeeded = http.getRequestSucceedCount();
		assertThrows(HttpHostConnectException.class, () -> http.doGetForResult(url));
		assertNull(http.doPostJsonTryForResult(url, "{}"));
		assertEquals(succeeded, http.getRequestSucceedCount());
	}
}
