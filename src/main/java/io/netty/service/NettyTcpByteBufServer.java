/*
 * Runs a Netty TCP server that hands each received ByteBuf and each connection, idle and error
 * event to overridable callbacks. start() binds on a background thread and blocks the caller until
 * that thread reports success or failure, while stop() closes the bound server channel. Both are
 * serialised by connectLock. The bind thread stays alive until the server channel closes and then
 * shuts down its event loop groups. Inbound data goes straight to onReceived on the I/O thread
 * when sync dispose is on; otherwise it is queued and handled by _messageDisposeQuence.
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
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.ReferenceCountUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("unused")
public abstract class NettyTcpByteBufServer {

	
	public void onMonitorStarted(int port){};
	
	public void onMonitorClosed(){};
	
	public void onHandlerAdded(Channel channel){}
	
	public void onHandlerRemoved(Channel channel){}
	
	/**
	 * Called from channelActive on the channel's event loop; anything it throws is routed to
	 * onExceptionCaught instead of the pipeline.
	 */
	public abstract void onChannelActive(Channel channel);
	
	public abstract void onChannelInactive(Channel channel);
	
	public void onServerStartInit(ServerBootstrap bootstrap){}
	
	public void onInitChannel(SocketChannel ch,ChannelPipeline pipeline){}
	
	public void onReaderIdleEvent(Channel channel){}
	
	public void onWriterIdleEvent(Channel channel){}
	
	/**
	 * Unlike the reader and writer idle hooks, this one receives no channel, so a subclass cannot
	 * tell which connection went fully idle.
	 */
	public void onAllIdleEvent(){}
	
	public void onMessageDisposeFinish(){}
	
	/**
	 * Also called with a null channel, both by the message queue and by the bind thread, so
	 * overrides must not assume a channel is present.
	 */
	public void onExceptionCaught(Channel channel,Throwable cause){
		cause.printStackTrace();
	}
	
	/**
	 * The buffer is released once this returns: by SimpleChannelInboundHandler in sync mode, and
	 * by doDispose in queued mode. An implementation that keeps it longer must retain it itself.
	 */
	public abstract void onReceived(Channel channel,ByteBuf buf);

	private final class ClientChannelInitializer extends ChannelInitializer<SocketChannel> {
		
	    @Override
	    protected void initChannel(SocketChannel ch) throws Exception {
	    	ChannelPipeline pipeline = ch.pipeline();
	        // Idle times are read from the getters each time a channel is set up, so setter
	        // changes apply only to connections accepted later. A value of zero (the writer and
	        // all-idle default) turns that check off.
	        pipeline.addLast(new IdleStateHandler(getReaderIdleTime(), getWriterIdleTime(), getAllIdleTime(), TimeUnit.MILLISECONDS));
	        pipeline.addLast(new CustomSimpleChannelInboundHandler());
			// Called after both built-in handlers are added, so any handler the subclass adds with
			// addLast sits behind the inbound handler.
			onInitChannel(ch, pipeline);
	    }
	}
	
	
	private final class CustomSimpleChannelInboundHandler extends SimpleChannelInboundHandler<ByteBuf >{
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) throws Exception {
			try {
				if(getIsUseSyncDispose()){
					onReceived(ctx.channel(), msg);
				}else {
					// SimpleChannelInboundHandler releases msg when channelRead0 returns, so
					// retain() adds the extra reference the queued message needs. If the queue
					// refuses the message, safeRelease drops that extra reference here.
					if(!_messageDisposeQuence.addNewMessage(new ClientChannelMessage(ctx.channel(),msg.retain()))){
						ReferenceCountUtil.safeRelease(msg);
						System.err.println("添加新消息到处理队列失败："+msg);
					}
				}
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(),e);
			}
		}
		
		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception{
			try {
		        if (evt instanceof IdleStateEvent) {
		            IdleStateEvent event = (IdleStateEvent) evt;
		            if(event.state()==IdleState.READER_IDLE){
		            	onReaderIdleEvent(ctx.channel());
		            }else if(event.state()==IdleState.WRITER_IDLE){
		            	onWriterIdleEvent(ctx.channel());
		            }else if(event.state()==IdleState.ALL_IDLE){
		            	onAllIdleEvent();
		            }else{
		            	// Unknown idle states and other events are passed on to the next handler.
		            	super.userEventTriggered(ctx, evt);
		            }
		        } else {
		            super.userEventTriggered(ctx, evt);
		        }
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(),e);
			}
		}
		
        @Override
        public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
			try {
				onHandlerAdded(ctx.channel());
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(),e);
			}
        } 
        
        @Override
        public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
			try {
				onHandlerRemoved(ctx.channel());
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(),e);
			}
        }
        
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
			try {
				onChannelActive(ctx.channel());
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(),e);
			}
        } 
        
        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			try {
				onChannelInactive(ctx.channel());
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(),e); 
			}
        }
        
        @Override
        public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
        	// When the outbound buffer rises past its high-water mark and the channel becomes
        	// unwritable, a flush is started on a separate thread. The activity check is repeated
        	// inside that thread because the channel may have closed before the thread runs.
        	final Channel channel = ctx.channel();
        	if(NettyHelp.isActive(channel)){
	        	if(!channel.isWritable()){
	        		ThreadUtil.doThread(new Runnable() {
						@Override
						public void run() {
							try {
								if(NettyHelp.isActive(channel)){
									channel.flush();
								}
							} catch (Exception e) {
								onExceptionCaught(ctx.channel(),e);
							}
						}
					});
	        	}
        	}
        } 
        
	    @Override
	    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)  {
	    	try {
	    		// An I/O error closes the channel only while it is still active. Every cause, I/O
	    		// or not, is then reported through onExceptionCaught.
	    		if ( cause instanceof IOException && ctx.channel().isActive()) {
		            ctx.close();
		        }
			} catch (Exception e) {
				onExceptionCaught(ctx.channel(),e);
			}
	    	try {
				onExceptionCaught(ctx.channel(),cause);
			} catch (Throwable e) {
				onExceptionCaught(ctx.channel(),e);
			}
	    }
	    
	}
	
	/**
	 * Pairs a channel with the retained buffer read from it until the queue processes the message.
	 */
	private final class ClientChannelMessage{
		private Channel channel;
		private ByteBuf buf;
		public ClientChannelMessage(Channel channel,ByteBuf str) {
			buf=str;
			this.channel=channel;
		}
	}
	
	/**
	 * Processes queued messages: each buffer goes to onReceived and is released in finally, so the
	 * retained reference is dropped even if onReceived throws.
	 */
	private MessageDisposeQuence<ClientChannelMessage> _messageDisposeQuence = new MessageDisposeQuence<ClientChannelMessage>() {
		
		@Override
		public void doDispose(ClientChannelMessage message) {
			try {
				onReceived(message.channel, message.buf);
			} finally {
				ReferenceCountUtil.safeRelease(message.buf);
			}
		}
		@Override
		public void onDisposeFinish() {
			onMessageDisposeFinish();
		}
		
		@Override
		public void onExceptionCaught(Throwable throwable) {
			NettyTcpByteBufServer.this.onExceptionCaught(null,throwable);
		}
	};
	
	/**
	 * One initializer instance serves every accepted channel; ChannelInitializer is sharable for
	 * this purpose.
	 */
	private ClientChannelInitializer clientInitializer=new ClientChannelInitializer();
	public NettyTcpByteBufServer() {
	}
	public NettyTcpByteBufServer(int port){
		_port  = port ;
	}
	public void asynStart() {
		ThreadUtil.doThread(new Runnable() {
			@Override
			public void run() {
				start();
			}
		});
	}
	
	/**
	 * Guards start and stop. Because the lock is reentrant, start can call stop while already
	 * holding it.
	 */
	private final ReentrantLock connectLock  = new ReentrantLock();
	private volatile ChannelFuture _channelFuture ;
	private volatile  boolean _isLaunchIng ;
	private int _port ;
	private int _backlog = 1024;
	
	/**
	 * Record the port and backlog that were actually bound, so start can tell whether the current
	 * settings differ from the live server.
	 */
	private int _currentPort ;
	private int _currentBacklog;
	/**
	 * Example: if the server is bound on 8080 with backlog 1024, a second start() returns LAUNCHED
	 * without locking. After setPort(9090), start() stops the old server and binds 9090 instead.
	 */
	public LAUNCH_RESULT start() {
		if(this._port<=0 || this._port>65535){
			return LAUNCH_RESULT.PARAM_ERROR;
		}
		if(isLaunched() && this._currentPort==_port && this._currentBacklog==_backlog){
			return LAUNCH_RESULT.LAUNCHED;
		}
		connectLock.lock();
		try {
			// The check is repeated under the lock because another thread may have finished a
			// launch while this one waited.
			if(isLaunched() && this._currentPort==_port && this._currentBacklog==_backlog){
				return LAUNCH_RESULT.LAUNCHED;
			}
			stop();
			_isLaunchIng = true;
			final WaitResult  waitResult= new WaitResult();
			ThreadUtil.doThread(new Runnable() {
				@Override
				public void run() {
					// The event loop groups belong to this thread alone and are shut down in its
					// finally block when the server channel closes or binding fails.
					EventLoopGroup bossGroup = new NioEventLoopGroup();
					EventLoopGroup workerGroup = new NioEventLoopGroup();
					ChannelFuture future = null;
					try {	
						// Port and backlog are copied once so the values bound and the values
						// recorded in _currentPort and _currentBacklog always match.
						final int port = _port;
						final int backlog =_backlog;
						ServerBootstrap b = new ServerBootstrap(); 
						b.group(bossGroup, workerGroup);
						b.channel(NioServerSocketChannel.class); 
						b.childHandler(clientInitializer);
						b.option(ChannelOption.SO_BACKLOG, backlog);
						b.option(ChannelOption.SO_REUSEADDR, true);
						b.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
						// Receive buffers adapt between 64 bytes and 64 KiB, starting at 100
						// bytes.
						b.option(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64,100,64*1024));
						
						b.childOption(ChannelOption.SO_REUSEADDR, true);
						b.childOption(ChannelOption.TCP_NODELAY, true);  
						b.childOption(ChannelOption.SO_KEEPALIVE, true);  
						b.childOption(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
						b.childOption(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64,100,64*1024));
						// Called after the defaults are set, so a subclass can override any option
						// or handler configured above.
						onServerStartInit(b);
						future = b.bind(port).sync();
						try {
							// Closes any server channel published since stop() ran, so only the
							// newly bound one remains in _channelFuture.
							if(_channelFuture!=null){
								Channel localChannel = _channelFuture.channel();
								if(localChannel!=null){
									localChannel.close();
								}
							}
						} catch (Throwable t) {
						}
						_channelFuture = future;
						_isLaunchIng=false;
						onMonitorStarted(port);
						_currentPort=port;
						_currentBacklog=backlog;

						// Signalled only after _channelFuture is published, so the waiting
						// caller's isLaunched() check sees the new server.
						waitResult.informResult();
						// Blocks this thread for the whole life of the server; onMonitorClosed
						// runs only after the server channel closes.
						future.channel().closeFuture().sync();
						onMonitorClosed();
					} catch (Throwable t) {
						onExceptionCaught(null,t);
					}finally{
						_isLaunchIng=false;
						// Cleared only if it still refers to this bind; a later start may already
						// have published its own future.
						if(_channelFuture==future){
							_channelFuture=null;
						}
						workerGroup.shutdownGracefully();
						bossGroup.shutdownGracefully();
						// A second signal in finally covers the failure path, where binding threw
						// before the first signal was reached.
						waitResult.informResult();
					}
				}
			});
			waitResult.start();
			// Reports the result seen after the wait: a failed bind leaves _channelFuture null,
			// which gives LAUNCH_FAILURE.
			return isLaunched()? LAUNCH_RESULT.LAUNCHED : LAUNCH_RESULT.LAUNCH_FAILURE;
		} finally{
			connectLock.unlock();
		}
	}
	public boolean isLaunched(){
		ChannelFuture channelFuture = _channelFuture ;
		// The future must exist, have succeeded and not be cancelled; stop() nulls it, so a
		// stopped server reports false.
		if(channelFuture!=null && channelFuture.isSuccess() && !channelFuture.isCancelled()){
			return true;
		}
		return false;
	}
	
	public void stop() {
		connectLock.lock();
		try {
			ChannelFuture localFuture = _channelFuture;
			if(localFuture!=null){
				Channel localChannel = localFuture.channel();
				if(localChannel!=null){
					// Closing the server channel wakes the bind thread's closeFuture().sync(),
					// which then runs onMonitorClosed and shuts down the groups.
					localChannel.close();
				}
			}
		} catch (Throwable t) {
		} finally{
			_isLaunchIng=false;
			// Cleared at once rather than left to the bind thread, so isLaunched() returns false
			// as soon as stop returns.
			_channelFuture=null;
			connectLock.unlock();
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
	 * Because stop clears _channelFuture, the following start always rebinds, even when port and
	 * backlog are unchanged.
	 */
	public LAUNCH_RESULT restart() {
		stop();
		return start();
	}
	/**
	 * These accessors delegate to the shared message queue and reflect only traffic handled in
	 * queued mode.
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
		this._backlog = backlog;
	}
	/**
	 * Idle times are in milliseconds; reader idle defaults to ten seconds.
	 */
	private long _readerIdleTime = 10*1000;
	private long _writerIdleTime = 0;
	private long _allIdleTime = 0;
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
	 * False by default, which sends every message through _messageDisposeQuence instead of the
	 * event loop thread.
	 */
	private boolean isUseSyncDispose ;
	public boolean getIsUseSyncDispose() {
		return isUseSyncDispose;
	}
	public void setIsUseSyncDispose(boolean isUseSyncDispose) {
		this.isUseSyncDispose = isUseSyncDispose;
	}
	public Timepiece getMessageDisposeQuenceTimepiece(){
		return _messageDisposeQuence.getTimepiece();
	}
}
