/*
 * Starts real Netty HTTP servers on a free local port and talks to them with the JDK HttpClient.
 * The first test overrides the server's request hook to put each parsed parameter map on a queue,
 * one per request, so each poll matches the request just sent. The second test registers one
 * controller per path and checks each response body. Each server is stopped in finally so the port
 * is released even when an assertion fails.
 */
package io.netty.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.service.controller.http.NettyHttpByteController;
import io.netty.service.controller.http.NettyHttpController;
import io.netty.service.controller.http.NettyHttpFileController;
import io.netty.service.controller.http.NettyHttpJsonController;
import io.netty.service.controller.http.NettyHttpStringController;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * HTTP server parameters and controller routing on 127.0.0.1; the client is the JDK's HttpClient
 * (this tree has no HTTP client in the build).
 */
class NettyHttpTest {

	@TempDir
	Path dir;

	/**
	 * One client is shared by every request; HTTP/1.1 is forced, with a 10-second connect timeout.
	 */
	private final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(10)).build();

	/**
	 * A 10-second timeout per request turns a hung server into a failure instead of a stuck test;
	 * the body is read as a string.
	 */
	private HttpResponse<String> send(HttpRequest.Builder builder) throws Exception {
		return http.send(builder.timeout(Duration.ofSeconds(10)).build(), BodyHandlers.ofString());
	}

	@Test
	void httpServerReadsParamsFromQueryFormJsonAndFileUpload() throws Exception {
		int port = TestPorts.freePort();
		File saved = dir.resolve("saved.txt").toFile();
		BlockingQueue<Map<String, Object>> seen = new LinkedBlockingQueue<>();
		NettyHttpServer server = new NettyHttpServer(port) {
			@Override
			public boolean request(ChannelHandlerContext ctx, FullHttpRequest request, URI uri, HttpMethod method, Map<String, Object> requestParams) {
				// The copy lets the upload entry be replaced by the saved File before the map is
				// queued.
				Map<String, Object> params = new HashMap<>(requestParams);
				if (params.get("up") instanceof FileUpload) {
					// The test expects the upload's content to be written to the saved file and
					// that same File to be returned.
					params.put("up", fileUploadToFile((FileUpload) params.get("up"), saved));
				}
				seen.add(params);
				// The hook returns whatever responseText returns after writing the "ok" body.
				return responseText(ctx, request, "ok".getBytes(StandardCharsets.UTF_8));
			}
		};
		String base = "http://127.0.0.1:" + port + "/p";
		try {
			assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());

			assertEquals("ok", send(HttpRequest.newBuilder(URI.create(base + "?a=1&b=x")).GET()).body());
			// Query values arrive as strings.
			assertEquals(Map.of("a", "1", "b", "x"), seen.poll(10, TimeUnit.SECONDS));

			send(HttpRequest.newBuilder(URI.create(base)).header("Content-Type", "application/x-www-form-urlencoded").POST(BodyPublishers.ofString("c=3&d=y")));
			assertEquals(Map.of("c", "3", "d", "y"), seen.poll(10, TimeUnit.SECONDS));

			send(HttpRequest.newBuilder(URI.create(base)).header("Content-Type", "application/json").POST(BodyPublishers.ofString("{\"e\":5,\"f\":\"z 5% & more\"}")));
			// The JSON number arrives as the Integer 5, and the string keeps its "%" and "&"
			// literally because a JSON body is not URL-decoded.
			assertEquals(Map.of("e", 5, "f", "z 5% & more"), seen.poll(10, TimeUnit.SECONDS));

			// Hand-built body with boundary B: a text field "g" and a file part "up", with CRLF
			// line ends and the closing "--B--" marker.
			String multipart = "--B\r\nContent-Disposition: form-data; name=\"g\"\r\n\r\n7\r\n"
					+ "--B\r\nContent-Disposition: form-data; name=\"up\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nfile body\r\n--B--\r\n";
			send(HttpRequest.newBuilder(URI.create(base)).header("Content-Type", "multipart/form-data; boundary=B").POST(BodyPublishers.ofString(multipart)));
			// The text field is kept as a string, while the file part is replaced by the File that
			// the hook saved.
			Map<String, Object> upload = seen.poll(10, TimeUnit.SECONDS);
			assertEquals("7", upload.get("g"));
			assertEquals(saved.getAbsolutePath(), ((File) upload.get("up")).getAbsolutePath());
			assertEquals("file body", Files.readString(saved.toPath()));
		} finally {
			server.stop();
		}
	}

	@Test
	void controllerRoutesToJsonStringByteAndFileControllers() throws Exception {
		int port = TestPorts.freePort();
		File file = dir.resolve("report.txt").toFile();
		Files.writeString(file.toPath(), "file content");
		// Routes each request by path to the controller added for it; the port is set before
		// start.
		NettyHttpController server = new NettyHttpController();
		server.addController("/json", new NettyHttpJsonController() {
			@Override public Map<String, Object> request(HttpMethod method, Map<String, Object> param) {
				return resultSucceedObj(getParameter(param, "name", String.class));
			}
		});
		server.addController("/string", new NettyHttpStringController() {
			@Override public String request(HttpMethod method, Map<String, Object> param) { return "hello " + param.get("name"); }
		});
		server.addController("/byte", new NettyHttpByteController() {
			@Override public byte[] request(HttpMethod method, Map<String, Object> param) { return new byte[] { 'b', 'y', 't', 'e' }; }
		});
		server.addController("/file", new NettyHttpFileController() {
			@Override public File request(HttpMethod method, Map<String, Object> param) { return file; }
		});
		server.setPort(port);
		String base = "http://127.0.0.1:" + port;
		try {
			assertEquals(LAUNCH_RESULT.LAUNCHED, server.start());
			// The JSON controller's result is wrapped in a code, msg and data envelope, here code
			// 1 with the name as data.
			assertEquals("{\"code\":1,\"msg\":\"操作成功\",\"data\":\"ann\"}", send(HttpRequest.newBuilder(URI.create(base + "/json?name=ann"))).body());
			assertEquals("hello bob", send(HttpRequest.newBuilder(URI.create(base + "/string?name=bob"))).body());
			assertEquals("byte", send(HttpRequest.newBuilder(URI.create(base + "/byte"))).body());
			HttpResponse<String> fileResponse = send(HttpRequest.newBuilder(URI.create(base + "/file")));
			assertEquals("file content", fileResponse.body());
			// The file controller names the file in Content-Disposition, so clients see
			// "report.txt".
			assertTrue(fileResponse.headers().firstValue("Content-Disposition").orElse("").contains("report.txt"));
		} finally {
			server.stop();
		}
	}
}
