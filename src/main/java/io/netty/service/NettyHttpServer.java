/*
 * Provides an abstract HTTP/HTTPS server on Netty: a subclass implements request(...) and receives
 * each complete request together with a map of parameters merged from the query string, the form
 * body (including file uploads) or a JSON body. start() binds the server on a background thread
 * and waits until binding has either succeeded or failed. Every accepted connection gets a fixed
 * pipeline ending in ClientServerHandler, which forwards lifecycle and idle events to overridable
 * on... hooks. channelMap and requestStateMap are keyed by the channel's long id and are shared
 * between the handler and public lookup methods. The static response helpers write a full
 * text/JSON response or stream a file, and are meant to be called from request(...).
 */
package io.netty.service;

import com.java.comn.thread.WaitResult;
import com.java.comn.util.CharsetUtil;
import com.java.comn.util.ClassUtil;
import com.java.comn.util.DigitStyle;
import com.java.comn.util.FileUtil;
import com.java.comn.util.JacksonUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;
import com.java.comn.util.ThreadUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.buffer.Unpooled;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.DefaultFileRegion;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpChunkedInput;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.cookie.Cookie;
import io.netty.handler.codec.http.cookie.ServerCookieDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.handler.codec.http.multipart.InterfaceHttpData.HttpDataType;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.stream.ChunkedFile;
import io.netty.handler.stream.ChunkedWriteHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.activation.MimetypesFileTypeMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;

/**
 * Subclasses must implement request(...); every other hook has a default, and only onAllIdleEvent
 * and onExceptionCaught actually do something by default.
 */
public abstract class NettyHttpServer {

	//管道初始化处理器
	private final class ClientInitializer extends ChannelInitializer<SocketChannel> {
		/**
		 * Handler order matters: TLS must come first so the HTTP decoder sees plaintext, the
		 * aggregator must follow the decoder so ClientServerHandler receives FullHttpRequest, and
		 * ChunkedWriteHandler must come before it so the chunked file bodies from responseFile are
		 * expanded on the way out.
		 */
		protected void initChannel(SocketChannel ch) throws Exception {
			ChannelPipeline pipeline = ch.pipeline();

			// The SSL context is read for each new connection, so setSSLContext only affects
			// connections accepted after the call.
			SSLContext sslContext = getSSLContext();
			if (sslContext != null) {
				SSLEngine sslEngine = sslContext.createSSLEngine();
				sslEngine.setUseClientMode(false);
				sslEngine.setNeedClientAuth(false);
				// The decode override swallows a handshake or record SSLException and closes the
				// connection instead of letting it reach exceptionCaught.
				ch.pipeline().addLast(new SslHandler(sslEngine) {
					@Override
					protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws SSLException {
						try {
							super.decode(ctx, in, out);
						} catch (SSLException e) {
							// 关闭请求
							ctx.close();
						}
					}
				});
			}
			// 心跳机制机制
			pipeline.addLast(new IdleStateHandler(getReaderIdleTime(), getWriterIdleTime(), getAllIdleTime(),
					TimeUnit.MILLISECONDS));
			// The preceding IdleStateHandler gets its times in milliseconds; a time of 0, as the
			// reader and writer defaults are, turns that kind of idle event off.
			pipeline.addLast(new HttpRequestDecoder());
			pipeline.addLast(new HttpResponseEncoder());
			// message聚合器
			pipeline.addLast(new HttpObjectAggregator(getMaxContentLength()));
			// 处理大数据流
			pipeline.addLast(new ChunkedWriteHandler());
			// Handlers added by onInitChannel are placed after this handler.
			pipeline.addLast(new ClientServerHandler());
			onInitChannel(ch, pipeline);
		}
	}

	/**
	 * SimpleChannelInboundHandler releases the FullHttpRequest once channelRead0 returns, so
	 * request(...) must use the body, and any FileUpload in the parameter map, before it returns.
	 */
	private final class ClientServerHandler extends SimpleChannelInboundHandler<FullHttpRequest> {

