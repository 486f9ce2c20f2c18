/*
 * Runs a TCP object server on Netty whose subclasses handle connection events and received
 * objects. start binds a ServerBootstrap through a runnable handed to ThreadUtil.doThread and
 * waits on a WaitResult until the bind succeeds or fails; that runnable then waits on the
 * listener's close future until stop or a later start closes it. Each accepted connection gets an
 * IdleStateHandler, then a decoder, encoder and inbound handler chosen by the JDK or KRYO
 * protocol. The inbound handler keys clientChannelMap, clientStateValueMap and
 * clientSessionDataMap by the channel's long id text, and passes received objects straight to the
 * dispose queue's doDispose or enqueues them on that queue. removeChannel clears all three maps
 * together, and channelInactive and the periodic sweep both call it.
 */
package io.netty.service;

import com.java.comn.assist.Timepiece;
import com.java.comn.thread.MessageDisposeQuence;
import com.java.comn.thread.TimeHeapExecutor;
import com.java.comn.thread.WaitResult;
import com.java.comn.util.ClassUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;
import com.java.comn.util.ThreadUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.service.model.NettyClientStateValue;
import io.netty.service.model.NettyServerStateValue;
import io.netty.service.serialize.ObjectKryoDecoder;
import io.netty.service.serialize.ObjectKryoEncoder;
import io.netty.service.serialize.SERIALIZE_PROTOCOL;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 抽象的Netty消息传输服务（基于Tcp协议实现）<br>
 * 客户端连接维持通过IdleStateHandler相关参数设置
 */
public abstract class NettyTcpObjServer {

	/**
	 * Builds the pipeline of each accepted child channel; the idle handler goes first so the idle
	 * events it fires reach the inbound handler's userEventTriggered further down.
	 */
	private final class ClientChannelInitializer extends ChannelInitializer<SocketChannel> {
		@Override
		protected void initChannel(SocketChannel ch) throws Exception {
			ChannelPipeline pipeline = ch.pipeline();
			// Idle times are read here for each new connection, in milliseconds, and 0 disables
			// that check, so setter changes affect only connections accepted afterwards.
			pipeline.addLast(new IdleStateHandler(getReaderIdleTime(), getWriterIdleTime(), getAllIdleTime(), TimeUnit.MILLISECONDS));
			initClientChannel(ch, pipeline);
			// Runs after initClientChannel, so handlers a subclass adds here sit behind the
			// decoder, encoder and inbound handler.
			onInitChannel(ch, pipeline);
		}
	}

	/**
	 * Pairs a received object with the channel it came from, so the queue worker knows which
	 * client sent it.
	 */
	private final class ClientChannelMessage {
		private Channel channel;
		private Object obj;

		public ClientChannelMessage(Channel channel, Object obj) {
			this.obj = obj;
			this.channel = channel;
		}
	}

	//当前所有通道
	private final Map<String, Channel> clientChannelMap = new ConcurrentHashMap<String, Channel>();
	//当前所有客户端状态值
	private Map<String, Long> clientStateValueMap = new ConcurrentHashMap<String, Long>();
	//当前所有客户端会话数据
	private Map<String, HashMap<String, Object>> clientSessionDataMap = new ConcurrentHashMap<String, HashMap<String, Object>>();
	/**
	 * One instance serves every child channel, which Netty allows because ChannelInitializer is
	 * sharable.
	 */
	private ClientChannelInitializer clientInitializer = new ClientChannelInitializer();
	//启动互斥锁
	private final ReentrantLock connectLock = new ReentrantLock();
	//当前绑定的异步对象
	private volatile ChannelFuture _channelFuture;
	//启动中标识
	private volatile boolean isLaunchIng;

	//监听端口
	private int _port;

	//当前绑定端口
	private int _currentPort;

	//连接缓冲数量
	private int _backlog = 1024;

	//当前缓冲数量
	private int _currentBacklog;

	//传输对象最大byte数(默认无限制)
	private int _maxObjSize = Integer.MAX_VALUE;

	//读空闲执行时间（0表示不执行）
	private long _readerIdleTime = 10000;

	//写空闲执行时间（0表示不执行）
	private long _writerIdleTime = 0;

	//读写空闲执行时间（0表示不执行）
	private long _allIdleTime = 0;

	//服务器状态值
	private Long _serverStateValue;

	//是否同步处理消息
	private boolean isUseSyncDispose;

	//传输协议
	private SERIALIZE_PROTOCOL _serializeProtocol = SERIALIZE_PROTOCOL.JDK;

	public NettyTcpObjServer() {
	}

	/**
	 * The port is not checked here; start returns PARAM_ERROR for anything outside 1 to 65535.
	 */
	public NettyTcpObjServer(int port) {
		this();
		_port = port;
	}

