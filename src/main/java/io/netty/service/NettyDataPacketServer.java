/*
 * Runs a TCP server on Netty in which every packet travels between two 0x7E marker bytes, and
 * passes each decoded packet to subclass hooks. start takes _connectLock, stops any running
 * server, and starts a launch thread that binds, publishes _channelFuture, releases the waiting
 * caller, then blocks until the server channel closes. Each accepted connection gets a pipeline of
 * idle handler, decoder, encoder and inbound handler. That handler adds the channel to
 * _clientChannelMap when it becomes active and removes it, with its entry in _clientCacheMap, when
 * it goes inactive. Received objects reach onReceived either on the I/O thread or through
 * _messageDisposeQuence, depending on isUseSyncDispose.
 */
package io.netty.service;

import com.java.comn.assist.Timepiece;
import com.java.comn.exception.MsgException;
import com.java.comn.thread.MessageDisposeQuence;
import com.java.comn.thread.TimeHeapExecutor;
import com.java.comn.thread.WaitResult;
import com.java.comn.util.ByteConverter;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;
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
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 基于Netty实现的数据包TCP服务端
 */
public abstract class NettyDataPacketServer {

	/**********************中断子类实现或添加--开始***********************/

	/**
	 * 监控启动后触发 
	 * @param port 监控端口
	 */
	public void onMonitorStarted(int port) {}
	
	/**
	 * 监控关闭后触发
	 */
	public void onMonitorClosed() {}
	
    /**
     * 当有新客户端连接创建后触发
     * @param channel 反回新创建的客户端的实例通道，该实例在彻底关闭连接前，永远不会再变，所以，可以缓存该实例用于通信
     */
	public void onHandlerAdded(Channel channel){}

	/**
     * 当客户端的处理器被移除时触发
     * @param channel 客户端的实例通道
     */
	public void onHandlerRemoved(Channel channel){}

	/**
     * 当有新客户端连接成功后触发
     * @param channel 反回新连接的客户端的实例通道，该实例在彻底关闭连接前，永远不会再变，所以，可以缓存该实例用于通信
     */
	public abstract void onChannelActive(Channel channel);
	
	/**
     * 当有客户端断开离开后触发
     * @param channel 反回断开连接的客户端的实例通道，只能用getChannelId方法反回客户端标识
     */
	public abstract void onChannelInactive(Channel channel);
	
	/**
	 * 服务启动初始化时触发<br/>
	 * {@link io.netty.channel.ChannelOption.SO_BACKLOG} = {@link #getBacklog}<br/>
	 * {@link io.netty.channel.ChannelOption.SO_REUSEADDR} = true<br/>
	 * {@link io.netty.channel.ChannelOption.ALLOCATOR} = PooledByteBufAllocator.DEFAULT<br/>
	 * {@link io.netty.channel.ChannelOption.RCVBUF_ALLOCATOR} = new AdaptiveRecvByteBufAllocator(64, 100, 65536)<br/>
	 * {@link io.netty.channel.ChannelOption.SO_REUSEADDR} = true<br/>
	 * {@link io.netty.channel.ChannelOption.TCP_NODELAY} = true<br/>
	 * {@link io.netty.channel.ChannelOption.SO_KEEPALIVE} = true<br/>
	 * {@link io.netty.channel.ChannelOption.ALLOCATOR} = PooledByteBufAllocator.DEFAULT<br/>
	 * {@link io.netty.channel.ChannelOption.RCVBUF_ALLOCATOR} = new AdaptiveRecvByteBufAllocator(64, 100, 65536)<br/>
	 * @param serverBootstrap 当前服务器的启动配置实例
	 */
	public void onServerStartInit(ServerBootstrap serverBootstrap) {}
    
    /**
     * 当服务端客户端Channel管道初始化时(即准备创建连接时)触发，客户端解码器、编码器和处理器只能通过实现{@link #encode}、{@link #decode}和{@link #onReceived}来介入
     * @param ch
     * @param pipeline
     */
    public void onInitChannel(SocketChannel ch, ChannelPipeline pipeline) {}
    
	/**
	 * 当读超时事件触发时
	 * @param channel 客户端通道
	 */
	public void onReaderIdleEvent(Channel channel) {}
	
	/**
	 * 当写超时事件触发时
	 * @param channel 客户端通道
	 */
	public void onWriterIdleEvent(Channel channel) {}
	
	/**
	 * 当读写超时事件触发时
	 * @param channel 客户端通道
	 */
	public void onAllIdleEvent(Channel channel) {}
	
	/**
	 * 当消息处理完成时触发
	 */
	public void onMessageDisposeFinish() {}
	
	/**
	 * 异常捕获，可以不实现
	 * @param channel 发生异常的channel
	 * @param cause
	 */
	public void onExceptionCaught(Channel channel, Throwable cause){
        // The channel argument is null when the error comes from the launch thread or from the
        // message queue rather than from a connection.
        cause.printStackTrace();
    }

