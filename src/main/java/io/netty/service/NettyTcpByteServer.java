/*
 * An abstract TCP server built on Netty, where a subclass turns incoming bytes into messages of
 * type T and handles them. Each accepted connection gets its own pipeline: an idle detector, the
 * subclass decoder, a byte[] encoder and a handler. Decoded messages go to onReceived either right
 * away on the I/O thread or through one shared MessageDisposeQuence. start binds on a background
 * thread under _connectLock and waits for that thread's signal; stop closes the bound channel, and
 * the background thread then shuts down its event loop groups. Nearly every callback is wrapped so
 * that thrown errors go to onExceptionCaught.
 */
package io.netty.service;

import com.java.comn.assist.Timepiece;
import com.java.comn.thread.MessageDisposeQuence;
import com.java.comn.thread.WaitResult;
import com.java.comn.util.ThreadUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * T is the type the decoder puts into out; channelRead0 is reached only for decoded objects that
 * match T.
 */
public abstract class NettyTcpByteServer<T> {

	public void onMonitorStarted(int port) {
	}

	public void onMonitorClosed() {
	}

	public void onHandlerAdded(Channel channel) {
	}

	public void onHandlerRemoved(Channel channel) {
	}

	/**
	 * Channel 连接
	 */
	public abstract void onChannelActive(Channel channel);

	/**
	 * Channel 断开
	 */
	public abstract void onChannelInactive(Channel channel);

	public void onServerStartInit(ServerBootstrap b) {
	}

	public void onInitChannel(SocketChannel ch, ChannelPipeline pipeline) {
	}

	public void onReaderIdleEvent(Channel channel) {
	}

	public void onWriterIdleEvent(Channel channel) {
	}

	public void onAllIdleEvent(Channel channel) {
	}

	public void onMessageDisposeFinish() {
	}

	/**
	 * The channel is null when the error comes from the start thread or from the message queue.
	 */
	public void onExceptionCaught(Channel channel, Throwable cause) {
		cause.printStackTrace();
	}

	/**
	 * Idle times are read each time a connection is accepted, so setter changes apply only to
	 * later connections.
	 */
	private final class ClientChannelInitializer extends ChannelInitializer<SocketChannel> {
		@Override
		protected void initChannel(SocketChannel ch) throws Exception {
			ChannelPipeline pipeline = ch.pipeline();

			// IdleStateHandler空闲状态检测设置
			pipeline.addLast(new IdleStateHandler(getReaderIdleTime(), getWriterIdleTime(), getAllIdleTime(), TimeUnit.MILLISECONDS));

			// A new set of handlers is built per connection because ByteToMessageDecoder keeps
			// buffered bytes per channel and cannot be shared.
			NettyTcpByteServer<T>.ClientChannelDispose clientChannelDispose = new ClientChannelDispose();
			// 解码
			pipeline.addLast(clientChannelDispose.decoder);

			// 编码
			pipeline.addLast(clientChannelDispose.encoder);

			// 服务器处理
			pipeline.addLast(clientChannelDispose.handler);

			// This hook runs after the three handlers are added, so anything it adds with addLast
			// comes after the message handler.
			onInitChannel(ch, pipeline);
		}
	}

	/**
	 * Pairs a decoded message with its source channel so the queue worker can pass both to
	 * onReceived.
	 */
	private final class ClientChannelMessage {
		private Channel channel;
		private T t;

		public ClientChannelMessage(Channel channel, T t) {
			this.t = t;
			this.channel = channel;
		}
	}

	private NettyTcpByteServer<T>.ClientChannelInitializer _clientInitializer = new ClientChannelInitializer();

	private final ReentrantLock _connectLock = new ReentrantLock();

	/**
	 * Volatile because isLaunched reads it without the lock while the start thread writes it.
	 */
	private volatile ChannelFuture _channelFuture;

	private volatile boolean _isLaunchIng;

	private int _port;

	private int _backlog = 1024;

	public int getPort() {
		return _port;
	}

	public void setPort(int port) {
		_port = port;
	}

	public int getBacklog() {
		return _backlog;
	}

	public void setBacklog(int backlog) {
		_backlog = backlog;
	}

	/**
	 * The port and backlog of the live bind; start compares them with _port and _backlog to decide
	 * whether to rebind.
	 */
	private int _currentPort;

	private int _currentBacklog;

	private long _readerIdleTime = 1000 * 10;

	private long _writerIdleTime = 0;

	private long _allIdleTime = 0;

	private boolean isUseSyncDispose = false;

	/**
	 * Implementations read from in and add complete T messages to out; bytes left unread stay
	 * buffered for the next call.
	 */
	public abstract void decoder(ChannelHandlerContext ctx, ByteBuf in, List<Object> out);

