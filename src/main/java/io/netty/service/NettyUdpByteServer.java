/*
 * Binds a Netty UDP channel on a configured port and passes each received datagram's bytes to the
 * subclass's onReceived. That call happens either directly on the event loop or through a message
 * queue worked on other threads. start() does the bind on a separate thread and waits through a
 * WaitResult until the bind succeeds or fails. It holds connectLock, so starts and stops do not
 * interleave while _channelFuture changes. isLaunched, isActive and sendDatagram all read that
 * future, and sendDatagram writes through its channel under writeLock, starting the server first
 * if it is not active.
 */
package io.netty.service;

import com.java.comn.assist.Timepiece;
import com.java.comn.thread.MessageDisposeQuence;
import com.java.comn.thread.WaitResult;
import com.java.comn.util.ByteConverter;
import com.java.comn.util.SmallTool;
import com.java.comn.util.ThreadUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.buffer.Unpooled;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Netty UDP字节流服务器
 * @ClassName:  NettyUdpByteServer   
 */
public abstract class NettyUdpByteServer {
	
	/**
	 * Copies each packet's bytes out of Netty's buffer before passing them on, so onReceived and
	 * queued messages keep only a plain array and never the ByteBuf that
	 * SimpleChannelInboundHandler releases after channelRead0 returns.
	 */
	private final class CustomSimpleChannelInboundHandler extends  SimpleChannelInboundHandler<io.netty.channel.socket.DatagramPacket>{
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, io.netty.channel.socket.DatagramPacket packet) throws Exception {
			try{
				ByteBuf buf = packet.content();
				byte[] data = new byte[buf.readableBytes()];
				buf.readBytes(data);
				// The sync path runs onReceived on the event loop thread, so a slow handler delays
				// later datagrams. Otherwise a ChannelMessage is queued, and if the queue refuses
				// it the payload is printed as hex and dropped.
				if(getIsUseSyncDispose()){
					onReceived(packet.sender(), data);
				}else if(!_messageDisposeQuence.addNewMessage(new ChannelMessage(packet.sender(), data))){
					System.err.println("添加新消息到处理队列失败："+ByteConverter.byteToHexString(data));
				}
			}catch(Throwable e){
				onExceptionCaught(e);
			}
		}
		
		@Override  
		public void userEventTriggered(final ChannelHandlerContext ctx, Object evt) throws Exception {
			try {
				if(evt instanceof IdleStateEvent) {
					IdleStateEvent event = (IdleStateEvent)evt;
					if(event.state() == IdleState.READER_IDLE) {
						onReaderIdleEvent(ctx.channel());
					} else if(event.state() == IdleState.WRITER_IDLE) {
						onWriterIdleEvent(ctx.channel());
					} else if(event.state() == IdleState.ALL_IDLE) {
						onAllIdleEvent(ctx.channel());
					}else{
						super.userEventTriggered(ctx, evt);
					}
				}else{
					super.userEventTriggered(ctx, evt);
				}
			}catch(Throwable e){
				onExceptionCaught(e);
			}
		}
		