	/**
	 * 数据编码
	 * @param channel 客户端通道，本方法用于返回进行通信的客户端实例，在彻底关闭连接前，永远不会再变，所以，可以缓存该实例用于通信
	 * @param data 要未编码的数据
	 * @return 返回编码后的字节数组，以便准备写到客户端，返回null，则不会进行写操作，同时，本方法抛出异常，系统也会捕获并不写
	 */
	public abstract byte[] dataEncode(Channel channel, Object data);

	/**
	 * 数据解码
	 * @param channel 客户端通道，本方法用于返回进行通信的客户端实例，在彻底关闭连接前，永远不会再变，所以，可以缓存该实例用于通信
	 * @param dataArr 要未解码的数据
	 * @return 返回解码后的数据，返回null，则不进行缓存队列
	 */
	public abstract Object dataDecode(Channel channel, byte[] dataArr);
	
	/**
	 * 写入前触发，此时数据已编码并加上首尾标识
	 * @param channel 将要写入的客户端通道
	 * @param dataArr 将要写入的数据
	 * @return 返回处理后的数据，以便准备写到客户端
	 * */
	public byte[] writeEncodeBefore(Channel channel, byte[] dataArr){
		// The default returns the framed bytes unchanged; whatever non-null array is returned is
		// written to the socket as is, and null writes nothing.
		return dataArr;
	}
	
	/**
	 * 读解码前触发
	 * @param channel 收到数据的客户端通道
	 * @param dataArr 即将解码的数据
	 * @return 返回数据，以便准备解码
	 * */
	public byte[] readDecodeBefore(Channel channel, byte[] dataArr){
		// dataArr here is the whole frame, including both 0x7E tags; decode strips one byte at
		// each end of the returned array, and a null return skips the packet.
		return dataArr;
	}

	/**
	 * 当收到客户端解码后的数据时触发
	 */
	public abstract void onReceived(Channel channel, Object objt);
	
	/**********************中断子类实现或添加--结束***********************/
	
    private int _port;										// 服务器监听的端口
    private int _backlog = 1024;							// 每个端口最多只单独接收多少未处理的客户端连接，当达到最大值后，其它待处理的客户端将被搁置
    /**
     * Entries are added in channelActive and removed in channelInactive or by the sweep in
     * clearInvalidExecutor; keys come from getChannelId.
     */
    private final Map<String, Channel> _clientChannelMap = new ConcurrentHashMap<>(); //客户端channel的id与客户端实例Channel的映射集合
    /**
     * Inner maps are created lazily by setCacheValue and are dropped together with the channel
     * entry in removeChannel.
     */
    private final Map<String, Map<String, Object>> _clientCacheMap = new ConcurrentHashMap<>(); //客户端channel的缓存map
   
    /**
     * Set only after a successful bind; start compares it and _currentBacklog with _port and
     * _backlog to decide whether a running server can be kept.
     */
    private int _currentPort;								// 当前监听的端口
    private int _currentBacklog;							// 当前服务器的最大请求队列
    /**
     * The three idle times are read when each connection's pipeline is built, so changing them
     * affects only connections accepted afterwards; a value of 0 disables that kind of idle event
     * in IdleStateHandler.
     */
    private long _readerIdleTime = 10000;					// 读空闲时间(毫秒)，读空闲是指在指定的时间内，没有数据传来
    private long _writerIdleTime;							// 写空闲时间(毫秒)，写空闲是指在指定的时间内，没有数据发出
    private long _allIdleTime;								// 读写空闲时间(毫秒)，读或写空闲
	/**
	 * Non-null only between a successful bind and the next stop or the end of the launch thread;
	 * isLaunched reads it once into a local.
	 */
	private volatile ChannelFuture _channelFuture;			// 当前服务器的channelFuture
	private volatile boolean _isLaunchIng;					// 是否正在启动中
	/**
	 * Reentrant because start calls stop while already holding it.
	 */
	private final ReentrantLock _connectLock = new ReentrantLock();//启动与停止锁
	/**
	 * Read for every received message, so switching it takes effect on the next packet.
	 */
	private boolean isUseSyncDispose;						// 是否使用同步处理消息，默认否
	private final ClientChannelInitializer _clientInitializer = new ClientChannelInitializer();	/**客户端Channel管道初始化器*/
	
	/**
	 * 空参数构造方法
	 */
	public NettyDataPacketServer() {
	}
	
	/**
	 * 构造方法
	 * @param port 监听可用的端口，取值范围：0 - 65535
	 */
	public NettyDataPacketServer(int port) {
		// No range check here; start rejects values outside 1 to 65535 with PARAM_ERROR.
		_port = port;
	}
	
	/**
	 * 异步开启服务，方法将会启动一个异步线程，并不会阻断当前方法流程
	 */
	public void asynStart() {
		// The LAUNCH_RESULT is discarded; the outcome can only be seen later through isLaunched or
		// onExceptionCaught.
		ThreadUtil.doThread(new Runnable() {
			@Override
			public void run() {
				start();
			}
		});
	}
	