	public abstract void onReceived(Channel channel, T msg);

	public void onSendBytes(byte[] data) {
	}

	private final class ClientChannelDispose {

		private ByteToMessageDecoder decoder = new ByteToMessageDecoder() {
			@Override
			protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
				try {
					// Decoder errors are reported here and not passed down the pipeline, so the
					// channel stays open.
					decoder(ctx, in, out);
				} catch (Throwable e) {
					onExceptionCaught(ctx.channel(), e);
				}
			}
		};

		// 发送的是字节流
		private MessageToByteEncoder<byte[]> encoder = new MessageToByteEncoder<byte[]>() {
			@Override
			protected void encode(ChannelHandlerContext ctx, byte[] data, ByteBuf out) throws Exception {
				// A null array writes nothing and does not call onSendBytes.
				if (data == null) {
					return;
				}
				try {
					out.writeBytes(data);
					// Called once the bytes are copied into the outbound buffer, before they are
					// flushed to the socket.
					onSendBytes(data);
				} catch (Throwable e) {
					onExceptionCaught(ctx.channel(), e);
				}
			}
		};

		// 处理消息
		private SimpleChannelInboundHandler<T> handler = new SimpleChannelInboundHandler<T>() {
			@Override
			protected void channelRead0(ChannelHandlerContext ctx, T msg) throws Exception {
				try {
					// In sync mode onReceived runs on the channel's event loop thread, so a slow
					// handler delays reads on every channel of that loop.
					if (getIsUseSyncDispose()) {
						onReceived(ctx.channel(), msg);
					} else {
						// 添加到线程处理队列
						if (!_messageDisposeQuence.addNewMessage(new ClientChannelMessage(ctx.channel(), msg))) {
							System.err.println("添加新消息到处理队列失败：" + msg);
						}
					}
				} catch (Throwable e) {
					onExceptionCaught(ctx.channel(), e);
				}
			}

			// IdleStateHandler监听事件
			@Override
			public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
				try {
					if (evt instanceof IdleStateEvent) {
						IdleStateEvent event = (IdleStateEvent) evt;
						// Each idle kind maps to its own hook; other events go on to the next
						// handler.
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

			@Override
			public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
				try {
					onHandlerAdded(ctx.channel());
				} catch (Throwable e) {
					onExceptionCaught(ctx.channel(), e);
				}
			}

			@Override
			public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
				try {
					onHandlerRemoved(ctx.channel());
				} catch (Throwable e) {
					onExceptionCaught(ctx.channel(), e);
				}
			}

			@Override
			public void channelActive(ChannelHandlerContext ctx) throws Exception {
				try {
					onChannelActive(ctx.channel());
				} catch (Throwable e) {
					onExceptionCaught(ctx.channel(), e);
				}
			}

			@Override
			public void channelInactive(ChannelHandlerContext ctx) throws Exception {
				try {
					onChannelInactive(ctx.channel());
				} catch (Throwable e) {
					onExceptionCaught(ctx.channel(), e);
				}
			}

			@Override
			public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
				final Channel channel = ctx.channel();
				// Runs only when a live channel turns unwritable; the flush is done from a pool
				// thread, and it checks again that the channel is still active.
				if (NettyHelp.isActive(channel)) {
					if (!channel.isWritable()) {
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

			@Override
			public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
				try {
					// I/O errors close a still-active channel first; then every cause, I/O or not,
					// goes to onExceptionCaught.
					if (cause instanceof IOException) {
						if (ctx.channel().isActive()) {
							ctx.close();
						}
					}
				} catch (Exception e) {
					onExceptionCaught(ctx.channel(), e);
				}
				try {
					onExceptionCaught(ctx.channel(), cause);
				} catch (Throwable e) {
					onExceptionCaught(ctx.channel(), e);
				}
			}
		};

	}

	/**
	 * One queue is shared by all connections; doDispose runs on the queue's threads, and its
	 * errors are reported with a null channel.
	 */
	private MessageDisposeQuence<ClientChannelMessage> _messageDisposeQuence = new MessageDisposeQuence<NettyTcpByteServer<T>.ClientChannelMessage>() {
		@Override
		public void doDispose(ClientChannelMessage message) {
			onReceived(message.channel, message.t);
		}

		@Override
		public void onDisposeFinish() {
			onMessageDisposeFinish();
		}

		@Override
		public void onExceptionCaught(Throwable cause) {
			NettyTcpByteServer.this.onExceptionCaught(null, cause);
		}
	};

	/**
	 * 构造方法
	 */
	public NettyTcpByteServer() {
	}