	/**
	 * 绑定成功后会调用
	 * @param port
	 */
	public void onMonitorStarted(int port) {

	}

	/**
	 * 绑定关闭后会调用
	 */
	public void onMonitorClosed() {

	}

	/**
	 * 通道加入后会调用
	 * @param channel
	 */
	public void onHandlerAdded(Channel channel) {

	}

	/**
	 * 通道移除后会调用
	 * @param channel
	 */
	public void onHandlerRemoved(Channel channel) {

	}

	/**
	 * 通道活跃后会调用
	 * @param channel
	 */
	public abstract void onChannelActive(Channel channel);

	/**
	 * 通道不活跃后会调用
	 * @param channel
	 */
	public abstract void onChannelInactive(Channel channel);

	/**
	 * 当客户端状态值发生改变时会调用
	 * @param channel
	 * @param value
	 */
	public void onClientStateValueChange(Channel channel, long value) {

	}

	/**
	 * 服务启动绑定前调用，可自定义启动参数
	 * @param bootstrap
	 */
	public void onServerStartInit(ServerBootstrap bootstrap) {

	}

	/**
	 * 初始化客户端管道，自定义一些处理器
	 * @param ch
	 * @param pipeline
	 */
	public void onInitChannel(SocketChannel ch, ChannelPipeline pipeline) {

	}

	/**
	 * 客户端读空闲回调事件
	 * @param channel
	 */
	public void onReaderIdleEvent(Channel channel) {
	}

	/**
	 * 客户端发送空闲回调事件
	 * @param channel
	 */
	public void onWriterIdleEvent(Channel channel) {

	}

	/**
	 * 客户端读写空闲回调事件
	 * @param channel
	 */
	public void onAllIdleEvent(Channel channel) {

	}

	/**
	 * 消息处理完毕后回调事件
	 */
	public void onMessageDisposeFinish() {

	}

	/**
	 * 异常处理事件
	 * @param channel
	 * @param cause
	 */
	public void onExceptionCaught(Channel channel, Throwable cause) {
		// Default handling only prints the trace; channel is null when the error comes from the
		// queue, the start thread or a state push.
		cause.printStackTrace();
	}

	/**
	 * 当接收到一个对象时会调用
	 * @param channel
	 * @param data
	 */
	public abstract void onReceived(Channel channel, Object data);

	/**
	 * 当发送一个对象时会调用
	 * @param data
	 */
	public void onSendObject(Object data) {

	}

	/**
	 * 客户端默认消息处理队列
	 */
	private MessageDisposeQuence<ClientChannelMessage> _messageDisposeQuence = new MessageDisposeQuence<ClientChannelMessage>() {

		// A Collection is unpacked so each element is handled as its own message; a failure in one
		// element is reported and the rest still run, while a failure on a single object
		// propagates to the queue.
		@Override
		public void doDispose(ClientChannelMessage message) {
			if(ClassUtil.isInheritType(Collection.class, message.obj)) {
				for(Object data : ((Collection<?>) message.obj)) {
					try {
						disposeReceived(message.channel, data);
					} catch (Exception e) {
						onExceptionCaught(e);
					} 
				}
			}else {
				disposeReceived(message.channel, message.obj);
			}
		}

		// Null channels or elements, such as null entries inside a received list, are dropped
		// without any callback.
		private void disposeReceived(Channel channel, Object data) {
			if(channel == null || data == null) {
				return;
			}
			// Client state reports are consumed here and never reach onReceived.
			if(data instanceof NettyClientStateValue) {
				//更新状态值
				NettyClientStateValue nettyClientStateValue = (NettyClientStateValue) data;
				String channelId = getChannelId(channel);
				Long oldValue = null;
				synchronized (clientStateValueMap) {
					// The previous value comes from this same put, so the change test compares
					// against exactly what was replaced.
					oldValue = clientStateValueMap.put(channelId, nettyClientStateValue.stateValue);
				}
				// Fires on the first report or on a different value: previous 3 and new 3 gives no
				// callback, new 5 calls back with 5.
				if(oldValue == null || oldValue.longValue() != nettyClientStateValue.stateValue) {
					onClientStateValueChange(channel, nettyClientStateValue.stateValue);
				}
			}else {//处理业务消息
				onReceived(channel, data);
			}
		}

		@Override
		public void onExceptionCaught(Throwable cause) {
			// The queue does not know the channel of a failed message, so the server hook gets
			// null.
			NettyTcpObjServer.this.onExceptionCaught(null, cause);
		}

		/**
		 * 当所有待处理的消息处理完毕时会调用
		 */
		public void onDisposeFinish() {
			NettyTcpObjServer.this.onMessageDisposeFinish();
		}

	};