	/**
	 * 开启服务，等待启动结果后返回，当监控已以相同参数开启时，即直接返回
	 */
	public LAUNCH_RESULT start() {
		// Port 0 is rejected here, so an ephemeral port cannot be requested.
		if(_port <= 0 || _port > 65535) {
			return LAUNCH_RESULT.PARAM_ERROR;
		}
		// Lock-free fast path; it is repeated under the lock because another thread may have
		// launched or stopped meanwhile.
		if(isLaunched() && _currentPort == _port && _currentBacklog == _backlog) {
			return LAUNCH_RESULT.LAUNCHED;
		}
		_connectLock.lock();
		try {
			if(isLaunched() && _currentPort == _port && _currentBacklog == _backlog) {
				return LAUNCH_RESULT.LAUNCHED;
			}
			// Closes the current server channel so its launch thread leaves closeFuture().sync()
			// and shuts its event loop groups down.
			stop();
			_isLaunchIng = true;
			// The caller blocks in waitResult.start below; the launch thread calls informResult
			// after _channelFuture is published on success, or in its finally block on failure.
			final WaitResult waitResult = new WaitResult();
			ThreadUtil.doThread(new Runnable() {
				@Override
				public void run() {
					NioEventLoopGroup bossGroup = new NioEventLoopGroup();
					NioEventLoopGroup workerGroup = new NioEventLoopGroup();
					ChannelFuture channelFuture = null;
					try {
						// Port and backlog are copied once so that setPort or setBacklog during
						// the launch does not mix values between the bind and
						// _currentPort/_currentBacklog.
						int port = _port;
						int backlog = _backlog;
						ServerBootstrap b = new ServerBootstrap();
						b.group(bossGroup, workerGroup);
						b.channel(NioServerSocketChannel.class);
						b.childHandler(_clientInitializer);
						b.option(ChannelOption.SO_BACKLOG, backlog);
						b.option(ChannelOption.SO_REUSEADDR, true);
						b.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
						b.option(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64, 100, 65536));
						b.childOption(ChannelOption.SO_REUSEADDR, true);
						b.childOption(ChannelOption.TCP_NODELAY, true);
						b.childOption(ChannelOption.SO_KEEPALIVE, true);
						b.childOption(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
						b.childOption(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64, 100, 65536));
						// Runs after the defaults are applied, so options the subclass sets here
						// override them.
						onServerStartInit(b);
						// Both client maps are emptied before binding, because connections from a
						// previous server are no longer tracked.
						_clientChannelMap.clear();
						clearAllCache();
						
						// sync waits for the bind and rethrows its failure, which lands in the
						// catch below with channelFuture still null.
						channelFuture = b.bind(port).sync();
						try {
							// Any server channel still published at this point is closed before
							// the new future replaces it.
							if(_channelFuture != null) {
								Channel channel = _channelFuture.channel();
								if(channel != null) {
									channel.close();
								}
							}
						} catch (Throwable e) {
						}
						// Publishing the future before informResult is what lets isLaunched in the
						// waiting caller return true.
						_channelFuture = channelFuture;
						_isLaunchIng = false;
						onMonitorStarted(port);
						_currentPort = port;
						_currentBacklog = backlog;
						waitResult.informResult();
						// The launch thread parks here for the server's whole lifetime and only
						// continues once stop or another close ends the channel.
						channelFuture.channel().closeFuture().sync();
						onMonitorClosed();
					} catch (Throwable e) {
						onExceptionCaught(null, e);
					} finally {
						// The shared state is cleared only if this launch failed to bind or is
						// still the published one, so a newer launch's future is not wiped by an
						// older thread finishing.
						if(channelFuture == null || _channelFuture == channelFuture) {
							_isLaunchIng = false;
							_channelFuture = null;
						}
						workerGroup.shutdownGracefully();
						bossGroup.shutdownGracefully();
						// Called again in finally so the caller is released even when binding
						// throws; on success this is a second call after the one above.
						waitResult.informResult();
					}
				}
			});
			waitResult.start();
			// The result comes from the shared future, not from the launch thread directly.
			return isLaunched() ? LAUNCH_RESULT.LAUNCHED : LAUNCH_RESULT.LAUNCH_FAILURE;
		} finally {
			_connectLock.unlock();
		}
	}
	
	/**
	 * 是否已经开启监控
	 * @return
	 */
	public boolean isLaunched() {
		// One volatile read keeps the null check and the state checks on the same future.
		ChannelFuture channelFuture = _channelFuture;
		if(channelFuture != null && channelFuture.isSuccess() && !channelFuture.isCancelled()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 停止服务
	 */
	public void stop() {
		 _connectLock.lock();
		try {
			ChannelFuture channelFuture = this._channelFuture;
			if(channelFuture == null) {
				return;
			}
			// close is not awaited; the launch thread observes the close and runs onMonitorClosed.
			channelFuture.channel().close();
		} catch (Throwable e) {
		} finally {
			// These are reset in finally, so state is cleared even when closing throws.
			_isLaunchIng = false;
			this._channelFuture = null;
			_connectLock.unlock();
		}
	}
	
	/**
	 * 异步重新启动服务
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
	 * 重新启动服务
	 * @return
	 */
	public LAUNCH_RESULT restart() {
		// start also calls stop under its lock, so this first call only makes the restart
		// unconditional even when port and backlog are unchanged.
		stop();
		return start();
	}
	
	/**
	 * 获取当前时间段内新收到的消息总数
	 * @return
	 */
	public int getCurrentMessageCount() {
		return _messageDisposeQuence.getCurrentMessageCount();
	}
	
	/**
	 * 获取总共处理时间消息数量
	 * @return
	 */
	public long getTotalMessageCount() {
		return _messageDisposeQuence.getTotalMessageCount();
	}
	
	/**
	 * 获取当前正在处理的线程数，该数量会根据新消息数量变化而变化
	 * @return
	 */
	public int getDisposeThreadCount() {
		return _messageDisposeQuence.getDisposeThreadCount();
	}
	
	/**
	 * 清除总共处理时间消息数，但不影响当前Quence内的计数
	 */
	public void clearTotalMessageCount() {
		_messageDisposeQuence.clearTotalMessageCount();
	}
	
	/**
	 * 当消息高峰处理线程数={@link #getNewMessageMaxThreadNumber} ，每条线程处理消息数量
	 * @return
	 */
	public int getSingleThreadDisposeNumber() {
		return _messageDisposeQuence.getSingleThreadDisposeNumber();
	}
	
	/**
	 * 设置当消息高峰处理线程数={@link #getNewMessageMaxThreadNumber} ，每条线程处理消息数量
	 * @param singleThreadDisposeNumber
	 */
	public void setSingleThreadDisposeNumber(int singleThreadDisposeNumber) {
		_messageDisposeQuence.setSingleThreadDisposeNumber(singleThreadDisposeNumber);
	}
	
	/**
	 * 是否正在启动中
	 * @return 正在启动中，返回true，否则flase
	 */
	public boolean isLaunchIng() {
		return _isLaunchIng;
	}
	
	/**
	 * 获取新消息高峰值时间段内处理的线程最大数量
	 * @return
	 */
	public int getNewMessageMaxThreadNumber() {
		return _messageDisposeQuence.getNewMessageMaxThreadNumber();
	}
	
	/**
	 * 设置新消息高峰值时间段内处理的线程最大数量
	 * @param newMessageMaxThreadNumber
	 */
	public void setNewMessageMaxThreadNumber(int newMessageMaxThreadNumber) {
		_messageDisposeQuence.setNewMessageMaxThreadNumber(newMessageMaxThreadNumber);
	}
	
	/**
	 * 获取迅捷处理消息线程处理消息后的延迟时间
	 * @return
	 */
	public int getCelerityDisposeThreadTime() {
		return _messageDisposeQuence.getCelerityDisposeThreadTime();
	}
	
	/**
	 * 设置迅捷处理消息线程处理消息后的延迟时间
	 * @param celerityDisposeThreadTime
	 */
	public void setCelerityDisposeThreadTime(int celerityDisposeThreadTime) {
		_messageDisposeQuence.setCelerityDisposeThreadTime(celerityDisposeThreadTime);
	}
	
	/**
	 * 获取读超时时间(毫秒)，默认值10000毫秒，{@link #onReaderIdleEvent}
	 * @return
	 */
	public long getReaderIdleTime() {
		return _readerIdleTime;
	}

	/**
	 * 设置读超时时间(毫秒)，默认值10000毫秒，{@link #onReaderIdleEvent}
	 * @param readerIdleTime
	 */
	public void setReaderIdleTime(long readerIdleTime) {
		_readerIdleTime = readerIdleTime;
	}

	/**
	 * 获取写超时时间(毫秒)，默认值0毫秒，{@link #onWriterIdleEvent}
	 * @return
	 */
	public long getWriterIdleTime() {
		return _writerIdleTime;
	}

	/**
	 * 设置写超时时间(毫秒)，默认值0毫秒，{@link #onWriterIdleEvent}
	 * @param writerIdleTime
	 */
	public void setWriterIdleTime(long writerIdleTime) {
		this._writerIdleTime = writerIdleTime;
	}

	/**
	 * 获取读写超时时间(毫秒)，默认值0毫秒，{@link #onAllIdleEvent}
	 * @return
	 */
	public long getAllIdleTime() {
		return _allIdleTime;
	}

	/**
	 * 设置读写超时时间(毫秒)，默认值0毫秒，{@link #onAllIdleEvent}
	 * @param allIdleTime
	 */
	public void setAllIdleTime(long allIdleTime) {
		this._allIdleTime = allIdleTime;
	}
	
	/**
	 * 根据客户端实例获取客户端channelId
	 * @param channel
	 * @return
	 */
	public String getChannelId(Channel channel) {
		if(channel == null) {
			return null;
		}
		// The long text form is the key used by _clientChannelMap, _clientCacheMap and every
		// channelId parameter.
		return channel.id().asLongText();
	}
	
	/**
	 * 通过客户端标识获取客户端实例
	 * @param channelId
	 * @return
	 */
	public Channel getChannel(String channelId) {
		if(SmallTool.isEmpty(channelId)) {
			return null;
		}
		return this._clientChannelMap.get(channelId);
	}
	
	/**
	 * 获取当前记录的所有channel的id，该方法执行后，当客户端断线后，客户端实例可能会不存在了
	 * @return
	 */
	public HashSet<String> getCurrentClientChannelIdSet() {
		// A copy, so later connects and disconnects do not change the returned set.
		return new HashSet<String>(this._clientChannelMap.keySet());
	}
	
	/**
	 * 获取当前连接的所有客户端Channel实例
	 * @return
	 */
	public HashMap<String, Channel> getCurrentClientMap() {
		// A shallow copy; the Channel objects are shared with the live map.
		return new HashMap<String, Channel>(this._clientChannelMap);
	}
	
	/**
	 * 根据id获取一个客户端实例
	 * @param channelId
	 * @return
	 */
	public Channel getCurrentClientChannel(String channelId) {
		if(SmallTool.isEmpty(channelId)) {
			return null;
		}
		return this._clientChannelMap.get(channelId);
	}
	
	/**
	 * 获取当前记录的客户端数量
	 * @return
	 */
	public int getCurrentClientCount() {
		return this._clientChannelMap.size();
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
		this.isUseSyncDispose = isUseSyncDispose;
	}
	
	/**
	 * 获取当前对应客户端是否在线,o(1)时间
	 * @param channelId
	 * @return
	 */
	public boolean isOnline(String channelId) {
		Channel channel = getCurrentClientChannel(channelId);
		if(channel == null) {
			return false;
		}
		// An entry can still be present for a closed channel until channelInactive or the sweep
		// removes it, so the channel itself is checked too.
		return channel.isOpen() && channel.isActive();
	}
	
	/**
	 * 根据id，关闭与客户端的连接
	 * @param channelId
	 */
	public boolean closeChannel(String channelId) {
		Channel channel = getCurrentClientChannel(channelId);
		if(channel == null) {
			return false;
		}
		try {
			// Waits for the close; channelInactive then removes the entry from both maps.
			channel.close().sync();
			return true;
		} catch (Exception e) {
			onExceptionCaught(channel, e);
		}
		return false;
	}
	
	/**
	 * 移除客户端标识，一般情况不需要调用
	 * @param channelId
	 */
	public void removeChannel(String channelId) {
		if(SmallTool.isEmpty(channelId)) {
			return;
		}
		// Cache and channel entries are removed together so no per-client data outlives the
		// connection record.
		_clientChannelMap.remove(channelId);
		_clientCacheMap.remove(channelId);
	}
	
	/**
	 * 获取客户端缓存值
	 * @param channelId 客户端的唯一标识
	 * @param cacheKey key值
	 * @param clazz 要转换成的键值类型
	 * @param defaultValue 当不存在对应key值，或者该key值无法转换成clazz类型时，返回的默认值
	 * @return
	 */
	public <M>M getCacheValue(String channelId, String cacheKey, Class<M> clazz, M defaultValue){
		if(SmallTool.isEmpty(channelId) || SmallTool.isEmpty(cacheKey) || clazz == null) {
			// Blank ids or keys, or a null clazz, fall straight to the default conversion without
			// looking at the cache.
			return ObjUtil.defaultValueConvert(clazz, defaultValue);
		}
		Map<String, Object> cacheMap = _clientCacheMap.get(channelId);
		Object value = cacheMap != null ? cacheMap.get(cacheKey) : null;
		return ObjUtil.valueConvert(value, clazz, defaultValue);
	}
	
	/**
	 * 设置key对应的缓存值，其中key区分大小写
	 * @param channelId 客户端的channel唯一标识
	 * @param cacheKey key值
	 * @param value 要设置的内容
	 * @return 是否成功
	 */
	public boolean setCacheValue(String channelId, String cacheKey, Object value){
		if(SmallTool.isEmpty(channelId) || SmallTool.isEmpty(cacheKey)) {
			return false;
		}
		Map<String, Object> cacheMap = _clientCacheMap.get(channelId);
		if(cacheMap == null) {
			// Double-checked creation, so two threads setting the first value for one channel
			// share a single inner map instead of one overwriting the other.
			synchronized (_clientCacheMap) {
				cacheMap = _clientCacheMap.get(channelId);
				if(cacheMap == null) {
					cacheMap = new ConcurrentHashMap<String, Object>();
					_clientCacheMap.put(channelId, cacheMap);
				}
			}
		}
		// The inner map is a ConcurrentHashMap, so puts for different keys need no lock; as with
		// any ConcurrentHashMap, a null value makes this put throw.
		cacheMap.put(cacheKey, value);
		return true;
	}
	
	/**
	 * 如果有，移除key对应的缓存，本方法不检查是否存在，保证该key对应的内容肯定不在缓存内
	 * @param channelId 客户端的channel唯一标识
	 * @param cacheKey key值
	 * @return 是否成功
	 */
	public boolean removeCacheValue(String channelId, String cacheKey){
		if(SmallTool.isEmpty(channelId) || SmallTool.isEmpty(cacheKey)) {
			return false;
		}
		Map<String, Object> cacheMap = _clientCacheMap.get(channelId);
		if(cacheMap == null) {
			return false;
		}
		// Returns true whether or not the key was present; false only means the channel has no
		// cache at all.
		cacheMap.remove(cacheKey);
		return true;
	}
	
	/**
	 * 删除缓存
	 * @param channelId
	 */
	public boolean clearCache(String channelId) {
		if(SmallTool.isEmpty(channelId)) {
			return false;
		}
		synchronized (_clientCacheMap) {
			// Locks with setCacheValue's creation block so removal and lazy creation for one
			// channel do not interleave.
			_clientCacheMap.remove(channelId);
		}
		return true;
	}
	
	/**
	 * 清空所有客户端的缓存
	 * @return
	 */
	public boolean clearAllCache() {
		synchronized (_clientCacheMap) {
			_clientCacheMap.clear();
		}
		return true;
	}
	
	/**
	 * 获取当前客户端键值对信息
	 * @param channelId
	 * @return
	 */
	public Map<String, Object> getCacheMap(String channelId) {
		if(SmallTool.isEmpty(channelId)) {
			return null;
		}
		Map<String, Object> cacheMap = _clientCacheMap.get(channelId);
		if(cacheMap == null) {
			return null;
		}
		// A copy; changing it does not affect the stored cache.
		return new HashMap<String, Object>(cacheMap);
	}
	
	 /**
     * 获取远程地址
     * @param channelId 客户端标识
     * @return
     */
    public SocketAddress getRemoteAddress(String channelId) {
    	if(SmallTool.isEmpty(channelId)) {
    		return null;
    	}
    	Channel channel = getChannel(channelId);
    	if(channel == null) {
    		return null;
    	}
        // Uses the live channel, so after a disconnect this may still answer until the entry is
        // removed.
        return channel.remoteAddress();
    }
    
    /**
	 * 客户端Channel接口实现类
	 */
	private final class ClientChannelInitializer extends ChannelInitializer<SocketChannel> {
        
    	/**
    	 * Runs once per accepted connection on its event loop.
    	 */
    	@Override
		protected void initChannel(SocketChannel ch) throws Exception {
            ChannelPipeline pipeline = ch.pipeline();
            // Placed first so its idle events pass through the decoder and encoder to reach the
            // inbound handler.
            pipeline.addLast(new IdleStateHandler(getReaderIdleTime(), getWriterIdleTime(), getAllIdleTime(), TimeUnit.MILLISECONDS));
            // A new instance per connection because a ByteToMessageDecoder keeps per-channel
            // buffered bytes and cannot be shared across channels.
            ClientChannelDispose clientChannelDispose = new ClientChannelDispose();
            pipeline.addLast(clientChannelDispose.decoder);
            pipeline.addLast(clientChannelDispose.encoder);
            pipeline.addLast(clientChannelDispose.handler);
            // Called last, so any handler the subclass adds here goes after the built-in handler.
            onInitChannel(ch, pipeline);
		}
    }
	
	/**
	 * 对应客户端单个Channel的处理或干预
	 */
	private final class ClientChannelDispose{
		
		/**
		 * 解码器 
		 */
		private ByteToMessageDecoder decoder = new ByteToMessageDecoder() {
            @Override
            protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
            	try {
            		// Bytes left unread by decode stay in the decoder's cumulation buffer and are
            		// offered again with the next read.
            		NettyDataPacketServer.this.decode(ctx, in, out);
				} catch (Throwable e) {
					// Every Throwable is caught, so a failing packet is reported instead of
					// reaching Netty's exception path.
					onExceptionCaught(ctx.channel(), e);
				}
            }
        };

        /**
         * 编码器
         */
        private MessageToByteEncoder<Object> encoder = new MessageToByteEncoder<Object>() {

        	@Override
            protected void encode(ChannelHandlerContext ctx, Object data, ByteBuf out) throws Exception {
            	// A null message produces no bytes and skips the subclass encoder.
            	if(data == null){
            		return;
            	}
            	try {
            		NettyDataPacketServer.this.encode(ctx, data, out);
				} catch (Throwable e) {
					onExceptionCaught(ctx.channel(), e);
				}
            }
        };

        /**
         * 处理器
         */
        private SimpleChannelInboundHandler<Object> handler = new SimpleChannelInboundHandler<Object>() {
        	
        	@Override
        	protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
                try {
                	// In sync mode onReceived runs on the connection's I/O thread, so a slow
                	// handler delays further reads on that event loop.
                	if(getIsUseSyncDispose()) {
                		onReceived(ctx.channel(), msg);
                	} else {
                		// A rejected message is only logged; it is not retried.
                		if(!_messageDisposeQuence.addNewMessage(new ClientChannelMessage(ctx.channel(), msg))) {
        					System.err.println("添加新消息到处理队列失败：" + msg);	
        				}
                	}
                	// Each received message goes through clearInvalidExecutor, whose doExecute
                	// sweeps closed channels out of the maps.
                	clearInvalidExecutor.execute();
				} catch (Throwable e) {
					onExceptionCaught(ctx.channel(), e);
				}
            }
        	
        	@Override
        	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        		try {
        			if (evt instanceof IdleStateEvent) {
            			IdleStateEvent event = (IdleStateEvent) evt;
            			// Maps the three IdleState values to their hooks; other events go up the
            			// pipeline unchanged.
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
            	NettyDataPacketServer.this.onHandlerAdded(ctx.channel());
            }

        	@Override
        	public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        		NettyDataPacketServer.this.onHandlerRemoved(ctx.channel());
            }
        	
            @Override
            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                // Registered before the subclass hook so the hook can already find the channel by
                // id.
                _clientChannelMap.put(getChannelId(ctx.channel()), ctx.channel());
                NettyDataPacketServer.this.onChannelActive(ctx.channel());
            }

            @Override
            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                try {
                    // Removal sits in finally so a throwing hook cannot leave a stale entry in the
                    // maps.
                    NettyDataPacketServer.this.onChannelInactive(ctx.channel());
                } finally {
                    removeChannel(getChannelId(ctx.channel()));
                }
            }

            @Override
            public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
                final Channel channel = ctx.channel();
                // Acts only when the channel has just turned unwritable; the flush runs on a
                // separate thread instead of the I/O thread.
                if (NettyHelp.isActive(channel) && !channel.isWritable()) {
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
            
            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            	try {
            		// An IOException on a still active channel closes it, which in turn triggers
            		// channelInactive and removal.
            		if (cause instanceof IOException && ctx.channel().isActive()) {
                        ctx.close();
                    }
				} catch (Exception e) {
					onExceptionCaught(ctx.channel(), e);
				}
                // The subclass hook is always called after the close attempt; an exception from it
                // is passed to the same hook once more.
                try {
                	onExceptionCaught(ctx.channel(), cause);
				} catch (Exception e) {
					onExceptionCaught(ctx.channel(), e);
				}
            }
        };
	}

	/**
     * 从socket输入的数据按首尾0x7E标识拆分成数据包，还原转义后交给{@link #dataDecode}解码
     * 不完整的数据包会保留，等待下次数据进来后再处理
     * @param ctx
     * @param in
     * @param out
     */
    public void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
    	// Each loop pass marks the reader index at a candidate start tag, scans for the next 0x7E,
    	// and either pulls out a whole frame or rewinds and waits for more bytes.
    	if(!in.isReadable()){
    		return;
    	}
		int pos = 0;
		byte startTag = 0;
		byte endTag = 0;
		byte[] dataArr;
    	while(in.isReadable()) {
    		pos = 0;
    		startTag = 0;
    		endTag = 0;
    		in.markReaderIndex();
    		startTag = in.readByte(); //读开始标识
    		// A byte that is not 0x7E has already been consumed, so stray bytes before a frame are
    		// dropped one at a time.
    		if(startTag != 0x7E) {
    			continue;
    		}
    		while(in.isReadable()) {
    			endTag = in.readByte(); //读结束标识
    			if(endTag == 0x7E){
    				break;
    			}
    		}
    		// No closing tag yet: the index returns to the start tag and the partial frame stays
    		// buffered for the next read.
    		if(endTag != 0x7E) {
    			in.resetReaderIndex();
    			return;
    		}
    		pos = in.readerIndex();
    		
    		in.resetReaderIndex();
			// packetLength counts both tags, so for bytes 7E 41 42 7E it is 4 and the unescaped
			// body is the 2 bytes at offset 1.
			int packetLength = pos - in.readerIndex();
			// Two adjacent 0x7E bytes form an empty frame; only the first is skipped so the second
			// can open the next frame, e.g. 7E 7E 01 7E yields one frame 7E 01 7E.
			if(packetLength == 2) {
				in.readByte();
				continue;
			}
			dataArr = new byte[packetLength];
			in.readBytes(dataArr);//跳出了packetLength个长度的byte[]，指针移动到数据报末尾 或缓存byte[]的末尾
    		try {
    			dataArr = readDecodeBefore(ctx.channel(), dataArr);
    			if(dataArr != null){
    				// The range passed excludes the first and last byte, the two tags, of whatever
    				// array readDecodeBefore returned.
    				Object obj = dataDecode(ctx.channel(), ByteConverter.unEscape_7E7D(dataArr, 1, dataArr.length - 2));
    				if(obj == null) {
    					// A null decode result is turned into a MsgException, logged below, and
    					// the packet is not added to out.
    					MsgException.throwException("解码数据为空");
    				}
    				out.add(obj);
    			}
    		} catch (MsgException e) {
    			// A failed packet is only logged as hex; the loop goes on with the bytes after it.
    			System.err.println("解析失败(" + e.question() + ")：" + ByteConverter.byteToHexString(dataArr));
			} catch (Exception e) {
    			System.err.println("解析失败：" + ByteConverter.byteToHexString(dataArr));
			}
    	}
    }
    
    /**
     * 编码，该方法不会触发异常
     * @param ctx
     * @param data 要编码的数据
     * @param out
     */
    public void encode(ChannelHandlerContext ctx, Object data, ByteBuf out) {
		try {
			byte[] dataArr = dataEncode(ctx.channel(), data);
			// A null or empty encoded body is reported through MsgException, and nothing is
			// written for this message.
			if(dataArr == null || dataArr.length == 0) {
				MsgException.throwException("数据编码为空");
			}
			// The encoded body is handed to ByteConverter.escape_7E7D between single 0x7E arrays,
			// and the result goes through writeEncodeBefore before being written.
			byte[] writeContentArr = writeEncodeBefore(ctx.channel(), ByteConverter.escape_7E7D(new byte[]{0x7E}, dataArr, new byte[]{0x7E}));
			if(writeContentArr != null){
				out.writeBytes(writeContentArr);
			}
		} catch (MsgException e) {
			// Both catch blocks only log, so an encoding failure drops that message without
			// reaching Netty's exception path.
			System.err.println("编码失败：" + e.question());
		} catch (Exception e) {
			System.err.println("编码失败：" + e);
		}
    }
    
    /**
     * 新消息队列
     */
    private MessageDisposeQuence<ClientChannelMessage> _messageDisposeQuence = new MessageDisposeQuence<NettyDataPacketServer.ClientChannelMessage>() {
    	
		@Override
		public void doDispose(ClientChannelMessage message) {
			// Runs on the queue's worker threads, so onReceived may be called concurrently for
			// different messages in async mode.
			NettyDataPacketServer.this.onReceived(message.channel, message.obj);
		}
		
		@Override
		public void onDisposeFinish() {
			NettyDataPacketServer.this.onMessageDisposeFinish();
		}
		
		@Override
		public void onExceptionCaught(Throwable cause) {
			// Queue errors have no channel attached, so the hook receives null.
			NettyDataPacketServer.this.onExceptionCaught(null, cause);
		}
    };
	
	/**
	 * 获取对应的计时器，可以对计时器进行设置
	 */
	public Timepiece getMessageDisposeQuenceTimepiece() {
		// The returned Timepiece belongs to the queue itself, so changes made to it affect the
		// queue's own timing.
		return _messageDisposeQuence.getTimepiece();
	}
	
	/**
	 * 清除无效Channel的触发器
	 */
	private TimeHeapExecutor clearInvalidExecutor = new TimeHeapExecutor(600000) {

		@Override
		protected void doExecute() {
			// ConcurrentHashMap iterators are weakly consistent, so removing entries while
			// iterating does not throw ConcurrentModificationException.
			Iterator<String> iter = _clientChannelMap.keySet().iterator();
			while(iter.hasNext()){
				String channelId = iter.next();
				// isOnline requires the channel to be both open and active, so half-closed
				// channels are swept too.
				if(!isOnline(channelId)) {
					removeChannel(channelId);
				}
			}
		}
	};
	
	/**
	 * Pairs a decoded message with the channel it came from so the queue's doDispose can pass both
	 * to onReceived.
	 */
	private final class ClientChannelMessage{

		 private Channel channel;
		 private Object obj;
		 
		 public ClientChannelMessage(Channel channel, Object obj){
			 this.obj = obj;
			 this.channel = channel;
		 }
	}
	
	/**
	 * 获取服务器监听的端口
	 * @return
	 */
	public int getPort() {
		return _port;
	}

	/**
	 * 设置服务器监听的端口<br/>
	 * 此参数可以在监听开启后设置，再次调用start时将以新端口重新监听
	 * @param port
	 */
	public void setPort(int port) {
		// A running server keeps its old port; the next start sees the difference from
		// _currentPort and rebinds.
		this._port = port;
	}

	/**
	 * 每个端口最多只单独接收多少未处理的客户端连接，达到最大值后，其它待处理的客户端将被搁置,默认1024
	 * @return
	 */
	public int getBacklog() {
		return _backlog;
	}

	/**
	 * 每个端口最多只单独接收多少未处理的客户端连接，达到最大值后，其它待处理的客户端将被搁置,默认1024
	 * @param backlog
	 */
	public void setBacklog(int backlog) {
		// Like the port, a new value takes effect only when start next runs and finds it differs
		// from _currentBacklog.
		this._backlog = backlog;
	}
}