	/**
	 * 构造方法
	 */
	public NettyTcpByteServer(int port) {
		this._port = port;
	}

	/**
	 * Returns at once and drops the LAUNCH_RESULT.
	 */
	public void asynStart() {
		ThreadUtil.doThread(new Runnable() {
			@Override
			public void run() {
				start();
			}
		});
	}

	/**
	 * 启动服务器
	 */
	public LAUNCH_RESULT start() {
		// Port 0 is rejected, so the server cannot bind to a system-picked port.
		if (_port <= 0 || _port > 65535) {
			return LAUNCH_RESULT.PARAM_ERROR;
		}
		// Quick check without the lock; it is repeated under the lock because another thread may
		// have launched in between.
		if (isLaunched()) {
			// A server already running with other settings falls through and rebinds: launched on
			// 8080, then setPort(9090) and start(), and stop closes 8080 before 9090 is bound.
			if (_currentPort == _port && _currentBacklog == _backlog) {
				return LAUNCH_RESULT.LAUNCHED;
			}
		}
		_connectLock.lock();
		try {
			if (isLaunched()) {
				if (_currentPort == _port && _currentBacklog == _backlog) {
					return LAUNCH_RESULT.LAUNCHED;
				}
			}
			// ReentrantLock lets stop take the lock this thread already holds.
			stop();
			_isLaunchIng = true;
			final WaitResult waitResult = new WaitResult();
			// Binding happens on its own thread because that thread then blocks on closeFuture for
			// the server's whole life and owns both event loop groups.
			ThreadUtil.doThread(new Runnable() {
				@Override
				public void run() {
					EventLoopGroup bossGroup = new NioEventLoopGroup();
					EventLoopGroup workerGroup = new NioEventLoopGroup();
					ChannelFuture channelFuture = null;
					try {
						// Snapshots so that setter calls made during the bind do not change what
						// is stored in _currentPort and _currentBacklog.
						int port = _port;
						int backlog = _backlog;
						ServerBootstrap b = new ServerBootstrap();
						b.group(bossGroup, workerGroup);
						b.channel(NioServerSocketChannel.class);
						b.childHandler(_clientInitializer);
						b.option(ChannelOption.SO_BACKLOG, backlog);
						b.option(ChannelOption.SO_REUSEADDR, true);
						b.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
						// Read buffers start at 100 bytes and adapt between 64 and 65536.
						b.option(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64, 100, 65536));

						b.childOption(ChannelOption.SO_REUSEADDR, true);
						b.childOption(ChannelOption.TCP_NODELAY, true);
						b.childOption(ChannelOption.SO_KEEPALIVE, true);
						b.childOption(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
						b.childOption(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64, 100, 65536));

						onServerStartInit(b);
						// sync throws if binding fails, for example when the port is in use; the
						// catch reports it and finally wakes start, which then returns
						// LAUNCH_FAILURE.
						channelFuture = b.bind(port).sync();
						try {
							// Closes any server channel that another start stored in the meantime
							// before replacing it.
							if (_channelFuture != null) {
								Channel channel = _channelFuture.channel();
								if (channel != null) {
									channel.close();
								}
							}
						} catch (Throwable cause) {
						}
						_channelFuture = channelFuture;
						_isLaunchIng = false;
						onMonitorStarted(port);
						_currentPort = port;
						_currentBacklog = backlog;
						// Wakes the caller in start once the bind has succeeded, so its isLaunched
						// check sees the new future.
						waitResult.informResult();
						// Blocks until the server channel closes, normally through stop.
						channelFuture.channel().closeFuture().sync();
						onMonitorClosed();
					} catch (Throwable cause) {
						onExceptionCaught(null, cause);
					} finally {
						_isLaunchIng = false;
						// Clears the field only if it still holds this thread's future, so an old
						// thread that exits late does not wipe a newer server.
						if (_channelFuture == channelFuture) {
							_channelFuture = null;
						}
						// Shutting down the groups also closes the connections accepted on them.
						workerGroup.shutdownGracefully();
						bossGroup.shutdownGracefully();
						// Also wakes start when the bind failed before the first signal.
						waitResult.informResult();
					}
				}
			});
			waitResult.start();
			// The result comes from _channelFuture, not from the start thread, so a server that
			// closed right after binding reports LAUNCH_FAILURE.
			return isLaunched() ? LAUNCH_RESULT.LAUNCHED : LAUNCH_RESULT.LAUNCH_FAILURE;
		} finally {
			_connectLock.unlock();
		}
	}

	/**
	 * True only for a future that has completed with success and was not cancelled; stop sets it
	 * to null, so this returns false after stop.
	 */
	public boolean isLaunched() {
		ChannelFuture channelFuture = _channelFuture;
		if (channelFuture != null) {
			if (channelFuture.isSuccess() && !channelFuture.isCancelled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 停止服务
	 */
	public void stop() {
		// Uses the same lock as start, so a stop cannot fall between start's check and its bind.
		_connectLock.lock();
		try {
			ChannelFuture channelFuture = _channelFuture;
			if (channelFuture != null) {
				Channel channel = channelFuture.channel();
				if (channel != null) {
					// Closing ends closeFuture().sync() on the start thread, which then calls
					// onMonitorClosed and shuts down the groups.
					channel.close();
				}
			}
		} catch (Throwable e) {
		} finally {
			// State is cleared even when close throws; close errors are swallowed.
			_isLaunchIng = false;
			_channelFuture = null;
			_connectLock.unlock();
		}
	}

	public void asynRestart() {
		ThreadUtil.doThread(new Runnable() {
			@Override
			public void run() {
				restart();
			}
		});
	}

	/**
	 * 重启服务
	 */
	public LAUNCH_RESULT restart() {
		// Always rebinds, even when port and backlog are unchanged, unlike start alone.
		stop();
		return start();
	}

	/**
	 * These counters cover only the async queue; in sync mode messages never enter it.
	 */
	public int getCurrentMessageCount() {
		return _messageDisposeQuence.getCurrentMessageCount();
	}

	public long getTotalMessageCount() {
		return _messageDisposeQuence.getTotalMessageCount();
	}

	public int getDisposeThreadCount() {
		return _messageDisposeQuence.getDisposeThreadCount();
	}

	public void clearTotalMessageCount() {
		_messageDisposeQuence.clearTotalMessageCount();
	}

	public boolean isLaunchIng() {
		return _isLaunchIng;
	}

	public int getSingleThreadDisposeNumber() {
		return _messageDisposeQuence.getSingleThreadDisposeNumber();
	}

	public void setSingleThreadDisposeNumber(int singleThreadDisposeNumber) {
		_messageDisposeQuence.setSingleThreadDisposeNumber(singleThreadDisposeNumber);
	}

	public int getNewMessageMaxThreadNumber() {
		return _messageDisposeQuence.getNewMessageMaxThreadNumber();
	}

	public void setNewMessageMaxThreadNumber(int newMessageMaxThreadNumber) {
		_messageDisposeQuence.setNewMessageMaxThreadNumber(newMessageMaxThreadNumber);
	}

	public int getCelerityDisposeThreadTime() {
		return _messageDisposeQuence.getCelerityDisposeThreadTime();
	}

	public void setCelerityDisposeThreadTime(int celerityDisposeThreadTime) {
		_messageDisposeQuence.setCelerityDisposeThreadTime(celerityDisposeThreadTime);
	}

	/**
	 * 获取读操作空闲超时时间，单位：毫秒
	 * 
	 * @return
	 */
	public long getReaderIdleTime() {
		return _readerIdleTime;
	}

	/**
	 * 设置读操作空闲超时时间，单位：毫秒
	 * 
	 * @param readerIdleTime
	 */
	public void setReaderIdleTime(long readerIdleTime) {
		this._readerIdleTime = readerIdleTime;
	}

	/**
	 * 获取写操作空闲超时时间，单位：毫秒
	 * 
	 * @return
	 */
	public long getWriterIdleTime() {
		return _writerIdleTime;
	}

	/**
	 * 设置写操作空闲超时时间，单位：毫秒
	 * 
	 * @param writerIdleTime
	 */
	public void setWriterIdleTime(long writerIdleTime) {
		this._writerIdleTime = writerIdleTime;
	}

	/**
	 * 获取读或写操作空闲超时时间，单位：毫秒
	 * 
	 * @return
	 */
	public long getAllIdleTime() {
		return _allIdleTime;
	}

	/**
	 * 设置读或写操作空闲超时时间，单位：毫秒
	 * 
	 * @param allIdleTime
	 */
	public void setAllIdleTime(long allIdleTime) {
		this._allIdleTime = allIdleTime;
	}

	/**
	 * Read for every message, so switching modes takes effect on the next message.
	 */
	public boolean getIsUseSyncDispose() {
		return isUseSyncDispose;
	}

	/**
	 * 设置消息是同步处理，否则是异步
	 * 
	 * @param isUseSyncDispose
	 */
	public void setIsUseSyncDispose(boolean isUseSyncDispose) {
		this.isUseSyncDispose = isUseSyncDispose;
	}

	public Timepiece getMessageDisposeQuenceTimepiece() {
		return _messageDisposeQuence.getTimepiece();
	}
}