	/**
	 * 添加新消息到处理队列(channel或obj为null时不添加)
	 * @param channel
	 * @param obj
	 * @return
	 */
	public boolean addToMessageDisposeQuence(Channel channel, Object obj) {
		// Returns false without queuing on null input; otherwise returns the queue's own
		// acceptance result.
		if(channel == null || obj == null) {
			return false;
		}
		return _messageDisposeQuence.addNewMessage(new ClientChannelMessage(channel, obj));
	}

	/**
	 * 清理无效连接，10分钟执行一次
	 */
	private TimeHeapExecutor clearInvalidExecutor = new TimeHeapExecutor(10 * 60 * 1000) {
		// Removes each registered id whose channel is no longer open and active, together with its
		// state value and session data; iterating a ConcurrentHashMap key set while removing from
		// it is permitted.
		@Override
		protected void doExecute() {
			Iterator<String> iter = clientChannelMap.keySet().iterator();
			while (iter.hasNext()) {
				String channelId = iter.next();
				if(!isOnline(channelId)) {
					removeChannel(channelId);
				}
			}
		}
	};

	/**
	 * 异步启动服务
	 */
	public void asynStart() {
		// The LAUNCH_RESULT is discarded; call start directly to learn whether binding worked.
		ThreadUtil.doThread(new Runnable() {
			public void run() {
				start();
			}
		});
	}