		/**
		 * Gives one request its full cycle: mark it in progress, parse its parameters, dispatch it
		 * to request(...), and finally clear the mark and free the form decoder.
		 */
		public void channelRead0(final ChannelHandlerContext ctx, final FullHttpRequest request) throws Exception {
			String channelId=getChannelId(ctx.channel());
			Map<String, Object> requestParams = new HashMap<String, Object>();

			HttpPostRequestDecoder httpPostRequestDecoder=null;
			try {
				// The timestamp marks the channel as busy; onAllIdleEvent checks it through
				// isRequestIng and will not close a channel while its request is still being
				// handled.
				requestStateMap.put(channelId, System.currentTimeMillis());
				// A client that sent Expect: 100-continue receives the interim 100 reply first;
				// the aggregator has already collected the body by the time this runs.
				if (HttpUtil.is100ContinueExpected(request)) {
					ctx.writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.CONTINUE));
				}
				// A URI that cannot be parsed throws URISyntaxException, which is reported through
				// onExceptionCaught before the connection is closed.
				final URI uri = new URI(request.uri());
				httpPostRequestDecoder=obtainRequestParams(ctx, uri, request, requestParams);

				// A false return from request(...) tells this handler to flush any pending
				// response and close the connection; true keeps the connection open for
				// keep-alive.
				if (!request(ctx, request, uri, request.method(), requestParams)) {
					ctx.flush();
					ctx.close();
				}
			} catch (Throwable e) {
				// Any failure, whether from parsing or from the subclass, is reported and then the
				// connection is closed, without an error response being sent.
				onExceptionCaught(ctx.channel(), e);
				ctx.close();
			}finally{
				// 移除请求标识
				requestStateMap.remove(channelId);
				// 释放上传或请求对象
				if (httpPostRequestDecoder != null) {
					// The decoder holds the parsed attributes and in-memory uploads, so destroying
					// it here releases them; the FileUpload objects put in requestParams must not
					// be used after this point.
					try {
						httpPostRequestDecoder.destroy();
					} catch (Exception ex) {
						onExceptionCaught(ctx.channel(), ex);
					}
				}
			}
		}

		/**
		 * Maps each IdleStateHandler event to its hook; other user events continue down the
		 * pipeline, and exceptions thrown by a hook are reported instead of propagated.
		 */
		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			try {
				if (evt instanceof IdleStateEvent) {
					IdleStateEvent event = (IdleStateEvent) evt;
					if (event.state() == IdleState.READER_IDLE) {
						onReaderIdleEvent(ctx.channel());
					} else if (event.state() == IdleState.WRITER_IDLE) {
						onWriterIdleEvent(ctx.channel());
					} else if (event.state() == IdleState.ALL_IDLE) {
						onAllIdleEvent(ctx.channel());
					} else {
						super.userEventTriggered(ctx, evt);
					}
				} else {
					super.userEventTriggered(ctx, evt);
				}
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(), e);
			}
		}

		/**
		 * Fills requestParams in three stages: query string, then form fields, then JSON body. A
		 * later stage overwrites a key set by an earlier one. It returns the form decoder, or null
		 * for JSON, so the caller can destroy it. On any error it reports the error and keeps
		 * whatever was already parsed.
		 */
		private HttpPostRequestDecoder obtainRequestParams(final ChannelHandlerContext ctx, final URI uri, final FullHttpRequest request, final Map<String, Object> requestParams) {
			// 判断请求类型
			HttpPostRequestDecoder postDecoder = null;
			try {
				String query = uri.getQuery();
				if (query != null) {
					// Only the first value of a repeated query key is kept: for ?a=1&a=2,
					// requestParams gets a=1.
					QueryStringDecoder urlDecoder = new QueryStringDecoder(uri);
					// 解析请求数据
					final Map<String, List<String>> parame = urlDecoder.parameters();
					Iterator<Entry<String, List<String>>> iterator = parame.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry<String, List<String>> next = iterator.next();
						requestParams.put(next.getKey(), next.getValue().get(0));
					}
				}
				// 解析表单数据，JSON请求体不按表单解析（其中的 % 和 & 会使表单解析失败或拆出多余参数）
				String contentType = request.headers().get(HttpHeaderNames.CONTENT_TYPE);
				// The match is a case-insensitive substring test, so "Application/JSON;
				// charset=UTF-8" counts as JSON.
				boolean isJson = !SmallTool.isEmpty(contentType) && contentType.toLowerCase().contains(HttpHeaderValues.APPLICATION_JSON);
				// DefaultHttpDataFactory(false) keeps attributes and uploads in memory rather than
				// on disk; duplicate() gives the decoder its own reader index over the same body
				// bytes.
				postDecoder = isJson ? null : new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request.duplicate());
				// JSON bodies get an empty list so the loop below does nothing for them.
				final List<InterfaceHttpData> postData = isJson ? new ArrayList<InterfaceHttpData>() : postDecoder.getBodyHttpDatas();
				for (InterfaceHttpData data : postData) {
					if (data.getHttpDataType() == HttpDataType.Attribute) {
						// 表单属性
						final Attribute attribute = (Attribute) data;
						// A form field overwrites a query parameter of the same name.
						requestParams.put(attribute.getName(), attribute.getValue());
					} else if (data.getHttpDataType() == HttpDataType.FileUpload) {
						// 表单 file 属性
						final FileUpload fileUpload = (FileUpload) data;
						if (fileUpload != null) {
							// An upload with an empty filename, such as a file input left blank,
							// is left out of the map.
							if (!SmallTool.isEmpty(fileUpload.getFilename())) {
								requestParams.put(fileUpload.getName(), fileUpload);
							}
						}
					}
				}

				// 解析JSON数据
				if (isJson && ClassUtil.isInheritType(HttpContent.class, request.getClass())) {
					// The body is read as UTF-8 with toString, which does not move the buffer's
					// reader index.
					String jsonContent = ((HttpContent) request).content().toString(CharsetUtil.UTF_8);
					// Only the body's first and last characters decide the format, so surrounding
					// whitespace makes neither branch match and no JSON is merged.
					if (jsonContent.startsWith("{") && jsonContent.endsWith("}")) {
						// JSON 字典
						Map<String, Object> jsonMap = JacksonUtil.fromJsonMap(jsonContent);
						if (jsonMap != null) {
							// A JSON object's top-level keys are merged directly into the map;
							// {"id":5} overrides a query parameter id.
							requestParams.putAll(jsonMap);
						}
					} else if (jsonContent.startsWith("[") && jsonContent.endsWith("]")) {
						// JSON 数组
						List<Map<String, Object>> jsonListMap = JacksonUtil.fromJsonMapList(jsonContent);
						if (jsonListMap != null) {
							// A JSON array of objects is stored as one entry under the key "list".
							requestParams.put("list", jsonListMap);
						}
					}
				}
			} catch (Throwable e) {
				// A malformed body is only reported; request(...) is still called with the
				// parameters parsed up to the failure.
				onExceptionCaught(ctx.channel(), e);
			}
			return postDecoder;
		}

		/**
		 * Flushes writes that were queued with write() while the current batch of reads was
		 * handled.
		 */
		@Override
		public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
			try {
				ctx.flush();
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(), e);
			}
		}

		public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
			try {
				onHandlerAdded(ctx.channel());
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(), e);
			}
		}

		public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
			try {
				onHandlerRemoved(ctx.channel());
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(), e);
			}
		}

		/**
		 * The channel is registered before onChannelActive runs, so the hook can already find it
		 * through getChannel.
		 */
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			channelMap.put(getChannelId(ctx.channel()), ctx.channel());
			try {
				onChannelActive(ctx.channel());
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(), e);
			}
		}

		/**
		 * The id is taken before the hook runs, and both maps are cleared in finally, so a
		 * throwing hook cannot leave stale entries behind.
		 */
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			String channelId = getChannelId(ctx.channel());
			try {
				onChannelInactive(ctx.channel());
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(), e);
			} finally {
				channelMap.remove(channelId);
				requestStateMap.remove(channelId);
			}
		}

		@Override
		public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
			final Channel channel = ctx.channel();
			// The flush happens only when the outbound buffer crosses the high-water mark and
			// writability turns false; the event for regained writability is ignored.
			if (NettyHelp.isActive(channel)) {
				if (!channel.isWritable()) {
					// The flush is handed to a ThreadUtil thread rather than run on the event
					// loop; the channel is checked again there because it may have closed in the
					// meantime.
					ThreadUtil.doThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (NettyHelp.isActive(channel)) {
									channel.flush();
								}
							} catch (Exception e) {
								onExceptionCaught(ctx.channel(), e);
							}
						}
					});
				}
			}
		}

		/**
		 * An IOException, such as a client reset, closes the connection; every cause, IOException
		 * or not, is then passed to onExceptionCaught.
		 */
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			try {
				if (cause instanceof IOException) {
					if (ctx.channel().isActive()) {
						ctx.close();
					}
				}
			} catch (Exception e) {
				onExceptionCaught(ctx.channel(), e);
			}
			// A failure inside onExceptionCaught is itself passed to onExceptionCaught once more.
			try {
				onExceptionCaught(ctx.channel(), cause);
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(), e);
			}
		}
	}
	
	

	/**
	 * One initializer instance serves every accepted connection; it holds no per-connection state
	 * and reads the server's current settings each time it runs.
	 */
	private ClientInitializer _clientInitializer = new ClientInitializer();

	// 在线通道
	private Map<String, Channel> channelMap = new ConcurrentHashMap<String, Channel>();
	// 通道请求状态
	private Map<String, Long> requestStateMap = new ConcurrentHashMap<String, Long>();
	/**
	 * Guards start and stop; it is reentrant, so start can call stop while already holding it.
	 */
	private final ReentrantLock _connectLock = new ReentrantLock();
	private SSLContext sslContext;

	private volatile ChannelFuture _channelFuture;
	/**
	 * True from the moment start commits to a launch until the bind finishes or fails; stop also
	 * clears it.
	 */
	private volatile boolean _isLaunchIng;
	private int _port;
	/**
	 * Listen backlog handed to SO_BACKLOG on the next start.
	 */
	private int _backlog = 1024;
	/**
	 * The port and backlog the running server was actually bound with, compared in start to skip a
	 * rebind when nothing changed.
	 */
	private int _currentPort;
	private int _currentBacklog;
	/**
	 * 0 or negative selects the 500 MiB default in getMaxContentLength.
	 */
	private int _maxContentLength;
	private long _readerIdleTime;
	private long _writerIdleTime;
	/**
	 * Default all-idle timeout of 60,000 ms, one minute; with the default onAllIdleEvent, a
	 * connection that neither reads nor writes for that long is closed unless a request is in
	 * progress.
	 */
	private long _allIdleTime = 1000 * 60;

	/**
	 * Runs on the server thread right after a successful bind, before start returns.
	 */
	public void onMonitorStarted(int port) {
	}

	public void onMonitorClosed() {
	}

	public void onHandlerAdded(final Channel channel) {
	}

	/**
	 * 当handler被从ChannelPipeLine移除时调用
	 */
	public void onHandlerRemoved(final Channel channel) {
	}

	// 当channel()绑定到客户端时被调用
	public void onChannelActive(final Channel channel) {
	}

	// 当channel离开活动状态并且不在连接远程节点时被调用
	public void onChannelInactive(final Channel channel) {
	}

	/**
	 * Called with a null channel for failures that belong to no connection, such as a failed bind.
	 */
	public void onExceptionCaught(final Channel channel, final Throwable cause) {
		cause.printStackTrace();
	}

	// 当服务器启动前时被调用,可用来配置服务端连接参数
	public void onServerStartInit(final ServerBootstrap bootstrap) {
	}

	/**
	 * Runs after the built-in handlers are added, so handlers added here sit after
	 * ClientServerHandler.
	 */
	public void onInitChannel(final SocketChannel ch, final ChannelPipeline pipeline) {
	}

	// 事件
	public void onReaderIdleEvent(final Channel channel) {
	}

	public void onWriterIdleEvent(final Channel channel) {
	}

	/**
	 * Connections are closed on all-idle only when no request is being handled; overriding this
	 * replaces that rule.
	 */
	public void onAllIdleEvent(final Channel channel) {
		if (!isRequestIng(channel)) {
			channel.close();
		}
	}

	/**
	 * Receives the parsed parameters and must write its own response, for example through
	 * responseText or responseFile; return false to have the connection flushed and closed.
	 */
	public abstract boolean request(final ChannelHandlerContext ctx, final FullHttpRequest request, final URI uri, final HttpMethod method, Map<String, Object> requestParams);

	public NettyHttpServer() {
	}

	/**
	 * The port is only stored here; nothing is bound until start or asynStart.
	 */
	public NettyHttpServer(int port) {
		setPort(port);
	}

	public NettyHttpServer(int port, SSLContext sslContext) {
		this(port);
		setSSLContext(sslContext);
	}

	public NettyHttpServer(SSLContext sslContext) {
		setSSLContext(sslContext);
	}

	// 开启服务器
	public void asynStart() {
		// Runs start on a ThreadUtil thread, so the caller neither blocks nor receives the
		// LAUNCH_RESULT.
		ThreadUtil.doThread(new Runnable() {
			@Override
			public void run() {
				start();
			}
		});
	}

	/**
	 * Returns PARAM_ERROR for a port outside 1..65535, LAUNCHED when a server is already bound
	 * with the same port and backlog, and otherwise restarts the server. It blocks until the
	 * background thread signals that the bind either succeeded or failed, and then reports
	 * LAUNCHED or LAUNCH_FAILURE.
	 */
	public LAUNCH_RESULT start() {
		// 端口错误
		if ((_port <= 0) || (_port > 65535)) {
			return LAUNCH_RESULT.PARAM_ERROR;
		}
		// 不重复开启监听
		if (isLaunched() && (_currentPort == _port) && (_currentBacklog == this._backlog)) {
			return LAUNCH_RESULT.LAUNCHED;
		}
		_connectLock.lock();
		try {
			// The check is repeated under the lock because another thread may have finished a
			// launch between the unlocked check and acquiring the lock.
			if (isLaunched() && (_currentPort == _port) && (_currentBacklog == this._backlog)) {
				return LAUNCH_RESULT.LAUNCHED;
			}
			// Any running server is closed first, so changing the port and calling start moves the
			// listener to the new port.
			stop();
			_isLaunchIng = true;
			final WaitResult waitResult = new WaitResult();
			// The thread stays alive for as long as the server runs, because it blocks on
			// closeFuture below.
			ThreadUtil.doThread(new Runnable() {
				@Override
				public void run() {
					// 新建 Netty 服务
					final NioEventLoopGroup bossGroup = new NioEventLoopGroup();
					final NioEventLoopGroup workerGroup = new NioEventLoopGroup();
					ChannelFuture channelFuture = null;
					try {
						// The port and backlog are copied once so that setters called during
						// startup cannot change what is bound or what is recorded as current.
						final int port = _port;
						final int backlog = _backlog;
						final ServerBootstrap bootstrap = new ServerBootstrap();
						bootstrap.group(bossGroup, workerGroup);
						bootstrap.channel(NioServerSocketChannel.class);
						bootstrap.childHandler(_clientInitializer);
						// Bootstrap options apply to the listening socket; childOption settings
						// apply to each accepted connection.
						bootstrap.option(ChannelOption.SO_BACKLOG, backlog);
						bootstrap.option(ChannelOption.SO_REUSEADDR, true);
						bootstrap.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
						// The receive buffer size adapts between 64 and 65,536 bytes, starting at
						// 1,024.
						bootstrap.option(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64, 1024, 65536));

						// childOption
						bootstrap.childOption(ChannelOption.SO_REUSEADDR, true);
						bootstrap.childOption(ChannelOption.TCP_NODELAY, true);
						// TCP keep-alive is off for connections; dead idle connections are
						// reclaimed by the all-idle handler instead.
						bootstrap.childOption(ChannelOption.SO_KEEPALIVE, false);
						bootstrap.childOption(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
						bootstrap.childOption(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64, 1024, 65536));

						// Runs last, so options set here replace the defaults above.
						onServerStartInit(bootstrap);

						// bind(...).sync() throws if the port cannot be bound; the catch block
						// reports that and finally releases the waiting caller.
						channelFuture = bootstrap.bind(port).sync();
						// 关闭上一个连接
						try {
							// Closes a listener from an earlier launch that was not cleared by
							// stop; errors here are ignored.
							if (_channelFuture != null) {
								Channel channel = _channelFuture.channel();
								if (channel != null) {
									channel.close();
								}
							}
						} catch (Throwable e) {
						}
						// Publishing the future is what makes isLaunched true for the caller once
						// it wakes up.
						_channelFuture = channelFuture;
						_isLaunchIng = false;
						onMonitorStarted(port);
						_currentPort = port;
						_currentBacklog = backlog;
						// Signals the caller of start after a successful bind; the call in finally
						// signals it on failure.
						waitResult.informResult();

						// Blocks this thread until stop or another close shuts the listening
						// channel.
						channelFuture.channel().closeFuture().sync();
						onMonitorClosed();
					} catch (Throwable e) {
						onExceptionCaught(null, e);
					} finally {
						_isLaunchIng = false;
						// The field is cleared only if it still holds this launch's future, so a
						// newer launch that already replaced it is left intact.
						if (_channelFuture == channelFuture) {
							_channelFuture = null;
						}
						// Both event loop groups belong to this launch only and are shut down when
						// it ends.
						workerGroup.shutdownGracefully();
						bossGroup.shutdownGracefully();
						waitResult.informResult();
					}
				}
			});
			// Waits for informResult from the server thread.
			waitResult.start();
			return isLaunched() ? LAUNCH_RESULT.LAUNCHED : LAUNCH_RESULT.LAUNCH_FAILURE;
		} finally {
			_connectLock.unlock();
		}
	}

	/**
	 * 是否开启了 SSL
	 */
	public boolean isEnabledSSLContext() {
		if (getSSLContext() != null) {
			return true;
		}
		return false;
	}

	public SSLContext getSSLContext() {
		return sslContext;
	}

	public void setSSLContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}

	/**
	 * 构建 SSL 协议通信数据
	 * 
	 * @param keyStorePath 文件
	 * @param keyStoreType 类型,比如：JKS
	 * @param keyStorePassword 密码
	 * @param protocol 协议,比如：TLS
	 */
	public SSLContext buildSSLContext(String keyStorePath, String keyStoreType, String keyStorePassword, String protocol) {
		// Returns null when any argument is empty or when loading fails; the error is printed
		// rather than thrown.
		if (SmallTool.isEmpty(keyStorePath) || SmallTool.isEmpty(keyStoreType) || SmallTool.isEmpty(keyStorePassword) || SmallTool.isEmpty(protocol)) {
			return null;
		}
		try {
			try (InputStream in = new FileInputStream(keyStorePath)) {
				// The context only gets key managers for the server certificate; null trust
				// managers and null random use the JSSE defaults.
				SSLContext sslContext = SSLContext.getInstance(protocol);
				KeyStore ks = KeyStore.getInstance(keyStoreType);
				ks.load(in, keyStorePassword.toCharArray());

				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, keyStorePassword.toCharArray());
				sslContext.init(kmf.getKeyManagers(), null, null);
				return sslContext;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 服务是否启动
	 */
	public boolean isLaunched() {
		// True only when a bind succeeded and the future was not cancelled; a failed or stopped
		// launch leaves no future here.
		ChannelFuture channelFuture = this._channelFuture;
		if (channelFuture != null && channelFuture.isSuccess() && !channelFuture.isCancelled()) {
			return true;
		}
		return false;
	}

	/**
	 * 通过关闭通道关闭服务
	 */
	public void stop() {
		// Closing the listening channel wakes the server thread's closeFuture wait, which then
		// runs onMonitorClosed and shuts down its event loops.
		_connectLock.lock();
		try {
			ChannelFuture channelFuture = this._channelFuture;
			if (channelFuture != null) {
				channelFuture.channel().close();
			}
		} catch (Throwable e) {
		} finally {
			_isLaunchIng = false;
			// The field is cleared at once, so isLaunched is false right after stop returns, even
			// before the server thread finishes.
			_channelFuture = null;
			_connectLock.unlock();
		}
	}

	/**
	 * 重启服务
	 */
	public void asynRestart() {
		ThreadUtil.doThread(new Runnable() {
			@Override
			public void run() {
				restart();
			}
		});
	}

	/**
	 * The port and backlog are re-read by start, so settings changed before restart take effect.
	 */
	public LAUNCH_RESULT restart() {
		stop();
		return start();
	}

	/**
	 * 当前服务是否有正在启动或关闭
	 */
	public boolean isLaunchIng() {
		return this._isLaunchIng;
	}

	/**
	 * 通道是否正在处理请求
	 */
	public boolean isRequestIng(Channel channel) {
		// A channel counts as busy only between the start and the end of channelRead0.
		if (getRequestTime(channel) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 获取通道请求开始时间
	 */
	public Long getRequestTime(Channel channel) {
		if (channel == null) {
			return null;
		}
		String channelId = getChannelId(channel);
		if (channelId == null) {
			return null;
		}
		return requestStateMap.get(channelId);
	}

	/**
	 * 获取通道 ID
	 */
	public String getChannelId(Channel channel) {
		// A null channel maps to the empty string.
		if (channel == null) {
			return "";
		}
		// asLongText is the globally unique long form of the channel id, the same key used for
		// both maps.
		return channel.id().asLongText();
	}

	/**
	 * 获取通道
	 */
	public Channel getChannel(String channelId) {
		if (channelId == null) {
			return null;
		}
		return channelMap.get(channelId);
	}

	/**
	 * 当前通道数量
	 */
	public int getCurrentChannelCount() {
		return channelMap.size();
	}

	/**
	 * 所有通道ID
	 */
	public List<String> getCurrentAllChannelId() {
		// Copies the keys, so later connects or disconnects do not change the returned list.
		return new ArrayList<String>(channelMap.keySet());
	}

	/**
	 * FileUpload 存储到文件
	 * 
	 * @param filePath 路径(不要以 / 结尾)
	 */
	public static File fileUploadToFile(FileUpload fileUpload, String filePath) {
		// A filePath ending in "/" names a directory rather than a file.
		if (fileUpload == null || SmallTool.isEmpty(filePath)) {
			return null;
		}
		return fileUploadToFile(fileUpload, new File(filePath));
	}

	/**
	 * FileUpload 存储到文件
	 * 
	 * @param file 文件
	 */
	public static File fileUploadToFile(FileUpload fileUpload, File file) {
		if (fileUpload == null || file == null) {
			return null;
		}
		try {
			ByteBuf byteBuf = fileUpload.getByteBuf();
			// "rw" creates the file if it is missing; setLength(0) then truncates any old content,
			// so a shorter upload cannot leave trailing old bytes.
			try (RandomAccessFile accessFile = new RandomAccessFile(file, "rw")) {
				accessFile.setLength(0);
				// getBytes copies the readable bytes without moving the buffer's reader index.
				accessFile.write(ByteBufUtil.getBytes(byteBuf));
			}
			// Returns null when the upload's buffer cannot be read or the file cannot be written.
			return FileUtil.getFile(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 返回Json文本
	 */
	public static boolean responseJsonText(ChannelHandlerContext ctx, FullHttpRequest request, Object data) {
		// A value that Jackson cannot serialize produces no response and a false return.
		String json = JacksonUtil.toJson(data);
		if (json == null) {
			return false;
		}
		Map<String, Object> responseHeaders = new HashMap<>();
		// This entry overrides the text/html default set in responseText, because caller headers
		// are applied last.
		responseHeaders.put(HttpHeaderNames.CONTENT_TYPE.toString(), "application/json; charset=UTF-8");
		return responseText(ctx, request, responseHeaders, json.getBytes(CharsetUtil.UTF_8));
	}

	/**
	 * 返回2进制字节内容
	 */
	public static boolean responseText(ChannelHandlerContext ctx, FullHttpRequest request, byte[] data) {
		return responseText(ctx, request, null, data);
	}

	/**
	 * 返回2进制字节内容
	 */
	public static boolean responseText(ChannelHandlerContext ctx, FullHttpRequest request, Map<String, Object> responseHeaders, byte[] data) {
		// Sends a 200 response with the whole body in one buffer and returns false only on null
		// input or a write error. The Connection header follows the request's keep-alive setting,
		// but the socket itself is closed by channelRead0 only when request(...) returns false.
		if (ctx == null || request == null || data == null) {
			return false;
		}
		FullHttpResponse response = null;
		try {
			// copiedBuffer copies the array, so the caller may reuse data after the call.
			response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.copiedBuffer(data));
			response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/html; charset=UTF-8");
			response.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_CREDENTIALS, "true");
			// The request's Origin is echoed back, falling back to "*" when it is absent;
			// credentials are allowed either way.
			response.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, SmallTool.toString(request.headers().get("Origin"), "*"));
			response.headers().set(HttpHeaderNames.CONTENT_LENGTH, data.length);
			if (HttpUtil.isKeepAlive(request)) {
				response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
			} else {
				response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.CLOSE);
			}
			// Caller headers are set after the defaults, so they replace headers of the same name.
			if (responseHeaders != null && responseHeaders.size() > 0) {
				HttpHeaders httpHeaders = response.headers();
				for (Entry<String, Object> entry : responseHeaders.entrySet()) {
					httpHeaders.set(entry.getKey(), ObjUtil.toString(entry.getValue()));
				}
			}
			// writeAndFlush is asynchronous; true means only that the write was queued, not that
			// it was delivered.
			ctx.writeAndFlush(response);
			return true;
		} catch (Throwable e) {
			// On failure before the write, the unsent response is released so its buffer does not
			// leak.
			NettyByteBufUtil.release(response);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 返回文件
	 */
	public static boolean responseFile(ChannelHandlerContext ctx, FullHttpRequest request, File file) {
		return responseFile(ctx, request, file, null);
	}

	/**
	 * 返回文件
	 */
	public static boolean responseFile(ChannelHandlerContext ctx, FullHttpRequest request, File file, String filename) {
		return responseFile(ctx, request, null, file, filename);
	}

	/**
	 * 返回文件
	 */
	public static boolean responseFile(ChannelHandlerContext ctx, FullHttpRequest request, Map<String, Object> responseHeaders, File file, String filename) {
		try {
			// An empty filename falls back to the file's own name for Content-Disposition.
			if(SmallTool.isEmpty(filename)) {
				filename = file.getName();
			}
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
			HttpUtil.setContentLength(response, file.length());
			// 根据file获取对应的mimeType文本类型
			MimetypesFileTypeMap mimeTypesMap = new MimetypesFileTypeMap();
			response.headers().set(HttpHeaderNames.CONTENT_TYPE, mimeTypesMap.getContentType(file.getPath()));
			response.headers().set(HttpHeaderNames.CONTENT_LENGTH, String.valueOf(file.length()));
			// The name is URL-encoded as UTF-8 in the filename* form; URLEncoder turns a space
			// into '+', so "a b.txt" is sent as "a+b.txt".
			response.headers().set(HttpHeaderNames.CONTENT_DISPOSITION, "filename*=utf-8''" + URLEncoder.encode(filename, "utf-8"));
			// Expires is set to the current time, while Cache-Control below allows caching for 60
			// seconds.
			response.headers().set(HttpHeaderNames.EXPIRES, DigitStyle.formatDate("EEE, dd MMM yyyy HH:mm:ss zzz", new Date()));
			response.headers().set(HttpHeaderNames.CACHE_CONTROL, "private, max-age=60");
			response.headers().set(HttpHeaderNames.LAST_MODIFIED, DigitStyle.formatDate("EEE, dd MMM yyyy HH:mm:ss zzz", new Date(file.lastModified())));
			response.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_CREDENTIALS, "true");
			response.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, SmallTool.toString(request.headers().get("Origin"), "*"));
			// A custom header that marks the response as a file download.
			response.headers().set("isFile", "1");
			if (HttpUtil.isKeepAlive(request)) {
				response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
			} else {
				response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.CLOSE);
			}
			if (responseHeaders != null && responseHeaders.size() > 0) {
				HttpHeaders httpHeaders = response.headers();
				for (Entry<String, Object> entry : responseHeaders.entrySet()) {
					httpHeaders.set(entry.getKey(), ObjUtil.toString(entry.getValue()));
				}
			}
			// 写 Http 的消头
			ctx.writeAndFlush(response);
			// A FileRegion is sent straight from the file and skips the pipeline's handlers, so it
			// cannot be used when TLS must encrypt the bytes; in that case the file is read in
			// 8192-byte chunks through ChunkedWriteHandler.
			if (ctx.pipeline().get(SslHandler.class) == null) {
				// 写文件内容---零拷贝
				ctx.write(new DefaultFileRegion(raf.getChannel(), 0, file.length()), ctx.newProgressivePromise());
			} else {
				ctx.write(new HttpChunkedInput(new ChunkedFile(raf, 0, file.length(), 8192)), ctx.newProgressivePromise());
			}
			// 写结束标记
			ctx.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT);
			// true means the writes were queued; a transfer error after this point is not seen
			// here.
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取请求的 Session ID
	 */
	public String getCookieSessionId(HttpRequest request) {
		try {
			String sessionId = null;
			String cookieStr = request.headers().get(HttpHeaderNames.COOKIE);
			if (SmallTool.isEmpty(cookieStr)) {
				return null;
			}
			// LAX decoding accepts cookie values that the strict decoder would drop.
			Set<Cookie> cookies = ServerCookieDecoder.LAX.decode(cookieStr);
			Cookie cookie;
			for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
				cookie = it.next();
				// The name match is case-sensitive, and the first cookie named JSESSIONID wins.
				if (cookie.name().equals("JSESSIONID")) {
					sessionId = cookie.value();
					break;
				}
			}
			return sessionId;
		} catch (Throwable e) {
			onExceptionCaught(null, e);
		}
		return null;
	}

	/**
	 * Read on each new connection by the aggregator; requests whose body exceeds it are rejected
	 * by HttpObjectAggregator before ClientServerHandler sees them.
	 */
	public final int getMaxContentLength() {
		if (_maxContentLength <= 0) {
			// 500 MiB, 524,288,000 bytes, used when no positive limit has been set.
			return 1024 * 1024 * 500;
		}
		if (_maxContentLength > Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		return _maxContentLength;
	}

	public void setMaxContentLength(int maxContentLength) {
		_maxContentLength = maxContentLength;
	}

	public int getPort() {
		return this._port;
	}

	public void setPort(int port) {
		this._port = port;
	}

	public int getBacklog() {
		return this._backlog;
	}

	public void setBacklog(int backlog) {
		this._backlog = backlog;
	}

	/**
	 * Idle times are read for each new connection, so changes affect only connections accepted
	 * afterwards.
	 */
	public long getReaderIdleTime() {
		return this._readerIdleTime;
	}

	public void setReaderIdleTime(long readerIdleTime) {
		this._readerIdleTime = readerIdleTime;
	}

	public long getWriterIdleTime() {
		return this._writerIdleTime;
	}

	public void setWriterIdleTime(long writerIdleTime) {
		this._writerIdleTime = writerIdleTime;
	}

	public long getAllIdleTime() {
		return this._allIdleTime;
	}

	public void setAllIdleTime(long allIdleTime) {
		this._allIdleTime = allIdleTime;
	}

}