		/**
		 * When the channel stops being writable, the flush runs on another thread. Activity is
		 * checked again inside the runnable because the channel may close before that thread runs.
		 */
		public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
			Channel channel = ctx.channel();
			if(NettyHelp.isActive(channel)){
				if(!channel.isWritable()){
					ThreadUtil.doThread(new Runnable(){
						public void run() {
							try{
								if(NettyHelp.isActive(channel)){
									channel.flush();
								}
							}catch(Exception e){
								onExceptionCaught(e);
							}
						}
					});
				}
			}
		}
		
		/**
		 * Each step has its own try, so a failing close still lets the cause reach
		 * onExceptionCaught. The channel is closed only for an IOException, and only if it is
		 * still active.
		 */
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause){
			try{
				if(cause instanceof IOException){
					if(ctx.channel().isActive()){
						ctx.close();
					}
				}
			}catch(Exception e){
				onExceptionCaught(e);
			}
			try{
				onExceptionCaught(cause);
			}catch(Throwable e){
				onExceptionCaught(e);
			}
		}
	}
	
	/**
	 * Builds each new channel's pipeline with idle detection first and the inbound handler second.
	 * Handlers that onInitChannel adds come after both.
	 */
	private final class ClientChannelInitializer extends ChannelInitializer<NioDatagramChannel> {
		@Override
		protected void initChannel(NioDatagramChannel ch) throws Exception {
			ChannelPipeline pipeline = ch.pipeline();
			// Idle times are read once, when the channel is set up, so setter changes apply only
			// from the next start. An all-idle time of 0 disables that check, so ALL_IDLE is
			// then never raised by this handler.
			pipeline.addLast(new IdleStateHandler(_readerIdleTime, _writerIdleTime, _allIdleTime, TimeUnit.MILLISECONDS));
			pipeline.addLast(new CustomSimpleChannelInboundHandler());
			onInitChannel(ch, pipeline);
		}
	}
	
	/**
	 * One initializer instance is handed to every Bootstrap that start builds.
	 */
	private ClientChannelInitializer clientInitializer = new ClientChannelInitializer();
	/**
	 * Reentrant because start calls stop while holding it, and sendDatagram can call start.
	 */
	private final ReentrantLock connectLock = new ReentrantLock();
	/**
	 * Serialises sendDatagram, so the interval check and the _lastWriteTime update belong to the
	 * same write.
	 */
	private final ReentrantLock writeLock = new ReentrantLock();
	private long _lastWriteTime;
	/**
	 * A value of 0 or less never pauses writes.
	 */
	private long _writeIntervalTime = 0;
	public void onMonitorStarted(int port){}
	public void onMonitorClosed(){}
	public void onConnectStartInit(Bootstrap bootstrap){}
	public void onInitChannel(NioDatagramChannel ndc,ChannelPipeline pipeline){}
	public void onReaderIdleEvent(Channel channel){}
	public void onWriterIdleEvent(Channel channel){}
	public void onAllIdleEvent(Channel channel){}
	public void onMessageDisposeFinish(){}
	public void onExceptionCaught(Throwable cause){cause.printStackTrace();}
	public abstract void onReceived(InetSocketAddress sender, byte[] data);
	/**
	 * Volatile because the bind thread and stop write it, while isLaunched, isActive and
	 * sendDatagram read it without the lock.
	 */
	private volatile ChannelFuture _channelFuture;
	private volatile boolean _isLaunchIng;
	private int _port;
	/**
	 * Port of the last successful bind. start compares it with _port, so setPort followed by start
	 * rebinds.
	 */
	private int _currentPort;
	/**
	 * After 10000 ms with no datagram read, READER_IDLE fires. Writer and all-idle times default
	 * to 0, which leaves those checks off.
	 */
	private long _readerIdleTime = 10000;
	private long _writerIdleTime;
	private long _allIdleTime;
	private boolean isReuseaddr;
	private boolean isUseSyncDispose;
	
	public NettyUdpByteServer(){}
	
	public NettyUdpByteServer(int tport){
		_port = tport;
	}
	
	public void asynStart(){
		ThreadUtil.doThread(new Runnable() {
			public void run() {
				start();
			}
		});
	}
	
	/**
	 * Ports outside 1..65535 return PARAM_ERROR without touching the channel. The lock-free check
	 * skips locking when the server is already bound. The repeat under the lock stops two callers
	 * from both binding. Example: bound on 8000, then setPort(8001) and start(): _currentPort is
	 * 8000, so stop closes the old channel and 8001 is bound.
	 */
	public LAUNCH_RESULT start(){
		if(_port <= 0 || _port > 65535){
			return LAUNCH_RESULT.PARAM_ERROR;
		}
		if(isLaunched() && _currentPort == _port){
			return LAUNCH_RESULT.LAUNCHED;
		}
	    connectLock.lock();
	    try{
	    	if(isLaunched() && _currentPort == _port){
	    		return LAUNCH_RESULT.LAUNCHED;
	    	}
	    	stop();
	    	_isLaunchIng = true;
	    	final WaitResult waitResult = new WaitResult();
			ThreadUtil.doThread(new Runnable(){
				public void run() {
					// This thread owns the event loop group and shuts it down in finally, once the
					// channel closes or the bind fails.
					NioEventLoopGroup bossGroup = new NioEventLoopGroup(); //no 参数指的是线程数量默认是cpu_core*2
			        ChannelFuture future = null;
			        try{
			        	int port = NettyUdpByteServer.this._port;
			        	Bootstrap bootstrap = new Bootstrap();
			            bootstrap.channel(NioDatagramChannel.class);
			            bootstrap.group(bossGroup);
			            bootstrap.handler(clientInitializer);
			            bootstrap.option(ChannelOption.SO_BROADCAST, true);
			            bootstrap.option(ChannelOption.SO_REUSEADDR, isReuseaddr());
			            bootstrap.option(ChannelOption.SO_RCVBUF, 5*1024*1024);
			            bootstrap.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
			            bootstrap.option(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64, 1024, 65536));
			            onConnectStartInit(bootstrap);
			          	// If the bind fails, sync throws and control goes to catch and finally.
			          	// They wake start with _channelFuture still empty, so start returns
			          	// LAUNCH_FAILURE.
			          	future = bootstrap.bind(port).sync();
			          	//释放旧的连接
			          	try{
			          		// Any channel still held in _channelFuture is closed before the new
			          		// one replaces it, and errors there are ignored.
			          		if(_channelFuture != null){
			          			Channel channel = _channelFuture.channel();
			          			if(channel != null){
			          				channel.close();
			          			}
			          		}
			          	}catch(Throwable e){}
			          	_channelFuture = future;
			          	_isLaunchIng = false;
			          	onMonitorStarted(port);
			          	_currentPort = port;
			          	// Releases the waiting start once the channel is published. This thread
			          	// then waits on closeFuture until stop or an error closes the channel.
			          	waitResult.informResult();
			            future.channel().closeFuture().sync();
			            onMonitorClosed();
			        }catch(Throwable e){
			            onExceptionCaught(e);
			        }finally{
			        	_isLaunchIng = false;
			        	// Clears the field only if it still holds this thread's future, so an old
			        	// channel closing late cannot wipe a newer one.
			        	if(_channelFuture == future){
			        		_channelFuture = null;
			        	}
			        	bossGroup.shutdownGracefully();
			        	waitResult.informResult();
			        }
				}
			});
			// The outcome is read from _channelFuture after the bind thread signals.
			waitResult.start();
			return isLaunched() ? LAUNCH_RESULT.LAUNCHED : LAUNCH_RESULT.LAUNCH_FAILURE;
		}finally{
			connectLock.unlock();
		}
	}
	
	/**
	 * Does not check that the channel is still open; isActive does that.
	 */
	public boolean isLaunched(){
		ChannelFuture channelFuture = _channelFuture;
		if(channelFuture != null && channelFuture.isSuccess() && !channelFuture.isCancelled()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Clears _channelFuture even if close throws. Closing the channel lets the bind thread's
	 * closeFuture return, which calls onMonitorClosed and shuts down the event loop group.
	 */
	public void stop(){
		connectLock.lock();
		try{
			ChannelFuture channelFuture = _channelFuture;
			if(channelFuture != null){
				channelFuture.channel().close();
			}
		}catch(Throwable e){
		}finally{
			_isLaunchIng = false;
			_channelFuture = null;
			connectLock.unlock();
		}
	}
	
	public void asynRestart(){
		ThreadUtil.doThread(new Runnable(){
			public void run() {
				restart();
			}
		});
	}
	
	/**
	 * stop clears _channelFuture, so the following start always binds again.
	 */
	public LAUNCH_RESULT restart(){
		stop();
		return start();
	}
	
	/**
	 * Consumer side of the async path. Each queued message goes to onReceived, and failures are
	 * reported through this server's onExceptionCaught.
	 */
	private MessageDisposeQuence<ChannelMessage> _messageDisposeQuence = new MessageDisposeQuence<ChannelMessage>() {
		public void doDispose(ChannelMessage channelMessage) {
			try{
				onReceived(channelMessage.sender, channelMessage.data);
			}catch(Throwable e){
				onExceptionCaught(e);
			}
		}
		public void onDisposeFinish(){
			onMessageDisposeFinish();
		}
		public void onExceptionCaught(Throwable cause){
			NettyUdpByteServer.this.onExceptionCaught(cause);
		}
	};
	
	public int getCurrentMessageCount(){
		return _messageDisposeQuence.getCurrentMessageCount();
	}
	
	public long getTotalMessageCount(){
		return _messageDisposeQuence.getTotalMessageCount();
	}
	
	public int getDisposeThreadCount(){
		return _messageDisposeQuence.getDisposeThreadCount();
	}
	
	public void clearTotalMessageCount(){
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
	
	public void setNewMessageMaxThreadNumber(
			int newMessageMaxThreadNumber) {
		_messageDisposeQuence.setNewMessageMaxThreadNumber(newMessageMaxThreadNumber);
	}
	
	public int getCelerityDisposeThreadTime() {
		return _messageDisposeQuence.getCelerityDisposeThreadTime();
	}
	
	public void setCelerityDisposeThreadTime(int celerityDisposeThreadTime) {
		_messageDisposeQuence.setCelerityDisposeThreadTime(celerityDisposeThreadTime);
	}

	/**
	 * Has a side effect: if the bind succeeded but the channel is no longer active, stop clears
	 * the future, so the next send starts the server again.
	 */
	public boolean isActive(){
		ChannelFuture channelFuture = _channelFuture;
		if(channelFuture != null && channelFuture.isSuccess()){
			try{
				Channel channel = channelFuture.channel();
				if(channel != null && channel.isActive()){
					return true;
				}else{
					stop();
				}
			}catch(Throwable e){
				onExceptionCaught(e);
			}
		}
		return false;
	}
	
	/**
	 * Returns false for an empty hostname or a port of 0 or less. No upper bound is checked here.
	 */
	public static boolean sendTempDatagram(String hostname, int port, byte[] data){
		if(SmallTool.isEmpty(hostname) || port <= 0){
			return false;
		}else{
			return sendTempDatagram(new InetSocketAddress(hostname, port), data);
		}
	}
	
	/**
	 * Sends from a new DatagramSocket on an ephemeral port that is closed after one send. It does
	 * not use the server channel, so replies come back to a different port. Errors are printed and
	 * give false.
	 */
	public static boolean sendTempDatagram(InetSocketAddress address, byte[] data){
		if(address == null){
			return false;
		}
		if(data == null){
			return false;
		}
		try{
			DatagramPacket dp = new DatagramPacket(data, data.length, address);
			DatagramSocket datagramSocket = new DatagramSocket();
			try{
				datagramSocket.send(dp);
			}finally{
				datagramSocket.close();
			}
			return true;
		}catch(Throwable e){
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean sendDatagram(InetSocketAddress address, byte[] data){
		return sendDatagram(address, data, false);
	}
	
	/**
	 * The bytes are copied into a new buffer, so the caller may reuse the array. If the last write
	 * was in the same millisecond or later, the thread sleeps the interval first. Example:
	 * interval 5 and two sends in one millisecond, so the second sleeps 5 ms. Async mode returns
	 * true once the write is queued; sync mode waits for the write future.
	 */
	public boolean sendDatagram(InetSocketAddress address, byte[] data, boolean isSyncWrite){
		if(address == null){
			return false;
		}
		if(data == null){
			return false;
		}
		writeLock.lock();
		try{
			io.netty.channel.socket.DatagramPacket dp = new io.netty.channel.socket.DatagramPacket(Unpooled.copiedBuffer(data), address);
			if(System.currentTimeMillis() <= _lastWriteTime && _writeIntervalTime > 0){
				ThreadUtil.sleep(_writeIntervalTime);
			}
			if(isActive()){
				_lastWriteTime = System.currentTimeMillis();
				ChannelFuture channelFuture = _channelFuture;
				if(isSyncWrite){
					return channelFuture.channel().writeAndFlush(dp).sync().isSuccess();
				}else{
					channelFuture.channel().writeAndFlush(dp);
					return true;
				}
			}else{
				// Tries to start the server. If that fails, or the channel still is not active,
				// the buffer was never handed to Netty and is released here.
				if(start() == LAUNCH_RESULT.LAUNCHED){
					if(isActive()){
						_lastWriteTime = System.currentTimeMillis();
						ChannelFuture channelFuture = _channelFuture;
						if(isSyncWrite){
							return channelFuture.channel().writeAndFlush(dp).sync().isSuccess();
						}else{
							channelFuture.channel().writeAndFlush(dp);
							return true;
						}
					}
				}
				NettyByteBufUtil.release(dp);
			}
		}catch(Throwable e){
			onExceptionCaught(e);
		}finally{
			writeLock.unlock();
		}
		return false;
	}
	
	public long getLastWriteTime() {
		return _lastWriteTime;
	}

	public long getWriteIntervalTime() {
		return _writeIntervalTime;
	}
	
	/**
	 * Used as a sleep in milliseconds by sendDatagram.
	 */
	public void setWriteIntervalTime(long writeIntervalTime) {
		_writeIntervalTime = writeIntervalTime;
	}
	
	public Timepiece getMessageDisposeQuenceTimepiece(){
		return _messageDisposeQuence.getTimepiece();
	}
	
	public long getReaderIdleTime() {
		return _readerIdleTime;
	}

	/**
	 * Takes effect when the next channel is initialised.
	 */
	public void setReaderIdleTime(long readerIdleTime) {
		_readerIdleTime = readerIdleTime;
	}

	public long getWriterIdleTime() {
		return _writerIdleTime;
	}

	public void setWriterIdleTime(long writerIdleTime) {
		_writerIdleTime = writerIdleTime;
	}

	public long getAllIdleTime() {
		return _allIdleTime;
	}

	public void setAllIdleTime(long allIdleTime) {
		_allIdleTime = allIdleTime;
	}

	public boolean isReuseaddr() {
		return isReuseaddr;
	}

	/**
	 * Returns this for chaining. The option is applied at the next bind.
	 */
	public NettyUdpByteServer setIsReuseaddr(boolean isReuseaddr) {
		this.isReuseaddr = isReuseaddr;
		return this;
	}

	public boolean getIsUseSyncDispose() {
		return isUseSyncDispose;
	}

	/**
	 * Read for every packet, so a change affects the very next datagram.
	 */
	public void setIsUseSyncDispose(boolean isUseSyncDispose) {
		this.isUseSyncDispose = isUseSyncDispose;
	}

	/**
	 * Pairs a sender with its copied bytes while they wait in the queue.
	 */
	private final class ChannelMessage{
		private InetSocketAddress sender;
		private byte[] data;
		public ChannelMessage(InetSocketAddress sender, byte[] data){
			this.sender = sender;
			this.data = data;
		}
	}
	public int getPort() {
		return _port;
	}
	
	/**
	 * Takes effect on the next start, which rebinds if this differs from the bound port.
	 */
	public void setPort(int port) {
		_port = port;
	}
}