	/**
	 * 启动服务
	 * @return LAUNCHED(已启动), LAUNCH_FAILURE(启动失败), PARAM_ERROR(端口参数错误)
	 */
	public LAUNCH_RESULT start() {
		if(_port <= 0 || _port > 65535) {
			return LAUNCH_RESULT.PARAM_ERROR;
		}
		// Lock-free fast path when already listening with the same port and backlog; the check
		// repeats under the lock because another caller may have finished starting meanwhile.
		if(isLaunched() && _currentPort == _port && _currentBacklog == _backlog) {
			return LAUNCH_RESULT.LAUNCHED;
		}
		connectLock.lock();
		try {
			if(isLaunched() && _currentPort == _port && _currentBacklog == _backlog) {
				return LAUNCH_RESULT.LAUNCHED;
			}
			// Closes any current listener first; stop takes connectLock again, which works because
			// the lock is reentrant.
			stop();
			isLaunchIng = true;
			// start blocks on this at waitResult.start until the worker calls informResult after a
			// successful bind or in its finally block.
			final WaitResult waitResult = new WaitResult();
			ThreadUtil.doThread(new Runnable() {
				@Override
				public void run() {
					// Fresh event loop groups for each listener, shut down in the finally block
					// once the bind fails or the listener closes.
					final NioEventLoopGroup _bossGroup = new NioEventLoopGroup();
					final NioEventLoopGroup _workerGroup = new NioEventLoopGroup();
					ChannelFuture channelFuture = null;
					try {
						// Copies taken at bind time, so _currentPort and _currentBacklog record
						// what was actually bound even if setters run meanwhile.
						int port = _port;
						int backlog = _backlog;
						ServerBootstrap bootstrap = new ServerBootstrap();
						bootstrap.group(_bossGroup, _workerGroup);
						bootstrap.channel(NioServerSocketChannel.class);
						bootstrap.childHandler(clientInitializer);
						bootstrap.option(ChannelOption.SO_BACKLOG, backlog);
						bootstrap.option(ChannelOption.SO_REUSEADDR, true);
						bootstrap.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
						// Receive buffers start at 1024 bytes and adapt between 64 and 65536 bytes
						// depending on how much each read fills.
						bootstrap.option(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64, 1024, 65536));
						bootstrap.childOption(ChannelOption.SO_REUSEADDR, true);
						bootstrap.childOption(ChannelOption.TCP_NODELAY, true);
						bootstrap.childOption(ChannelOption.SO_KEEPALIVE, true);
						bootstrap.childOption(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
						bootstrap.childOption(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64, 1024, 65536));
						// Runs after the defaults above, so a subclass can replace any of these
						// options.
						onServerStartInit(bootstrap);
						// sync rethrows a bind failure, which skips publishing the future, so
						// start wakes with isLaunched false and returns LAUNCH_FAILURE.
						channelFuture = bootstrap.bind(port).sync();
						try {//关闭旧通道
							// Closes an older listener still referenced here, so two listeners are
							// not left running after a rebind.
							if(_channelFuture != null) {
								Channel channel = _channelFuture.channel();
								if(channel != null) {
									channel.close();
								}
							}
						} catch (Throwable e) {

						}
						// Published before informResult, so the isLaunched check in start sees the
						// new listener and returns LAUNCHED.
						_channelFuture = channelFuture;
						isLaunchIng = false;
						onMonitorStarted(port);
						_currentPort = port;
						_currentBacklog = backlog;
						waitResult.informResult();
						// This thread stays here for the listener's lifetime and continues only
						// when stop or a later start closes the channel.
						channelFuture.channel().closeFuture().sync();
						onMonitorClosed();
					} catch(Throwable e) {
						onExceptionCaught(null, e);
					} finally {
						isLaunchIng = false;
						// Clears the field only if it still holds this thread's future, so a newer
						// listener published by a later start is not wiped.
						if(_channelFuture == channelFuture) {
							_channelFuture = null;
						}
						_workerGroup.shutdownGracefully();
						_bossGroup.shutdownGracefully();
						// Releases start on failure paths that never reached the informResult
						// after a successful bind.
						waitResult.informResult();
					}
				}
			});
			waitResult.start();
			return isLaunched() ? LAUNCH_RESULT.LAUNCHED : LAUNCH_RESULT.LAUNCH_FAILURE;
		} finally {
			connectLock.unlock();
		}
	}

	/**
	 * 是否已启动监听
	 * @return
	 */
	public boolean isLaunched() {
		// Reads the volatile field once so all three checks test the same future.
		ChannelFuture channelFuture = _channelFuture;
		if(channelFuture != null && channelFuture.isSuccess() && !channelFuture.isCancelled()) {
			return true;
		}
		return false;
	}

	/**
	 * 停止监听
	 */
	public void stop() {
		connectLock.lock();
		try {
			ChannelFuture channelFuture = _channelFuture;
			if(channelFuture != null) {
				// Closing the listener ends the close-future wait in start's worker, which then
				// calls onMonitorClosed and shuts its event loops down; close errors are ignored
				// and the field is cleared regardless.
				channelFuture.channel().close();
			}
		} catch (Throwable e) {

		} finally {
			isLaunchIng = false;
			_channelFuture = null;
			connectLock.unlock();
		}
	}

	/**
	 * 异步重启
	 */
	public void asynRestart() {
		ThreadUtil.doThread(new Runnable() {
			public void run() {
				restart();
			}
		});
	}

	/**
	 * 重启
	 * @return
	 */
	public LAUNCH_RESULT restart() {
		// Stopping first keeps start off its fast path, so it rebinds even when port and backlog
		// are unchanged.
		stop();
		return start();
	}

	/**
	 * 当前处理队列中的消息数量
	 * @return
	 */
	public int getCurrentMessageCount() {
		return _messageDisposeQuence.getCurrentMessageCount();
	}

	/**
	 * 添加的消息总数量
	 * @return
	 */
	public long getTotalMessageCount() {
		return _messageDisposeQuence.getTotalMessageCount();
	}

	/**
	 * 当前消息处理线程数量
	 * @return
	 */
	public int getDisposeThreadCount() {
		return _messageDisposeQuence.getDisposeThreadCount();
	}

	/**
	 * 清除添加的消息总数量
	 */
	public void clearTotalMessageCount() {
		_messageDisposeQuence.clearTotalMessageCount();
	}

	/**
	 * 是否正在启动中
	 * @return
	 */
	public boolean isLaunchIng() {
		return isLaunchIng;
	}

	/**
	 * 获取处理线程最大处理消息数
	 * @return
	 */
	public int getSingleThreadDisposeNumber() {
		return _messageDisposeQuence.getSingleThreadDisposeNumber();
	}

	/**
	 * 设置处理线程最大处理消息数
	 * @param singleThreadDisposeNumber
	 */
	public void setSingleThreadDisposeNumber(int singleThreadDisposeNumber) {
		_messageDisposeQuence.setSingleThreadDisposeNumber(singleThreadDisposeNumber);
	}

	public int getNewMessageMaxThreadNumber() {
		return _messageDisposeQuence.getNewMessageMaxThreadNumber();
	}

	public void setNewMessageMaxThreadNumber(int newMessageMaxThreadNumber) {
		_messageDisposeQuence.setNewMessageMaxThreadNumber(newMessageMaxThreadNumber);
	}

	/**
	 * 获取当前消息处理线程空闲等待退出毫秒数
	 * @return
	 */
	public int getCelerityDisposeThreadTime() {
		return _messageDisposeQuence.getCelerityDisposeThreadTime();
	}

	/**
	 * 设置当前消息处理线程空闲等待退出毫秒数
	 * @param celerityDisposeThreadTime
	 */
	public void setCelerityDisposeThreadTime(int celerityDisposeThreadTime) {
		_messageDisposeQuence.setCelerityDisposeThreadTime(celerityDisposeThreadTime);
	}

	/**
	 * 获取计时器
	 * @return
	 */
	public Timepiece getMessageDisposeQuenceTimepiece() {
		return _messageDisposeQuence.getTimepiece();
	}

	/**
	 * 获取客户端读空闲执行时间（0表示不执行，单位：毫秒）
	 * @return
	 */
	public long getReaderIdleTime() {
		return _readerIdleTime;
	}

	/**
	 * 设置客户端读空闲执行时间（0表示不执行，单位：毫秒）
	 * @param readerIdleTime
	 */
	public void setReaderIdleTime(long readerIdleTime) {
		// Takes effect only for connections accepted afterwards, since the initializer reads it
		// when building each pipeline.
		this._readerIdleTime = readerIdleTime;
	}

	/**
	 * 获取客户端写空闲执行时间（0表示不执行，单位：毫秒）
	 * @return
	 */
	public long getWriterIdleTime() {
		return _writerIdleTime;
	}

	/**
	 * 设置客户端写空闲执行时间（0表示不执行，单位：毫秒）
	 * @param writerIdleTime
	 */
	public void setWriterIdleTime(long writerIdleTime) {
		this._writerIdleTime = writerIdleTime;
	}

	/**
	 * 获取客户端读写空闲执行时间（0表示不执行，单位：毫秒）
	 * @return
	 */
	public long getAllIdleTime() {
		return _allIdleTime;
	}

	/**
	 * 设置客户端读写空闲执行时间（0表示不执行，单位：毫秒）
	 * @param allIdleTime
	 */
	public void setAllIdleTime(long allIdleTime) {
		this._allIdleTime = allIdleTime;
	}

	/**
	 * 获取当前客户端连接ID集合
	 * @return
	 */
	public HashSet<String> getCurrentClientChannelIdSet() {
		// Returns a copy, so adding or removing ids in the result does not touch the registry.
		return new HashSet<String>(clientChannelMap.keySet());
	}

	/**
	 * 获取当前客户端连接集合
	 * @return
	 */
	public HashMap<String, Channel> getCurrentClientMap(){
		// Shallow copy of the registry; the Channel objects themselves are shared.
		return new HashMap<String, Channel>(clientChannelMap);
	}

	/**
	 * 获取当前客户端连接
	 * @param channelId
	 * @return
	 */
	public Channel getCurrentClientChannel(String channelId) {
		if(SmallTool.isEmpty(channelId)) {
			return null;
		}
		return clientChannelMap.get(channelId);
	}

	/**
	 * 获取当前客户端连接数
	 * @return
	 */
	public int getCurrentClientCount() {
		return clientChannelMap.size();
	}

	/**
	 * 更新服务器状态值
	 * @param stateValue
	 */
	public void updateStateValue(long stateValue) {
		// Stored even while not listening, so channelActive can still push it to clients that
		// connect after a later start.
		this._serverStateValue = stateValue;
		if(!isLaunched()) {
			return;
		}
		try {
			NettyServerStateValue nettyServerStateValue = new NettyServerStateValue();
			nettyServerStateValue.stateValue = _serverStateValue;
			// Iterates a snapshot of ids; an id that disconnected meanwhile yields a null channel,
			// which the private overload skips.
			Iterator<String> channelIdSetIter = getCurrentClientChannelIdSet().iterator();
			Channel channel = null;
			while (channelIdSetIter.hasNext()) {
				channel = getCurrentClientChannel(channelIdSetIter.next());
				updateStateValue(channel, nettyServerStateValue);
			}
		} catch (Throwable e) {
			onExceptionCaught(null, e);
		}
	}

	/**
	 * Returns false for a null message or a closed or inactive channel; otherwise hands
	 * writeAndFlush to ThreadUtil.doThread and returns true at once, whatever the write later
	 * does.
	 */
	private boolean updateStateValue(final Channel channel, final NettyServerStateValue nettyServerStateValue) {
		if(nettyServerStateValue == null) {
			return false;
		}
		if(channel == null || !channel.isOpen() || !channel.isActive()) {
			return false;
		}
		ThreadUtil.doThread(new Runnable() {
			public void run() {
				try {
					channel.writeAndFlush(nettyServerStateValue);
				} catch (Exception e) {
					onExceptionCaught(null, e);
				}
			}
		});
		return true;
	}

	/**
	 * 服务器当前状态
	 * @return
	 */
	public Long getCurrentStateValue() {
		return _serverStateValue;
	}

	/**
	 * 获取客户端当前状态值(value)
	 * @param channelId
	 * @return
	 */
	public Long getCurrentClientStateValue(String channelId) {
		if(SmallTool.isEmpty(channelId)) {
			return null;
		}
		return clientStateValueMap.get(channelId);
	}

	/**
	 * 获取通道ID
	 * @param channel
	 * @return
	 */
	public String getChannelId(Channel channel) {
		if(channel == null) {
			return null;
		}
		// The long text form of Netty's ChannelId is the key used by all three per-client maps.
		return channel.id().asLongText();
	}

	/**
	 * 通过通道ID获取通道
	 * @param channelId
	 * @return
	 */
	public Channel getChannel(String channelId) {
		if(SmallTool.isEmpty(channelId)) {
			return null;
		}
		return clientChannelMap.get(channelId);
	}

	/**
	 * 通过通道ID判断是否在线
	 * @param channelId
	 * @return
	 */
	public boolean isOnline(String channelId) {
		// Online means registered in clientChannelMap and both open and active.
		Channel channel = getCurrentClientChannel(channelId);
		if(channel != null && channel.isOpen() && channel.isActive()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取指定会话数据
	 * @param channelId
	 * @param dataKey
	 * @param clazz
	 * @param defaultValue
	 * @return
	 */
	public <M> M getSessionObj(String channelId, String dataKey, Class<M> clazz, M defaultValue) {
		// Returns defaultValue for empty arguments, a null class or an id with no session;
		// otherwise ObjUtil.valueConvert converts the stored value to clazz.
		if(SmallTool.isEmpty(channelId) || SmallTool.isEmpty(dataKey) || clazz == null) {
			return defaultValue;
		}
		HashMap<String, Object> dataMap = clientSessionDataMap.get(channelId);
		if(dataMap == null) {
			return defaultValue;
		}
		return ObjUtil.valueConvert(dataMap.get(dataKey), clazz, defaultValue);
	}

	/**
	 * 设置指定会话数据
	 * @param channelId
	 * @param dataKey
	 * @param obj
	 * @return 是否设置成功
	 */
	public boolean setSessionObj(String channelId, String dataKey, Object obj) {
		if(SmallTool.isEmpty(channelId) || SmallTool.isEmpty(dataKey)) {
			return false;
		}
		HashMap<String, Object> dataMap = clientSessionDataMap.get(channelId);
		if(dataMap == null) {
			HashMap<String, Object> newMap = new HashMap<String, Object>();
			// If another thread created a map between the get and this call, putIfAbsent returns
			// that map and it is used, so neither write is lost.
			dataMap = clientSessionDataMap.putIfAbsent(channelId, newMap);
			if(dataMap == null) {
				dataMap = newMap;
			}
		}
		// Writes to a per-channel HashMap lock on the map itself.
		synchronized (dataMap) {
			dataMap.put(dataKey, obj);
		}
		return true;
	}

	/**
	 * 判断会话是否存在指定key
	 * @param channelId
	 * @param dataKey
	 * @return
	 */
	public boolean isSessionExistKey(String channelId, String dataKey) {
		if(SmallTool.isEmpty(channelId) || SmallTool.isEmpty(dataKey)) {
			return false;
		}
		// Creates an empty session map for an unknown id and then returns false, since the new map
		// has no keys.
		HashMap<String, Object> dataMap = clientSessionDataMap.get(channelId);
		if(dataMap == null) {
			dataMap = new HashMap<String, Object>();
			clientSessionDataMap.put(channelId, dataMap);
		}
		return dataMap.containsKey(dataKey);
	}

	/**
	 * 判断会话是否存在指定key的值
	 * @param channelId
	 * @param dataKey
	 * @return
	 */
	public boolean isSessionExistValue(String channelId, String dataKey) {
		if(SmallTool.isEmpty(channelId) || SmallTool.isEmpty(dataKey)) {
			return false;
		}
		HashMap<String, Object> dataMap = clientSessionDataMap.get(channelId);
		if(dataMap == null) {
			dataMap = new HashMap<String, Object>();
			clientSessionDataMap.put(channelId, dataMap);
		}
		// A key mapped to null counts as absent here, while isSessionExistKey counts it as
		// present.
		if(dataMap.get(dataKey) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 删除会话指定数据
	 * @param channelId
	 * @param dataKey
	 * @return
	 */
	public boolean removeSessionValue(String channelId, String dataKey) {
		if(SmallTool.isEmpty(channelId) || SmallTool.isEmpty(dataKey)) {
			return false;
		}
		HashMap<String, Object> dataMap = clientSessionDataMap.get(channelId);
		if(dataMap == null) {
			dataMap = new HashMap<String, Object>();
			clientSessionDataMap.put(channelId, dataMap);
		}
		// Returns true only if the key held a non-null value.
		if(dataMap.remove(dataKey) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 清除会话所有会话数据
	 * @param channelId
	 * @return
	 */
	public boolean clearAllSessionValue(String channelId) {
		if(SmallTool.isEmpty(channelId)) {
			return false;
		}
		HashMap<String, Object> dataMap = clientSessionDataMap.get(channelId);
		if(dataMap == null) {
			dataMap = new HashMap<String, Object>();
			clientSessionDataMap.put(channelId, dataMap);
		}
		dataMap.clear();
		return true;
	}

	/**
	 * 删除指定通道
	 * @param channelId
	 */
	public void removeChannel(String channelId) {
		// Drops the channel, state value and session entries together but does not close the
		// channel itself.
		if(SmallTool.isEmpty(channelId)) {
			return;
		}
		clientChannelMap.remove(channelId);
		clientStateValueMap.remove(channelId);
		clientSessionDataMap.remove(channelId);
	}

	/**
	 * Adds the decoder, encoder and handler in that order behind the idle handler and skips any
	 * that are null; inbound bytes pass the decoder before reaching the handler, while writes pass
	 * through the encoder.
	 */
	public void initClientChannel(SocketChannel ch, ChannelPipeline pipeline) {
		NettyClientChannelDispose clientChannelDispose = getClientChannelDispose();
		ChannelHandler decoder = clientChannelDispose.initChannelDecoder();
		ChannelHandler encoder = clientChannelDispose.initChannelEncoder();
		ChannelHandler handler = clientChannelDispose.initChannelHandler();
		if(decoder != null) {
			pipeline.addLast(decoder);
		}
		if(encoder != null) {
			pipeline.addLast(encoder);
		}
		if(handler != null) {
			pipeline.addLast(handler);
		}
	}

	/**
	 * Called once per accepted connection, so every pipeline gets its own handler instances;
	 * override to supply a different set.
	 */
	public NettyClientChannelDispose getClientChannelDispose() {
		return new DefaultClientChannelDispose();
	}

	public class DefaultClientChannelDispose extends NettyClientChannelDispose {

		@Override
		public ChannelHandler initChannelDecoder() {
			ChannelHandler decoder = null;
			// The protocol is read for each new connection and cannot be null, because
			// setSerializeProtocol ignores null and the field starts as JDK.
			switch (getSerializeProtocol()) {
			case JDK:
				// Rejects objects larger than _maxObjSize bytes; classes are resolved through this
				// class's loader with a weak cache, and the override only delegates to the
				// superclass.
				decoder = new ObjectDecoder(_maxObjSize, ClassResolvers.weakCachingConcurrentResolver(this.getClass().getClassLoader())) {
					@Override
					protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
						return super.decode(ctx, in);
					}
				};
				break;
			case KRYO:
				decoder = new ObjectKryoDecoder(_maxObjSize) {
					@Override
					protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
						super.decode(ctx, in, out);
					}
				};
				break;
			}
			return decoder;
		}

		@Override
		public ChannelHandler initChannelEncoder() {
			ChannelHandler encoder = null;
			switch (getSerializeProtocol()) {
			case JDK:
				encoder = new ObjectEncoder() {
					@Override
					protected void encode(ChannelHandlerContext ctx, Serializable msg, ByteBuf out) throws Exception {
						super.encode(ctx, msg, out);
						// The hook runs only after the object has been serialized into out.
						onSendObject(msg);
					}
				};
				break;
			case KRYO:
				encoder = new ObjectKryoEncoder() {
					@Override
					protected void encode(ChannelHandlerContext ctx, Serializable msg, ByteBuf out) throws Exception {
						super.encode(ctx, msg, out);
						onSendObject(msg);
					}
				};
				break;
			}
			return encoder;
		}

		@Override
		public ChannelHandler initChannelHandler() {
			ChannelHandler handler = null;
			handler = new SimpleChannelInboundHandler<Object>() {

				@Override
				protected void channelRead0(ChannelHandlerContext arg0, Object arg1) throws Exception {
					try {
						if(arg1 != null) {
							// Synchronous mode runs the handling and onReceived on this channel's
							// event loop thread, so slow handling delays other channels on that
							// loop; asynchronous mode only enqueues and prints to stderr if the
							// queue refuses.
							if(getIsUseSyncDispose()) {
								_messageDisposeQuence.doDispose(new ClientChannelMessage(arg0.channel(), arg1));
							}else{
								if(!_messageDisposeQuence.addNewMessage(new ClientChannelMessage(arg0.channel(), arg1))) {
									System.err.println("添加新消息到处理队列失败：" + arg1);
								}
							}
						}
						// Every read gives the sweep a chance to run; its executor was built with
						// a 600000 ms interval.
						clearInvalidExecutor.execute();
					} catch (Throwable e) {
						onExceptionCaught(null, e);
					}
				}

				@Override
				public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
					try {
						// Each idle state goes to its own hook; other events are passed on through
						// super so handlers further down still receive them.
						if(evt instanceof IdleStateEvent){
							IdleStateEvent event = (IdleStateEvent)evt;
							if((event.state() == IdleState.READER_IDLE)){
								onReaderIdleEvent(ctx.channel());
							}else if(event.state() == IdleState.WRITER_IDLE){
								onWriterIdleEvent(ctx.channel());
							}else if(event.state() == IdleState.ALL_IDLE){
								onAllIdleEvent(ctx.channel());
							}else{
								super.userEventTriggered(ctx, evt);
							}
						}else{
							super.userEventTriggered(ctx, evt);
						}
					} catch (Throwable e) {
						onExceptionCaught(null, e);
					}
				}

				@Override
				public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
					try {
						onHandlerAdded(ctx.channel());
					} catch (Throwable e) {
						onExceptionCaught(null, e);
					}
				}

				@Override
				public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
					try {
						onHandlerRemoved(ctx.channel());
					} catch (Throwable e) {
						onExceptionCaught(null, e);
					}
				}

				@Override
				public void channelActive(ChannelHandlerContext ctx) throws Exception {
					try {
						// Registered before the state push and onChannelActive, so the subclass
						// can already look the channel up by id.
						clientChannelMap.put(getChannelId(ctx.channel()), ctx.channel());
						//更新状态值
						if(_serverStateValue != null) {
							NettyServerStateValue nettyServerStateValue = new NettyServerStateValue();
							nettyServerStateValue.stateValue = _serverStateValue;
							updateStateValue(ctx.channel(), nettyServerStateValue);
						}
						onChannelActive(ctx.channel());
					} catch (Throwable e) {
						onExceptionCaught(null, e);
					}
				}

				@Override
				public void channelInactive(ChannelHandlerContext ctx) throws Exception {
					// The id is taken before the callback, and finally removes the registry
					// entries even if onChannelInactive throws.
					String channelId = getChannelId(ctx.channel());
					try {
						onChannelInactive(ctx.channel());
					} catch (Throwable e) {
						onExceptionCaught(null, e);
					} finally {
						removeChannel(channelId);
					}
				}

				@Override
				public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
					final Channel channel = ctx.channel();
					// A channel turns unwritable when its outbound buffer passes the high-water
					// mark; a flush is then scheduled so queued writes drain.
					if(NettyHelp.isActive(channel) && !channel.isWritable()) {
						ThreadUtil.doThread(new Runnable() {
							public void run() {
								try {
									if(NettyHelp.isActive(channel)) {
										channel.flush();
									}
								} catch (Exception e) {
									onExceptionCaught(ctx.channel(), e);
								}
							}
						});
					}
				}

				@Override
				public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
					try {
						// An IOException on an active channel closes it, which leads to
						// channelInactive and cleanup; every cause then goes to the hook, and an
						// error thrown by the hook is reported through it once more.
						if(cause instanceof IOException && ctx.channel().isActive()) {
							ctx.close();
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
			return handler;
		}

	}

	/**
	 * 获取服务器监听端口
	 * @return
	 */
	public int getPort() {
		return _port;
	}

	/**
	 * 设置服务器监听端口
	 * @param port
	 */
	public void setPort(int port) {
		// A new port takes effect at the next start or restart, which sees it differs from
		// _currentPort and rebinds.
		this._port = port;
	}

	/**
	 * 获取网络连接缓存大小（超出后拒绝新连接）
	 * @return
	 */
	public int getBacklog() {
		return _backlog;
	}

	/**
	 * 设置网络连接缓存大小（超出后拒绝新连接）
	 * @param backlog
	 */
	public void setBacklog(int backlog) {
		// Like the port, a changed backlog makes the next start rebind.
		this._backlog = backlog;
	}

	/**
	 * 获取传输对象最大byte数(默认无上限，Integer.MAX_VALUE)
	 * @return
	 */
	public int getMaxObjSize() {
		return _maxObjSize;
	}

	/**
	 * 设置传输对象最大byte数(默认无上限，Integer.MAX_VALUE)
	 * @param maxObjSize
	 */
	public void setMaxObjSize(int maxObjSize) {
		// Read when a decoder is created, so only connections accepted afterwards get the new
		// limit.
		this._maxObjSize = maxObjSize;
	}

	/**
	 * 获取传输协议
	 * @return
	 */
	public SERIALIZE_PROTOCOL getSerializeProtocol() {
		return _serializeProtocol;
	}

	/**
	 * 设置传输协议
	 * @param serializeProtocol
	 */
	public void setSerializeProtocol(SERIALIZE_PROTOCOL serializeProtocol) {
		// Null is ignored so the protocol switch in the decoder and encoder always has a value.
		if(serializeProtocol == null) {
			return;
		}
		this._serializeProtocol = serializeProtocol;
	}

	/**
	 * 获取是否使用同步处理消息
	 * @return
	 */
	public boolean getIsUseSyncDispose() {
		return isUseSyncDispose;
	}

	/**
	 * 设置是否使用同步处理消息
	 * @param isUseSyncDispose
	 */
	public void setIsUseSyncDispose(boolean isUseSyncDispose) {
		// Read on every channelRead0, so a change applies at once to all existing connections.
		this.isUseSyncDispose = isUseSyncDispose;
	}

}
