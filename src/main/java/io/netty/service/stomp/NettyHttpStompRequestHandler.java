/*
 * Netty inbound handler that routes each aggregated HTTP request by its URI. Requests under
 * /websocket, and SockJS websocket URLs, install WebSocket and STOMP codecs ahead of the
 * pipeline's stompSubframeDecoder. They also register a StompSessionInfo in the shared
 * StompSession until the channel closes, then pass the request on for the handshake. /sockjs/info
 * gets a generated SockJS info reply. Any other request is parsed into a parameter map, tied to an
 * HttpSession entry through the JSESSIONID cookie and handed to the abstract onHttpRequest; its
 * response is written and the connection is closed.
 */
package io.netty.service.stomp;

import com.java.comn.util.CharsetUtil;
import com.java.comn.util.ClassUtil;
import com.java.comn.util.FileUtil;
import com.java.comn.util.JacksonUtil;
import com.java.comn.util.RandomUtil;
import com.java.comn.util.SmallTool;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.cookie.Cookie;
import io.netty.handler.codec.http.cookie.ServerCookieDecoder;
import io.netty.handler.codec.http.cookie.ServerCookieEncoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.service.NettyHelp;
import io.netty.service.stomp.sockjs.StompSockJsDecoder;
import io.netty.service.stomp.sockjs.StompSockJsEncoder;
import io.netty.service.stomp.websocket.StompWebSocketDecoder;
import io.netty.service.stomp.websocket.StompWebSocketEncoder;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class NettyHttpStompRequestHandler extends SimpleChannelInboundHandler<FullHttpRequest> {

	private final NettyStompServer nettyStompServer;

	private final StompSession stompSession;

	private final HttpSession httpSession;

	/**
	 * SockJS info JSON; %d is filled from RandomUtil.nextInt(Integer.MAX_VALUE) as the entropy
	 * value on each /sockjs/info request.
	 */
	private final String responseBody = "{\"entropy\":%d,\"origins\":[\"*:*\"],\"cookie_needed\":true,\"websocket\":true}";
	private final String sockjsPath = "/sockjs";
	private final String websocketPath = "/websocket";

	public NettyHttpStompRequestHandler(NettyStompServer nettyStompServer, StompSession stompSession,
			HttpSession httpSession) {
		super();
		this.nettyStompServer = nettyStompServer;
		this.stompSession = stompSession;
		this.httpSession = httpSession;
	}

	@Override
	protected void channelRead0(final ChannelHandlerContext ctx, final FullHttpRequest request) throws Exception {
		// Answers an Expect: 100-continue header before anything else, so the client is told to go
		// on.
		if (HttpUtil.is100ContinueExpected(request)) {
			send100Continue(ctx);
		}
		String uri = request.uri();
		if (uri.startsWith(websocketPath)) {
			// Each addBefore uses the same anchor, so the four handlers end up in insertion order
			// just ahead of stompSubframeDecoder, which must already be in the pipeline. 20971520
			// is 20 MiB, the limit for both aggregated and single frames.
			ctx.pipeline().addBefore("stompSubframeDecoder", "webSocketFrameAggregator",
					new WebSocketFrameAggregator(20971520));
			ctx.pipeline().addBefore("stompSubframeDecoder", "webSocketHandler",
					new WebSocketServerProtocolHandler(websocketPath, "*", false, 20971520, false, true));
			ctx.pipeline().addBefore("stompSubframeDecoder", "stompWebSocketDecoder", new StompWebSocketDecoder());
			ctx.pipeline().addBefore("stompSubframeDecoder", "stompWebSocketEncoder", new StompWebSocketEncoder());
			// Plain WebSocket connections use the channel's long id as the STOMP session id; it is
			// also stored in the channel attribute, and the close listener removes the session
			// when the channel ends.
			String sessionId = NettyHelp.getChannelLongId(ctx.channel());
			stompSession.addSessionInfo(sessionId,
					new StompSessionInfo(ctx.channel(), STOMP_ACCESS_PROTOCOL.WebSocket));
			ctx.channel().attr(StompSession.sessionIdAttribute).set(sessionId);
			ChannelFuture closeFuture = ctx.channel().closeFuture();
			closeFuture.addListener(new ChannelFutureListener() {
				@Override
				public void operationComplete(ChannelFuture future) throws Exception {
					// 设置会话被删除

					stompSession.removeSessionInfo(sessionId);
				}

			});
			// retain() is needed because SimpleChannelInboundHandler releases the request once
			// channelRead0 returns; the extra reference keeps it alive for the protocol handler
			// downstream, which performs the handshake.
			ctx.fireChannelRead(request.retain());
		} else if (uri.startsWith(String.format("%s/info", sockjsPath))) {
			// http://localhost:8080/sockjs/info
			boolean keepAlive = HttpUtil.isKeepAlive(request);
			// The reply also carries the CORS headers and a JSESSIONID cookie from
			// getHttpSessionId.
			ByteBuf buf = Unpooled.copiedBuffer(String
					.format(responseBody, RandomUtil.nextInt(Integer.MAX_VALUE)).getBytes(StandardCharsets.UTF_8));
			FullHttpResponse response = new DefaultFullHttpResponse(request.protocolVersion(), HttpResponseStatus.OK,
					buf);
			response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=UTF-8");
			this.setDefaultResponseHeaders(ctx, request, getHttpSessionId(request), response);
			if (keepAlive) {
				// Add 'Content-Length' header only for a keep-alive connection.
				response.headers().set(HttpHeaderNames.CONTENT_LENGTH, buf.readableBytes());
				// Add keep alive header
				response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
			}
			ChannelFuture f = ctx.writeAndFlush(response);
			if (!keepAlive) {
				// Close the connection as soon as the response is sent.
				f.addListener(ChannelFutureListener.CLOSE);
			}
		} else if (uri.matches(String.format("%s/\\d{1,3}/\\w*/websocket", sockjsPath))) {
			// The regex must match the whole URI, e.g. /sockjs/123/abc/websocket; split with limit
			// 5 gives "", "sockjs", "123", "abc", "websocket", so params[3] is "abc".
			String[] params = request.uri().split("/", 5);
			ctx.pipeline().addBefore("stompSubframeDecoder", "webSocketFrameAggregator",
					new WebSocketFrameAggregator(20971520));
			// The handler gets the /sockjs prefix with checkStartsWith true, so the full
			// /sockjs/.../websocket path still counts as its handshake path.
			ctx.pipeline().addBefore("stompSubframeDecoder", "sockjsWebSocketHandler",
					new WebSocketServerProtocolHandler(sockjsPath, "*", false, 20971520, false, true));
			ctx.pipeline().addBefore("stompSubframeDecoder", "stompSockJsDecoder", new StompSockJsDecoder());
			ctx.pipeline().addBefore("stompSubframeDecoder", "stompSockJsEncoder", new StompSockJsEncoder());
			// Here the session id is the session segment taken from the URL, not the channel id;
			// it is removed again when the channel closes.
			String sessionId = params[3];
			stompSession.addSessionInfo(sessionId,
					new StompSessionInfo(ctx.channel(), STOMP_ACCESS_PROTOCOL.SockJs));
			ctx.channel().attr(StompSession.sessionIdAttribute).set(params[3]);
			ChannelFuture closeFuture = ctx.channel().closeFuture();
			closeFuture.addListener(new ChannelFutureListener() {
				@Override
				public void operationComplete(ChannelFuture future) throws Exception {
					// 设置会话被删除
					stompSession.removeSessionInfo(sessionId);
				}

			});
			ctx.fireChannelRead(request.retain());
		} else {
			// Never empty, because getHttpSessionId falls back to a random UUID, so
			// getAndOrCreateSessionInfo below always returns a session.
			String httpSessionId = getHttpSessionId(request);
			HttpPostRequestDecoder httpPostRequestDecoder = null;
			FullHttpResponse httpResponse = null;
			try {
				URI tempUri = URI.create(uri);
				String path = FileUtil.toStandardPath(tempUri.getPath(), "/");
				Map<String, Object> requestParams = new HashMap<>();
				// The decoder is kept so that finally can destroy it and release the decoded body
				// data, whether or not onHttpRequest succeeds.
				httpPostRequestDecoder = obtainRequestParams(ctx, tempUri, request, requestParams);
				// active() refreshes the last-activity time, so each request pushes the session's
				// expiry forward.
				HttpSessionInfo httpSessionInfo = httpSession.getAndOrCreateSessionInfo(httpSessionId).active();
				httpResponse = onHttpRequest(ctx, path, requestParams, request, httpSessionInfo);
				// A null response from the subclass becomes an HTTP/1.1 404. Plain HTTP responses
				// are always followed by closing the connection, keep-alive or not.
				httpResponse = httpResponse != null ? httpResponse
						: new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND);
				setDefaultResponseHeaders(ctx, request, httpSessionId, httpResponse);
				ctx.writeAndFlush(httpResponse).addListener(ChannelFutureListener.CLOSE);
			} catch (Throwable e) {
				// Any failure, from URI.create on a malformed URI to onHttpRequest, is answered
				// with a 404 carrying the same session cookie and is then reported to the server's
				// onExceptionCaught.
				httpResponse = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND);
				setDefaultResponseHeaders(ctx, request, httpSessionId, httpResponse);
				ctx.writeAndFlush(httpResponse).addListener(ChannelFutureListener.CLOSE);
				nettyStompServer.onExceptionCaught(ctx.channel(), e);
			} finally {
				if (httpPostRequestDecoder != null) {
					try {
						httpPostRequestDecoder.destroy();
					} catch (Exception e) {
						nettyStompServer.onExceptionCaught(ctx.channel(), e);
					}
				}
			}

		}
	}

	/**
	 * Implemented by subclasses to serve a plain HTTP request. requestParams holds query, form,
	 * upload and JSON values, and a null result is sent as a 404.
	 */
	public abstract FullHttpResponse onHttpRequest(ChannelHandlerContext ctx, String path,
			Map<String, Object> requestParams, FullHttpRequest request, HttpSessionInfo httpSessionInfo)
			throws Throwable;

	/**
	 * 获取HttpSessionId
	 * 
	 * @param request
	 * @return
	 */
	public String getHttpSessionId(HttpRequest request) {
		// Takes the first cookie named JSESSIONID. A missing header, a missing cookie or an empty
		// value yields a new random UUID. So does any decoding error, which is reported with a
		// null channel.
		try {
			String sessionId = null;
			String cookieStr = request.headers().get(HttpHeaderNames.COOKIE);
			if (!SmallTool.isEmpty(cookieStr)) {
				Set<Cookie> cookies = ServerCookieDecoder.LAX.decode(cookieStr);
				cookies = cookies != null ? cookies : new HashSet<Cookie>();
				for (Cookie cookie : cookies) {
					if (("JSESSIONID").equals(cookie.name())) {
						sessionId = cookie.value();
						break;
					}
				}
			}
			return SmallTool.isEmpty(sessionId) ? UUID.randomUUID().toString() : sessionId;
		} catch (Throwable e) {
			nettyStompServer.onExceptionCaught(null, e);
		}
		return UUID.randomUUID().toString();
	}

	public void setDefaultResponseHeaders(ChannelHandlerContext ctx, FullHttpRequest request, String httpSessionId,
			FullHttpResponse response) {
		// The request's Origin header is echoed, with "*" as the fallback given to
		// SmallTool.toString, together with credentials allowed; the cookie is set on every
		// response so that a newly generated id reaches the client.
		response.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_HEADERS, "*");
		response.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_METHODS, "*");
		response.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_CREDENTIALS, "true");
		response.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN,
				SmallTool.toString(request.headers().get("Origin"), "*"));
		response.headers().set(HttpHeaderNames.SET_COOKIE,
				ServerCookieEncoder.LAX.encode("JSESSIONID", httpSessionId));
	}

	/**
	 * 解析请求参数
	 * 
	 * @param ctx
	 * @param uri
	 * @param request
	 * @param requestParams
	 * @return
	 */
	private HttpPostRequestDecoder obtainRequestParams(ChannelHandlerContext ctx, URI uri, FullHttpRequest request,
			Map<String, Object> requestParams) {
		// Fills requestParams in layers, with later layers overwriting earlier keys: first the
		// query string (first value per name), then form attributes and named uploads from the
		// body, then the top-level keys of a JSON object body. A JSON array body is stored under
		// "list". Errors are reported, and whatever was gathered before them stays; the decoder is
		// returned even then so the caller can destroy it.
		HttpPostRequestDecoder postDecoder = null;
		try {
			String query = uri.getQuery();
			if (query != null) {
				QueryStringDecoder urlDecoder = new QueryStringDecoder(uri);
				Map<String, List<String>> parame = urlDecoder.parameters();
				for (Iterator<Map.Entry<String, List<String>>> iterator = parame.entrySet().iterator(); iterator
						.hasNext();) {
					Map.Entry<String, List<String>> next = iterator.next();
					requestParams.put(next.getKey(), next.getValue().get(0));
				}
			}
			// duplicate() gives the decoder a view of the same content with its own indexes,
			// leaving the request's reader index for the JSON read below.
			// DefaultHttpDataFactory(false) keeps the decoded data in memory.
			postDecoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request.duplicate());
			// 读取body值
			List<InterfaceHttpData> bodyHttpDatas = postDecoder.getBodyHttpDatas();
			Attribute attribute = null;
			FileUpload fileUpload = null;
			for (InterfaceHttpData data : bodyHttpDatas) {
				if (data.getHttpDataType() == InterfaceHttpData.HttpDataType.Attribute) {
					attribute = (Attribute) data;
					requestParams.put(attribute.getName(), attribute.getValue());
				} else if (data.getHttpDataType() == InterfaceHttpData.HttpDataType.FileUpload) {
					fileUpload = (FileUpload) data;
					// Upload fields with an empty filename are skipped.
					if (fileUpload != null && !SmallTool.isEmpty(fileUpload.getFilename())) {
						requestParams.put(fileUpload.getName(), fileUpload);
					}
				}
			}
			String contentType = request.headers().get(HttpHeaderNames.CONTENT_TYPE);
			if (!SmallTool.isEmpty(contentType) && contentType.toLowerCase().contains(HttpHeaderValues.APPLICATION_JSON)
					&& ClassUtil.isInheritType(HttpContent.class, request.getClass())) {
				String jsonContent = ((HttpContent) request).content().toString(CharsetUtil.UTF_8);
				Map<String, Object> jsonMap = null;
				List<Map<String, Object>> jsonListMap = null;
				// Only the raw text is tested, so a body such as " {...}" with a leading space
				// matches neither branch and adds nothing.
				if (jsonContent.startsWith("{") && jsonContent.endsWith("}")) {
					jsonMap = JacksonUtil.fromJsonMap(jsonContent);
					if (jsonMap != null) {
						requestParams.putAll(jsonMap);
					}
				} else if (jsonContent.startsWith("[") && jsonContent.endsWith("]")) {
					jsonListMap = JacksonUtil.fromJsonMapList(jsonContent);
					if (jsonListMap != null) {
						requestParams.put("list", jsonListMap);
					}
				}
			}

		} catch (Throwable e) {
			nettyStompServer.onExceptionCaught(ctx.channel(), e);
		}
		return postDecoder;
	}

	private void send100Continue(ChannelHandlerContext ctx) {
		// Sent as its own response ahead of the real one; no close listener is attached, so the
		// channel stays open.
		FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.CONTINUE);
		ctx.writeAndFlush(response);
	}

	public StompSession getStompSession() {
		return stompSession;
	}

}
