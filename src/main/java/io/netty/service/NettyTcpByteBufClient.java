/*
 * Keeps one reconnecting TCP client connection to a host and port, and passes each received
 * ByteBuf to the subclass's onReceived, either on the Netty event loop or through a
 * MessageDisposeQuence. start() runs each connection in its own worker with a private
 * NioEventLoopGroup. The caller waits on a WaitResult until the connect attempt ends. The shared
 * fields _channelFuture, _currentHostname/_currentPort and _stoppedChannel link start, stop, the
 * write methods and the inner handlers. A failed connect, or a channel dropped without stop(),
 * schedules start() again after _reconnectionInterval when auto reconnection is on.
 */
package io.netty.service;

import com.java.comn.assist.Timepiece;
import com.java.comn.thread.MessageDisposeQuence;
import com.java.comn.thread.WaitResult;
import com.java.comn.util.SmallTool;
import com.java.comn.util.ThreadUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.buffer.Unpooled;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.ReferenceCountUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public abstract class NettyTcpByteBufClient {
	/**
	 * One instance serves two roles. It is the channel initializer, called for each new channel,
	 * and it is the listener on each connect future, where a failed attempt schedules a retry.
	 */
	private ClientChannelInitializerListener clientChannelInitializerListener = new ClientChannelInitializerListener();
	
	//连接需要使用的锁，避免多次并发连接
	private final ReentrantLock connectLock = new ReentrantLock();
	
	//写数据需要使用的锁
	private final ReentrantLock writeLock = new ReentrantLock();
	
	//连接返回的ChannelFuture
	private volatile ChannelFuture _channelFuture;
	
	//被主动停止的通道
	private volatile Channel _stoppedChannel;
	
	//是否正在启动
	private volatile boolean _isLaunchIng;
	
	//服务器地址
	private String _hostname;

	//服务器端口
	private int _port;
	
	//当前已连接的服务器端口
	private int _currentPort;
	
	//当前已连接的服务器地址
	private String _currentHostname;
	
	//自动重连间隔，默认时间为2秒（负数为不间隔）
	private long _reconnectionInterval = 2000;
	
	//是否自动重连，默认自动重连
	private boolean _isAutoReconnection = true;

	//连接服务端超时时间，默认20秒
	private int _connectTimeout = 20000;
	
	//IDLE状态时间设置(负数为不设置)
	private long _readerIdleTime;
	/**
	 * Together with _readerIdleTime, these are read when a channel is initialised and given to
	 * IdleStateHandler in milliseconds. Netty turns that idle check off for zero or negative
	 * values, so the default of 0 disables all three.
	 */
	private long _writerIdleTime;
	private long _allIdleTime;
	
	//是否使用同步处理，默认使用异步处理
	private boolean isUseSyncDispose;
	
	/**
	 * 有新连接时调用
	 */
	public void onHandlerAdded(){}
	
	/**
	 * 连接关闭时回调
	 */
	public void onHandlerRemoved(){}
	
	/**
	 * 连接建立时回调
	 */
	public void onConnected(String hostname, int port){}
	
	/**
	 * 连接关闭时回调
	 */
	public void onDisconnected(){}
	
	/**
	 * 连接前初始化回调(可为启动初始化参数)
	 */
	public void onConnectStartInit(Bootstrap bootstrap){}
	
	/**
	 * 初始化Channel回调
	 */
	public void onInitChannel(SocketChannel ch, ChannelPipeline pipeline){}
	
	/**
	 * 读空闲回调
	 */
	public void onReaderIdleEvent(){}
	
	/**
	 * 写空闲回调
	 */
	public void onWriterIdleEvent(){}
	
	/**
	 * 全部空闲回调
	 */
	public void onAllIdleEvent(){}
	
	/**
	 * 消息处理线程销毁时通知
	 */
	public void onMessageDisposeFinish(){}
	
	/**
	 * 发生异常时回调
	 * @param cause
	 */
	public void onExceptionCaught(Throwable cause){
		// The catch blocks in the handlers, the dispose queue and the connect worker all end here,
		// so an override sees every error this class catches.
		cause.printStackTrace();
	}
	
	/**
	 * 收到消息时调用
	 * @param message
	 */
	public abstract void onReceived(ByteBuf message);
	
	//需要自己实现对提交到的消息的处理，这里只处理一种类型的消息
	private MessageDisposeQuence<ByteBuf> _messageDisposeQuence = new MessageDisposeQuence<ByteBuf>() {
		//正式处理消息
		@Override
		public void doDispose(ByteBuf message) {
			// The buffer arrives holding the extra reference taken by retain() in channelRead0.
			// The finally releases it even when onReceived throws, so an implementation that keeps
			// the buffer after returning must retain it first.
			try {
				NettyTcpByteBufClient.this.onReceived(message);
			}finally {
				ReferenceCountUtil.safeRelease(message);
			}
		}
		
		//消息处理线程 销毁时通知
		@Override
		public void onDisposeFinish() {
			NettyTcpByteBufClient.this.onMessageDisposeFinish();
		}
		
		//发生异常时回调
		@Override
		public void onExceptionCaught(Throwable cause) {
			NettyTcpByteBufClient.this.onExceptionCaught(cause);
		}
	};
	
	/**
	 * 构造函数
	 */
	public NettyTcpByteBufClient(){}
	
	/**
	 * 构造函数
	 * @param hostname		服务器地址
	 * @param port	服务器端口
	 */
	public NettyTcpByteBufClient(String hostname, int port){
		_hostname = hostname;
		_port = port;
	}
	
	/**
	 * 异步连接服务端
	 */
	public void asynStart(){
		// Any CONNECT_RESULT from start() is discarded here; the outcome can only be seen through
		// the callbacks and isActive().
		ThreadUtil.doThread(new Runnable() {
			@Override
			public void run() {
				start();
			}
		});
	}
	
	/**
	 * 启动客户端（内部会先检查是否已连接服务端，如果已连接会返回）
	 * @return 连接结果
	 */
	public CONNECT_RESULT start(){
		// An empty hostname or a port outside 1..65535 (for example 0 or 70000) returns
		// PARAM_ERROR before any lock or thread is used.
		if(SmallTool.isEmpty(_hostname) || _port <= 0 || _port > 65535) return CONNECT_RESULT.PARAM_ERROR;
		
		// This is a lock-free fast path: it returns when a live channel already points at the host
		// and port now configured. Changing either one makes the next start() drop the old
		// connection and connect again.
		if(isLaunched() && isActive() && _port == _currentPort && SmallTool.isEqualNotNull(_currentHostname, _hostname)) {
			return CONNECT_RESULT.CONNECTED;
		}
		connectLock.lock();
		try {
			//双重判定
			if(isLaunched() && isActive() && _port == _currentPort && SmallTool.isEqualNotNull(_currentHostname, _hostname)) {
				return CONNECT_RESULT.CONNECTED;
			}
			
			//销毁已连接
			stop();
			
			//正在启动
			_isLaunchIng = true;
			
			//等待处理结果
			final WaitResult waitResult = new WaitResult();
			
			ThreadUtil.doThread(new Runnable() {
				@Override
				public void run() {
					// Each connection gets its own event loop group, and the finally below shuts
					// it down when this connection's worker ends.
					NioEventLoopGroup group = new NioEventLoopGroup();
					ChannelFuture channelFuture_ = null;
					try {
						// The settings are copied once, so setters called during the attempt do
						// not mix values within it.
						int port = _port;
						String hostname = _hostname;
						int connectTimeout = _connectTimeout;
						
						//检查参数
						if(!SmallTool.isEmpty(hostname) && port > 0 && port <= 65535) {
							Bootstrap bootstrap = new Bootstrap();
							bootstrap.group(group);
							bootstrap.channel(NioSocketChannel.class);
							bootstrap.remoteAddress(new InetSocketAddress(hostname, port));
							bootstrap.handler(clientChannelInitializerListener);
							
							bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeout);
							bootstrap.option(ChannelOption.TCP_NODELAY, true);
							bootstrap.option(ChannelOption.SO_REUSEADDR, true);
							bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
							bootstrap.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
							// The receive buffer size adapts between a 64-byte minimum and a
							// 65536-byte maximum, starting at 100 bytes.
							bootstrap.option(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64, 100, 65536));		/*并不是每次配置多少就使用多大内存，而是支持多级别内存的自动调节*/
							
							// Subclasses can override or add Bootstrap options here; this runs
							// after the defaults above, so their values win.
							onConnectStartInit(bootstrap);
							
							// Set before connecting, as channelActive passes them to onConnected.
							_currentPort = port;
							_currentHostname = hostname;
							// The listener is attached before sync(). A failed connect therefore
							// both schedules a retry through operationComplete and throws out of
							// sync() into the catch, which reports it.
							channelFuture_ = bootstrap.connect().addListener(clientChannelInitializerListener).sync();
							
							//主动关闭之前的连接
							try {
								// Normally null after the stop() in the caller. A channel still
								// recorded here is closed before the new future takes its place.
								if(_channelFuture != null) {
									Channel channel = _channelFuture.channel();
									if(channel != null) channel.close();
								}
							}catch(Throwable th) {
							}
							
							_channelFuture = channelFuture_;
						}
						
						// This releases the waiting caller as soon as the connection is up, or
						// right away when the parameters were invalid, before the worker blocks.
						waitResult.informResult();
						
						// The worker stays blocked here for the whole life of the connection, so
						// the finally block runs only once the channel has closed.
						if(channelFuture_ != null) channelFuture_.channel().closeFuture().sync();
					}catch(Throwable th) {
						onExceptionCaught(th);
					}finally {
						_isLaunchIng = false;
						// This is cleared only if the field still holds this worker's future, so a
						// newer connection set up by another start() is not lost.
						if(_channelFuture == channelFuture_) _channelFuture = null;
						
						group.shutdownGracefully();
						
						// This second signal covers the failure path, where the first informResult
						// was never reached. On success it comes after the caller has already
						// continued.
						waitResult.informResult();
					}
				}
			});
			
			//等待结果
			waitResult.start();
			
			// The result is read from the shared state after the wait, not from the worker. A
			// connection that closes at once therefore reports CONNECT_FAILURE.
			if(isLaunched() && isActive()) return CONNECT_RESULT.CONNECTED;
			else return CONNECT_RESULT.CONNECT_FAILURE;
		}finally {
			connectLock.unlock();
		}
	}
	
	/**
	 * 已启动连接（不一定要激活）
	 * @return true:已连接 false:未连接
	 */
	public boolean isLaunched(){
		// A successful connect is enough; a channel that has since closed still counts until
		// _channelFuture is cleared.
		ChannelFuture channelFuture_ = _channelFuture;
		if(channelFuture_ != null && channelFuture_.isSuccess() && !channelFuture_.isCancelled()) return true;
		else return false;
	}
	
	/**
	 * 关闭客户端
	 */
	public void stop(){
		// The channel is recorded in _stoppedChannel only while it is still active, because only
		// an active channel will fire channelInactive. The fields are cleared in finally even if
		// close() throws, and such errors are ignored.
		connectLock.lock();
		try {
			ChannelFuture channelFuture_ = _channelFuture;
			if(channelFuture_ != null) {
				Channel channel = channelFuture_.channel();
				if(channel.isActive()) _stoppedChannel = channel;
				channel.close();
			}
		}catch(Throwable th) {
		}finally {
			_isLaunchIng = false;
			_channelFuture = null;
			connectLock.unlock();
		}
	}
	
	/**
	 * 异步关闭客户端
	 */
	public void asynStop(){
		ThreadUtil.doThread(new Runnable() {
			@Override
			public void run() {
				stop();
			}
		});
	}
	
	/**
	 * 异步重连服务端
	 */
	public void asynReconnect() {
		ThreadUtil.doThread(new Runnable() {
			@Override
			public void run() {
				reconnect();
			}
		});
	}
	
	/**
	 * 重连服务端
	 */
	public CONNECT_RESULT reconnect(){
		// stop() marks the current channel as deliberately closed, so only the start() here
		// connects again and no second one comes from channelInactive.
		stop();
		return start();
	}

	/**
	 * channel是否活跃
	 * @return true:已连接 false:未连接
	 */
	public boolean isActive(){
		// This check has a side effect. A future that succeeded but whose channel is no longer
		// active triggers stop(), which clears _channelFuture, so a later isLaunched() returns
		// false.
		ChannelFuture channelFuture_ = _channelFuture;
		if(channelFuture_ != null && channelFuture_.isSuccess()) {
			Channel channel = null;
			try {
				channel = channelFuture_.channel();
				if(channel != null && channel.isActive()) {
					return true;
				}else {
					stop();
				}
			}catch(Throwable th) {
				onExceptionCaught(th);
			}
		}
		return false;
	}
	
	/**
	 * 写数据（需要先调用start方法，数据会缓存到缓存中）
	 * @param data
	 * @return true:写入成功 false:写入失败
	 */
	public boolean write(byte[] data) {
		// The array is copied into a new unpooled buffer; a null or empty array returns false
		// without writing.
		if(data != null && data.length != 0) return write(Unpooled.copiedBuffer(data));
		return false;
	}
	
	/**
	 * 写数据（需要先调用start方法，数据会缓存到缓存中）
	 * @param buf
	 * @return true:写入成功 false:写入失败
	 */
	public boolean write(ByteBuf buf) {
		// A null or unreadable buffer returns false and is left to the caller. Past this check the
		// buffer is either handed to the channel or released here on failure.
		if(buf == null || !buf.isReadable()) return false;
		
		writeLock.lock();
		try {
			// write only queues the data in the channel's outbound buffer; nothing is sent until
			// flush() or a writeAndFlush call.
			if(isActive()) {
				_channelFuture.channel().write(buf);
				return true;
			}else {
				
				//自动尝试重连发送数据
				if(_isAutoReconnection && start() == CONNECT_RESULT.CONNECTED && isActive()) {
					_channelFuture.channel().write(buf);
					return true;
				}
				
				//释放内存
				NettyByteBufUtil.release(buf);
				
				return false;
			}
		}catch(Throwable th) {
			NettyByteBufUtil.release(buf);
			
			onExceptionCaught(th);
			return false;
		}finally {
			writeLock.unlock();
		}
	}
	
	/**
	 * 刷新发送缓冲区
	 */
	public void flush(){
		// This takes writeLock, so a flush cannot run between another thread's write and its own
		// flush.
		writeLock.lock();
		try {
			if(isActive()) {
				ChannelFuture channelFuture_ = _channelFuture;
				channelFuture_.channel().flush();
			}
		}catch(Throwable th) {
			onExceptionCaught(th);
		}finally {
			writeLock.unlock();
		}
	}
	
	/**
	 * 写数据并刷新到网络（需要先调用start方法，数据会缓存到缓存中）
	 * @param data
	 */
	public boolean writeAndFlush(byte[] data) {
		if(data != null && data.length != 0) return writeAndFlush(Unpooled.copiedBuffer(data));
		return false;
	}
	
	/**
	 * 写数据并刷新到网络（需要先调用start方法，数据会缓存到缓存中）
	 * @param buf
	 * @return true:写入成功 false:写入失败
	 */
	public boolean writeAndFlush(ByteBuf buf) {
		return writeAndFlush(buf, false);
	}
	
	/**
	 * 写数据并刷新到网络（需要先调用start方法，数据会缓存到缓存中）
	 * @param buf
	 * @param isSyncWrite	是否同步写数据（不缓存数据到缓冲区）
	 * @return true:写入成功 false:写入失败
	 */
	public boolean writeAndFlush(ByteBuf buf, boolean isSyncWrite) {
		if(buf == null || !buf.isReadable()) return false;
		
		writeLock.lock();
		try {
			if(isActive()) {
				ChannelFuture channelFuture_ = _channelFuture;
				// With isSyncWrite, the call waits for the write to complete and returns its
				// success. A failed write makes sync() throw, which sends it to the catch below.
				if(isSyncWrite) return channelFuture_.channel().writeAndFlush(buf).sync().isSuccess();
				else {
					channelFuture_.channel().writeAndFlush(buf);
					return true;
				}
			}else {
				//自动尝试重连发送数据
				if(_isAutoReconnection && start() == CONNECT_RESULT.CONNECTED && isActive()) {
					ChannelFuture channelFuture_ = _channelFuture;
					if(isSyncWrite) return channelFuture_.channel().writeAndFlush(buf).sync().isSuccess();
					else {
						channelFuture_.channel().writeAndFlush(buf);
						return true;
					}
				}
				
				//释放内存
				NettyByteBufUtil.release(buf);
				
				return false;
			}
		}catch(Throwable th) {
			NettyByteBufUtil.release(buf);
			
			onExceptionCaught(th);
			return false;
		}finally {
			writeLock.unlock();
		}
	}
	
	/**
	 * 获取当前Channel
	 * @return
	 */
	public Channel getChannel() {
		// This can return null when no connection exists; the channel returned may already be
		// closed.
		ChannelFuture channelFuture_ = _channelFuture;
		if(channelFuture_ == null) return null;
		return channelFuture_.channel();
	}
	
	/**
	 * 获取当前剩余未处理的消息
	 * @return
	 */
	public int getCurrentMessageCount(){
		// The count is taken from the dispose queue, so it only reflects messages received with
		// synchronous dispose turned off.
		return _messageDisposeQuence.getCurrentMessageCount();
	}
	
	/**
	 * 获取到目前为止，能处理的消息数量总数
	 * @return
	 */
	public long getTotalMessageCount(){
		return _messageDisposeQuence.getTotalMessageCount();
	}
	
	/**
	 * 获取消息处理线程数
	 * @return
	 */
	public int getDisposeThreadCount(){
		return _messageDisposeQuence.getDisposeThreadCount();
	}
	
	/**
	 * 清除总共处理消息数量统计
	 */
	public void clearTotalMessageCount(){
		_messageDisposeQuence.clearTotalMessageCount();
	}
	
	/**
	 * 是否正在连接
	 * @return
	 */
	public boolean isLaunchIng() {
		return _isLaunchIng;
	}
	
	/**
	 * These delegate directly to the dispose queue and have no effect when isUseSyncDispose is
	 * true.
	 */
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

	public long getReaderIdleTime() {
		return _readerIdleTime;
	}

	public void setReaderIdleTime(long readerIdleTime) {
		this._readerIdleTime = readerIdleTime;
	}

	public long getWriterIdleTime() {
		return _writerIdleTime;
	}

	public void setWriterIdleTime(long writerIdleTime) {
		this._writerIdleTime = writerIdleTime;
	}

	public long getAllIdleTime() {
		return _allIdleTime;
	}

	public void setAllIdleTime(long allIdleTime) {
		this._allIdleTime = allIdleTime;
	}
	
	/**
	 * When true, onReceived runs on the Netty event loop thread and the dispose queue is bypassed.
	 */
	public boolean getIsUseSyncDispose() {
		return isUseSyncDispose;
	}

	public void setIsUseSyncDispose(boolean isUseSyncDispose) {
		this.isUseSyncDispose = isUseSyncDispose;
	}

	public Timepiece getMessageDisposeQuenceTimepiece() {
		return _messageDisposeQuence.getTimepiece();
	}
	
	public int getPort() {
		return _port;
	}

	public void setPort(int port) {
		this._port = port;
	}

	public String getHostname() {
		return _hostname;
	}

	public void setHostname(String hostname) {
		this._hostname = hostname;
	}

	public long getReconnectionInterval() {
		return _reconnectionInterval;
	}

	public void setReconnectionInterval(long reconnectionInterval) {
		this._reconnectionInterval = reconnectionInterval;
	}

	public boolean getIsAutoReconnection() {
		return _isAutoReconnection;
	}

	public void setIsAutoReconnection(boolean isAutoReconnection) {
		this._isAutoReconnection = isAutoReconnection;
	}

	public int getConnectTimeout() {
		return _connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		// A negative timeout becomes 0. For Netty's CONNECT_TIMEOUT_MILLIS, 0 means no connect
		// timeout is scheduled.
		if(connectTimeout < 0) connectTimeout = 0;
		this._connectTimeout = connectTimeout;
	}
	
	/**
	 * Added last to each channel's pipeline, after the IdleStateHandler. It turns Netty events
	 * into the subclass callbacks and catches callback exceptions so they do not reach the
	 * pipeline.
	 */
	private final class CustomSimpleChannelInboundHandler extends SimpleChannelInboundHandler<ByteBuf>{
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) throws Exception {
			try {
				// SimpleChannelInboundHandler releases msg after this method returns. In sync
				// mode, onReceived must therefore finish with the buffer, or retain it, before
				// returning.
				if(getIsUseSyncDispose()) {
					onReceived(msg);
				}else {
					// retain() adds a reference so the buffer outlives the automatic release. If
					// the queue refuses it, that extra reference is dropped here instead.
					if(!_messageDisposeQuence.addNewMessage(msg.retain())) {
						System.err.println("添加新消息到处理队列失败："+msg);
						ReferenceCountUtil.release(msg);
					}
				}
			}catch(Throwable th) {
				onExceptionCaught(th);
			}
		}
		
		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			try {
				// Only idle events are turned into callbacks, each by its state; anything else
				// goes on down the pipeline.
				if(evt instanceof IdleStateEvent) {
					IdleStateEvent event = (IdleStateEvent)evt;
					if(event.state() == IdleState.READER_IDLE) {
						onReaderIdleEvent();
					}else if(event.state() == IdleState.WRITER_IDLE) {
						onWriterIdleEvent();
					}else if(event.state() == IdleState.ALL_IDLE){
						onAllIdleEvent();
					}else {
						super.userEventTriggered(ctx, evt);
					}
				}else {
					super.userEventTriggered(ctx, evt);
				}
			}catch(Throwable th) {
				onExceptionCaught(th);
			}
		}
		
		@Override
		public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
			try {
				onHandlerAdded();
			}catch(Throwable th) {
				onExceptionCaught(th);
			}
		}
		
		@Override
		public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
			try {
				onHandlerRemoved();
			}catch(Throwable th) {
				onExceptionCaught(th);
			}
		}
		
		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			try {
				// These fields were set in start() before connect() was called, so they name the
				// address this channel connected to.
				onConnected(_currentHostname, _currentPort);
			}catch(Throwable th) {
				onExceptionCaught(th);
			}
		}
		
		/**
		 * 连接中断后自动重连，stop()主动关闭的通道除外
		 */
		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			try {
				onDisconnected();
			}catch(Throwable th) {
				onExceptionCaught(th);
			}
			// A channel closed by stop() is matched against _stoppedChannel and does not
			// reconnect. Any other drop schedules start() after the interval, with a negative
			// interval treated as 0.
			if(_isAutoReconnection && ctx.channel() != _stoppedChannel) {
				ThreadUtil.timeOut(new Runnable() {
					@Override
					public void run() {
						start();
					}
				}, _reconnectionInterval < 0 ? 0 : _reconnectionInterval, TimeUnit.MILLISECONDS);
			}
		}
		
		/**
		 * channel状态改变触发该方法
		 */
		@Override
		public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
			final Channel channel = ctx.channel();
			// When the outbound buffer has passed its high-water mark and the channel is still up,
			// a flush is started on another thread to drain it.
			if(NettyHelp.isActive(channel) && !channel.isWritable()) {
				ThreadUtil.doThread(new Runnable() {
					@Override
					public void run() {
						try {
							if(NettyHelp.isActive(channel)) channel.flush();
						}catch(Exception cause) {
							onExceptionCaught(cause);
						}
					}
				});
			}
		}
		
		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			try {
				//如果是向源端输出异常，说明不可用则，主动关闭通道
				if(cause instanceof IOException && ctx.channel().isActive()) ctx.close();
			}catch(Exception cause_) {
				onExceptionCaught(cause_);
			}
			
			try {
				onExceptionCaught(cause);
			}catch(Throwable th) {
				onExceptionCaught(th);
			}
		}
	}
	
	/**
	 * The initializer runs for each new channel, and operationComplete for each connect attempt,
	 * because start() registers this one instance in both places.
	 */
	private class ClientChannelInitializerListener extends ChannelInitializer<SocketChannel> implements ChannelFutureListener{
		@Override
		protected void initChannel(SocketChannel ch) throws Exception {
			ChannelPipeline pipeline = ch.pipeline();
			// A new IdleStateHandler is built for each channel, so changes to the idle times take
			// effect on the next connection.
			pipeline.addLast(new IdleStateHandler(getReaderIdleTime(), getWriterIdleTime(), getAllIdleTime(), TimeUnit.MILLISECONDS));
                                                                      
			//增加真实业务逻辑处理handler，需要由客户自行实现扩展
			pipeline.addLast(new CustomSimpleChannelInboundHandler());
			
			onInitChannel(ch, pipeline);
		}
		
		//连接失败默认重连
		@Override
		public void operationComplete(ChannelFuture channelFuture) throws Exception {
			// Only failed connects act here. With an interval of 2000, the retry calls start() two
			// seconds later, and start() returns CONNECTED if another path has already connected.
			if(!channelFuture.isSuccess()) {
				if(_isAutoReconnection) {
					ThreadUtil.timeOut(new Runnable() {
						@Override
						public void run() {
							start();
						}
					}, _reconnectionInterval < 0 ? 0 : _reconnectionInterval, TimeUnit.MILLISECONDS);
				}
			}
		}
	}
}
