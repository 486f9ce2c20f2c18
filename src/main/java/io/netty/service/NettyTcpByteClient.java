/*
 * Abstract TCP client built on Netty that sends raw byte arrays and passes decoded messages of
 * type T to a subclass. start() checks the target, stops any earlier connection under a lock, and
 * hands the connect to a worker thread. That worker builds an event loop group and a bootstrap,
 * publishes the connected ChannelFuture, wakes the caller through a WaitResult, and then blocks
 * until the channel closes. Each channel's pipeline is an idle-state handler, a decoder that calls
 * the subclass's decoder, a byte-array encoder, and a handler that passes messages to onReceived,
 * either directly or through a dispose queue. The write methods and isActive read the shared
 * volatile channel state, and they can call start() or stop() themselves. When auto reconnection
 * is on, a failed connect or a closed channel schedules start() again after the reconnection
 * interval.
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
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/** @todo 字节基类。
 **/
public abstract class NettyTcpByteClient <T>
{
    /**
     * One instance of this class serves two roles for every connect attempt: bootstrap.handler
     * uses it to build each new channel's pipeline, and it also listens on the connect future so
     * it can react to a failed attempt.
     */
    private class ClientChannelInitializerListener
            extends ChannelInitializer <SocketChannel>
            implements ChannelFutureListener
    {
        @Override
        protected void initChannel (SocketChannel ch)
                throws Exception
        {
            ChannelPipeline pipeline = ch.pipeline();
            
            // The idle handler is added first, so its IdleStateEvents travel down to the inbound
            // handler's userEventTriggered. The idle times are in milliseconds, and in Netty a
            // value of 0 turns that particular idle check off.
            pipeline.addLast(new ChannelHandler[] {new IdleStateHandler
                             (getReaderIdleTime(), getWriterIdleTime(),
                              getAllIdleTime(), TimeUnit.MILLISECONDS)});
            
            // Each channel gets its own handler set because a ByteToMessageDecoder keeps a
            // per-channel buffer of bytes still waiting to be decoded, and it must not be shared
            // across channels.
            ClientChannelDispose clientChannelDispose =
                    new  ClientChannelDispose ();
            
            // Inbound bytes flow through the decoder and then the handler. Outbound byte[]
            // messages pass only through the encoder.
            pipeline.addLast(new ChannelHandler[] {clientChannelDispose.decoder}); //解码
            pipeline.addLast(new ChannelHandler[] {clientChannelDispose.encoder}); //编码
            pipeline.addLast(new ChannelHandler[] {clientChannelDispose.handler}); //处理
            
            // The subclass hook runs after the standard handlers are in place, so anything it adds
            // with addLast sits behind the message handler.
            NettyTcpByteClient.this.onInitChannel(ch, pipeline);
        }

        @Override
        public void operationComplete (ChannelFuture channelFuture)
                throws Exception
        {
            // Only failed connects are handled here. A successful connect is published by the
            // worker thread in start(). The delay is clamped at zero, so an interval of -500 gives
            // an immediate retry.
            if (!channelFuture.isSuccess()) //结果操作完成 并且 不成功
            {     
                if (_isAutoReconnection) //如果 需要自动重连的话
                    ThreadUtil.timeOut(new Runnable ()
                    {
                        @Override
                        public void run ()
                        {
                            start();
                        }
                    }, _reconnectionInterval < 0 ? 0 : _reconnectionInterval, TimeUnit.MILLISECONDS); //重连间隔时间后启动
                
            }          
        }
    }

    ////////////////////////////////
    
    private NettyTcpByteClient<T>.ClientChannelInitializerListener _clientChannelInitializerListener 
    = new ClientChannelInitializerListener();
    
    //连接所和写入锁
    private final ReentrantLock _connectLock = new ReentrantLock();
    /**
     * Serializes write, flush and writeAndFlush. Those methods can call start(), which then takes
     * _connectLock, so the lock order is always the write lock first and the connect lock second.
     */
    private final ReentrantLock _writeLock = new ReentrantLock();
    
    //通道返回 与开始启动标志
    private volatile ChannelFuture _channelFuture;
    /**
     * Holds the channel that stop() closed while it was active. channelInactive compares against
     * it by identity, so only that one channel's closing skips the reconnect.
     */
    private volatile Channel _stoppedChannel;//被主动停止的通道
    /**
     * Set to true just before start() launches its worker thread. It is cleared by stop() or by
     * the worker's finally block when the published future still belongs to that worker.
     */
    private volatile boolean _isLaunchIng;
    
    //主机与端口的 默认值 也可以在创建时 指定
    private String _hostname;
    /**
     * The target address. start() reads it on every call, so the setters take effect at the next
     * start().
     */
    private int _port;
    
    //当前关联的 主机及 端口信息
    private int _currentPort;
    /**
     * The address of the latest connect attempt. start() compares it with the target to decide
     * whether it is already connected, and channelActive passes it to onConnected.
     */
    private String _currentHostname;
    
    /**
     * A negative value is treated as 0 wherever a reconnect is scheduled.
     */
    private long _reconnectionInterval = 2000; //重连间隔时间 毫秒
    private boolean _isAutoReconnection = true;//是否自动重连
    
    /**
     * Passed to the bootstrap as CONNECT_TIMEOUT_MILLIS. The setter turns negative values into 0.
     */
    private int _connectTimeout = 20000; //连接超时时间 置0代表无穷大
    
    /**
     * The idle times are read only when a channel is initialized, so changing them affects only
     * the next connection. The default of 0 leaves the check off.
     */
    private long _readerIdleTime;//读取超时  毫秒
    private long _writerIdleTime;//写入超时  毫秒
    private long _allIdleTime;   //读的超时和写的超时综合  毫秒(参考值)
    
    /**
     * When true, onReceived runs on the channel's event loop thread, so a slow handler holds up
     * further reads. When false, messages go through _messageDisposeQuence.
     */
    private boolean isUseSyncDispose; //是否使用 同步解析数据   默认值是false
    
    /**
     * With no target set, start() returns PARAM_ERROR until setHostname and setPort give it a
     * valid host and port.
     */
    public NettyTcpByteClient ()
    {
        ;
    }
    
    public NettyTcpByteClient (String hostname, int port)
    {
        _hostname = hostname;
        _port = port;
    }
    
    /**
     * Each hook is called from the pipeline handler inside a try/catch, so an exception thrown by
     * an override goes to onExceptionCaught and not into the pipeline.
     */
    public void onHandlerAdded (){;}
    
    public void onHandlerRemoved () {;}
    
    public void onConnected (String hostname, int port)  {;}
    
    public void onDisconnected () {;}
    
    /**
     * Called on the worker thread after the default options are set and before connect(), so an
     * override can replace any option or add more.
     */
    public void onConnectStartInit (Bootstrap bootstrap) {;}
    
    public void onInitChannel (SocketChannel ch, ChannelPipeline pipeline){;}
    
    public void onReaderIdleEvent () {;}
    
    public void onWriterIdleEvent () {;}
    
    public void onAllIdleEvent () {;}
    
    /**
     * Called from the dispose queue's onDisposeFinish. It is never called when synchronous dispose
     * is on.
     */
    public void onMessageDisposeFinish () {;}

    /**
     * This is the single sink for errors from the decoder, the encoder, the handler callbacks, the
     * connect worker and the dispose queue. The default only prints the stack trace.
     */
    public void onExceptionCaught (Throwable cause)
    {
        cause.printStackTrace();
    }

    /**
     * The subclass reads bytes from in and adds each decoded object to out, and every object added
     * is passed on to the message handler. ByteToMessageDecoder keeps calling this method while it
     * consumes input, and any unread bytes stay buffered until more data arrives.
     */
    public abstract void decoder (ChannelHandlerContext ctx, ByteBuf in, List <Object> out);
    /**
     * Runs on the event loop thread when synchronous dispose is on, and on the dispose queue's
     * thread or threads otherwise.
     */
    public abstract void onReceived (T message);
    
    /**
     * Called right after the bytes are copied into the outbound buffer, which is before they are
     * flushed to the socket.
     */
    public void onSendBytes (byte [] data) {;}
    
    /**
     * Holds one channel's decoder, encoder and inbound handler. A new instance is created per
     * channel.
     */
    private final class ClientChannelDispose
    {
        private ByteToMessageDecoder decoder = 
        new ByteToMessageDecoder()
        {
            @Override
            protected void decode (ChannelHandlerContext ctx, ByteBuf in, List<Object> out)
                    throws Exception 
            {
                try
                {
                    // Exceptions are caught here, so ByteToMessageDecoder never sees them.
                    // Anything the subclass already added to out is still passed on.
                    NettyTcpByteClient.this.decoder(ctx, in, out);
                }
                catch (Throwable e)
                {
                    NettyTcpByteClient.this.onExceptionCaught(e);
                }  
            }
        };
          
        private MessageToByteEncoder < byte [] > encoder =
        new MessageToByteEncoder<byte []> ()
        {
            @Override
            protected void encode (ChannelHandlerContext ctx, byte [] data, ByteBuf out)
                    throws Exception
            {
                // A null message is skipped before any bytes are written.
                if (data == null) {return;}
                
                try
                {
                    // The bytes are copied into Netty's outbound buffer first, and onSendBytes
                    // then reports the same array.
                    out.writeBytes(data);
                    NettyTcpByteClient.this.onSendBytes(data);
                }
                catch (Throwable e)
                {
                    NettyTcpByteClient.this.onExceptionCaught(e);
                }
            }
        };
        
        
        private SimpleChannelInboundHandler <T> handler =
        new SimpleChannelInboundHandler<T>()
        {
            @Override
            protected void channelRead0 (ChannelHandlerContext ctx, T message)
                    throws Exception
            {
                try
                {  
                    // The flag is read for each message, so switching it at runtime changes how
                    // the very next message is handled.
                    if (getIsUseSyncDispose()) //如果是使用 同步解析数据
                    {
                        NettyTcpByteClient.this.onReceived(message);
                    }
                    else 
                    {
                        // If the queue refuses a message, it is only logged to stderr. The message
                        // is not retried here.
                        if (!_messageDisposeQuence.addNewMessage(message)) //添加新消息
                        {
                            System.err.println ("添加新消息到处理队列失败：" + message);
                        }
                    }     
                }
                catch (Throwable e)
                {
                    NettyTcpByteClient.this.onExceptionCaught(e);
                }
            }
            
            @Override
            public void userEventTriggered (ChannelHandlerContext ctx, Object evt)
                                            throws Exception
            {
                try
                {  
                    // These states come from the IdleStateHandler added in initChannel. Each one
                    // maps to its own hook.
                    if (evt instanceof IdleStateEvent)
                    {
                        IdleStateEvent event = (IdleStateEvent)evt;
                        if (event.state() == IdleState.READER_IDLE) 
                        {  
                            NettyTcpByteClient.this.onReaderIdleEvent(); 
                        }
                        else if (event.state() == IdleState.WRITER_IDLE)
                        {
                            NettyTcpByteClient.this.onWriterIdleEvent();
                        }
                        else if (event.state() == IdleState.ALL_IDLE)
                        {
                            NettyTcpByteClient.this.onAllIdleEvent();
                        }
                        else 
                        {
                            super.userEventTriggered(ctx, evt);
                        }
                    }
                    else 
                    {
                        // Any event that is not an idle event is passed on to the next handler in
                        // the pipeline.
                        super.userEventTriggered(ctx, evt);
                    }
                }
                catch (Throwable e) 
                {
                    NettyTcpByteClient.this.onExceptionCaught(e);
                }
            }  
              
            @Override
            public void handlerAdded (ChannelHandlerContext ctx)
                    throws Exception
            {
                try
                {
                    NettyTcpByteClient.this.onHandlerAdded();
                }
                catch (Throwable e) 
                {
                    NettyTcpByteClient.this.onExceptionCaught(e);
                }
            }
            
            @Override
            public void handlerRemoved (ChannelHandlerContext ctx)
                    throws Exception
            {
                try
                {
                    NettyTcpByteClient.this.onHandlerRemoved();
                }
                catch (Throwable e) 
                {
                    NettyTcpByteClient.this.onExceptionCaught(e);
                }
            }
            
            @Override
            public void channelActive (ChannelHandlerContext ctx)
                    throws Exception
            {
                try
                {
                    // The worker sets _currentHostname and _currentPort before calling connect(),
                    // so this reports the address of this channel's attempt.
                    NettyTcpByteClient.this.onConnected(_currentHostname, _currentPort);
                }
                catch (Throwable e) 
                {
                    NettyTcpByteClient.this.onExceptionCaught(e);
                }
            }
            
            @Override
            public void channelInactive (ChannelHandlerContext ctx)
                    throws Exception
            {
                try
                {
                    NettyTcpByteClient.this.onDisconnected();
                }
                catch (Throwable e) 
                {
                    NettyTcpByteClient.this.onExceptionCaught(e);
                }
                
                // This also runs when stop() or reconnect() closes the channel. With auto
                // reconnection on, the client starts again after the interval, unless stop()
                // closed this channel.
                if (_isAutoReconnection && ctx.channel() != _stoppedChannel) //如果 需要自动重连的话
                    ThreadUtil.timeOut(new Runnable ()
                    {
                        @Override
                        public void run ()
                        {
                            start();
                        }
                    },  _reconnectionInterval < 0 ? 0 : _reconnectionInterval, TimeUnit.MILLISECONDS); //重连间隔时间后启动
            }
            
            @Override
            public void channelWritabilityChanged (ChannelHandlerContext ctx)
             throws Exception
            {
                // write() never flushes, so data can pile up until the channel becomes unwritable.
                // When that happens, a flush is started on a separate thread.
                final Channel channel = ctx.channel(); //每个连接会个人分配不同的通道
                
                if (NettyHelp.isActive(channel) && !channel.isWritable()) //如果连接有效 并且 不可写
                {
                    ThreadUtil.doThread(new Runnable ()
                    {
                        @Override
                        public void run ()
                        {
                            try
                            {  
                                // The active check is repeated because the channel may close
                                // before the new thread gets to run.
                                if (NettyHelp.isActive(channel)) //先是检测是否连接 再 执行flush
                                    channel.flush();
                            }
                            catch (Exception e)
                            {
                                NettyTcpByteClient.this.onExceptionCaught(e);
                            }
                        }
                    });  
                }
            }
            
            @Override
            public void exceptionCaught (ChannelHandlerContext ctx, Throwable cause)
            {
                try
                {
                    // Only an IOException closes the channel, which leads to channelInactive and
                    // possibly a reconnect. Other exceptions leave the channel open.
                    if (cause instanceof IOException) //IO异常
                    {
                        if (ctx.channel().isActive()) //如果是可用连接 先关闭了 再处理
                        {
                            ctx.close();
                        }
                    }
                }
                catch (Exception e)
                {
                    NettyTcpByteClient.this.onExceptionCaught(e);
                }
                
                try
                {
                    // Whatever the type, the cause is always reported, even after the channel was
                    // closed above.
                    NettyTcpByteClient.this.onExceptionCaught(cause);
                }
                catch (Throwable e)
                {
                    NettyTcpByteClient.this.onExceptionCaught(e);
                }
            }
        };
    }
    
    /** @todo 消息处理队列。 
    **/
    private MessageDisposeQuence <T> _messageDisposeQuence = 
    new MessageDisposeQuence <T> ()
    {
        // The queue passes each message on to the client's onReceived.
        @Override
        public void doDispose (T message)
        {
            NettyTcpByteClient.this.onReceived(message);
        }
        
        // The client's hook is called whenever the queue reports that it has finished.
        @Override
        public void onDisposeFinish ()
        {
            NettyTcpByteClient.this.onMessageDisposeFinish();
        }
        
        @Override
        public void onExceptionCaught (Throwable cause)
        {
            NettyTcpByteClient.this.onExceptionCaught(cause);
        }
    };
    
    /**
     * Returns at once, and the CONNECT_RESULT from start() is discarded.
     */
    public void asynStart ()
    {
        ThreadUtil.doThread(new Runnable ()
        {
            @Override
            public void run ()
            {
                start();
            }
        });
    }
    
    /**
     * Returns PARAM_ERROR for a bad target, CONNECTED when a matching live connection already
     * exists or the new one is active, and CONNECT_FAILURE otherwise. Example: host "h" with port
     * 70000 returns PARAM_ERROR without taking the lock.
     */
    public CONNECT_RESULT start ()
    {
        // Valid ports run from 1 to 65535, and the host must not be empty.
        if (SmallTool.isEmpty(_hostname) || _port <= 0 || _port > 65535 ) return CONNECT_RESULT.PARAM_ERROR;
        
        // This fast path runs without the lock. The same check is repeated under the lock because
        // another thread may finish connecting in between.
        if ( isLaunched() && isActive() && _port == _currentPort
             && SmallTool.isEqualNotNull(_currentHostname, _hostname)) //已经在启动了
            return CONNECT_RESULT.CONNECTED;
        
        _connectLock.lock();
        
        try
        {
            if ( isLaunched() && isActive() && _port == _currentPort
                 && SmallTool.isEqualNotNull(_currentHostname, _hostname)) //已经在启动了
                return CONNECT_RESULT.CONNECTED;
            
            // Clears any earlier future. If that channel is still active, it is also marked as
            // stopped so that closing it does not schedule a reconnect.
            stop(); //不管怎样 先停止
            
            _isLaunchIng = true;
            
            // The caller blocks on this object until the worker signals, either after it publishes
            // the future or in its finally block.
            final WaitResult waitResult = new WaitResult();
            
            ThreadUtil.doThread(new Runnable ()
            {
                @Override
                public void run ()
                {
                    // A new event loop group is created for each attempt and shut down in finally
                    // once the channel closes, so threads do not build up across reconnects.
                    NioEventLoopGroup group = new NioEventLoopGroup ();
                    ChannelFuture channelFuture = null;
                    
                    try
                    {
                        // The fields are copied into locals, so a setter called during the connect
                        // cannot mix an old host with a new port.
                        final int port =  _port; 
                        final String hostname =_hostname;
                        final int connectTimeout = _connectTimeout;
                        
                        
                        // The target is checked again because the fields may have changed since
                        // the check in start(). If it is invalid, the worker skips connecting and
                        // just signals the caller.
                        if (! (SmallTool.isEmpty(hostname) || port <= 0 || port > 65535) )
                        {
                            Bootstrap bootstrap = new Bootstrap();
                            bootstrap.group(group);  
                            bootstrap.channel(NioSocketChannel.class);  
                            bootstrap.remoteAddress(new InetSocketAddress(hostname, port));
                            bootstrap.handler(_clientChannelInitializerListener);
                            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeout);
                            bootstrap.option(ChannelOption.TCP_NODELAY, true);
                            bootstrap.option(ChannelOption.SO_REUSEADDR, true);
                            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);//心跳
                            bootstrap.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT); //缓冲区创建工具
                            // Netty's constructor takes the minimum, initial and maximum sizes in
                            // that order: receive buffers start at 100 bytes and adapt between 64
                            // and 65536.
                            bootstrap. option(ChannelOption.RCVBUF_ALLOCATOR, 
                            new AdaptiveRecvByteBufAllocator(64, 100, 65536));//建立一个动态调整缓冲区大小的分配器64表示起步拿64个字节 65536表示最多拿65536个字节
                            
                            NettyTcpByteClient.this.onConnectStartInit(bootstrap);
            
                            // These are set before connect() because channelActive can fire before
                            // sync() returns and reads these fields.
                            _currentPort = port;
                            _currentHostname = hostname;
                            // sync() rethrows the connect failure, which sends control to catch
                            // and then finally. By then the listener has already scheduled a retry
                            // if auto reconnection is on.
                            channelFuture = bootstrap.connect().addListener(_clientChannelInitializerListener).sync(); 
                            
                            try
                            {
                                // Closes any channel published before this one. After the stop()
                                // in start() this is normally null.
                                if (_channelFuture != null)
                                {
                                    Channel channel = _channelFuture.channel();
                                    if (channel != null) channel.close(); //关闭管道
                                }
                            }
                            catch (Throwable e) {;}
                            
                            // Synchronized on the client so that the publish and the ownership
                            // check in finally cannot interleave.
                            synchronized (NettyTcpByteClient.this)
                            {
                                _channelFuture = channelFuture;
                            }
                            _currentPort = port;
                            _currentHostname = hostname;
                        }
                        
                        // Wakes the caller as soon as the connection is published. The worker then
                        // stays blocked for the life of the channel.
                        waitResult.informResult(); //唤醒外部继续往下走
                        
                        // The worker thread, and with it the event loop group, lives until the
                        // channel closes.
                        if (channelFuture != null)
                            channelFuture.channel().closeFuture().sync();
                    }
                    catch (Throwable e)
                    {
                        NettyTcpByteClient.this.onExceptionCaught(e);
                    }
                    finally 
                    {
                        // This runs after the channel closes or the connect fails. It clears the
                        // state if it still belongs to this worker and frees the group's threads.
                        synchronized (NettyTcpByteClient.this)
                        {
                            // Identity check. If a later start() has already published its own
                            // future, this worker leaves that newer state alone. Example: worker
                            // A's channel closes after worker B has published, so A sees a
                            // different future and clears nothing.
                            if (_channelFuture == channelFuture)
                            {
                                _isLaunchIng = false;
                                _channelFuture = null;
                            }
                        }
                        
                        group.shutdownGracefully();
                        
                        // Also reached on a failed connect or an invalid target, so the waiting
                        // caller is released in those cases too.
                        waitResult.informResult(); //返回连接失败
                    }
                }
            });
            
            waitResult.start();
            
            // The result is taken from the published state. If the channel has already closed, or
            // isActive stops a dead one, the result is CONNECT_FAILURE.
            if ( isLaunched() && isActive())
                return CONNECT_RESULT.CONNECTED;
            else 
            {
                return CONNECT_RESULT.CONNECT_FAILURE;
            }
        }
        finally 
        {
            _connectLock.unlock();
        }
    }
    
    /** @todo 是否全部启动完毕 
     * @return true 已经启动且未关闭
    **/
    public boolean isLaunched ()
    { 
        // The volatile field is read once, so all three checks apply to the same future.
        ChannelFuture channelFuture = _channelFuture;
        if (channelFuture == null || !channelFuture.isSuccess() || channelFuture.isCancelled())
            return false; 
        
        return true;
    }
    
    public void stop ()
    {
        // ReentrantLock lets start() call stop() while it already holds this lock.
        _connectLock.lock();
        
        try
        {  
            ChannelFuture channelFuture = _channelFuture;
            // close() is not waited on. The state is cleared right away and the channel finishes
            // closing in the background. A channel closed here while active is not reconnected.
            if (channelFuture != null)
            {
                Channel channel = channelFuture.channel();
                // Only an active channel is recorded. That is what lets channelInactive tell a
                // deliberate stop apart from a dropped connection.
                if (channel.isActive()) _stoppedChannel = channel;
                channel.close();
            }
        }
        catch (Throwable e) 
        {
            // Errors are ignored here. The finally block still clears the state.
            ; // 连接可能为空
        }
        finally 
        {
            _isLaunchIng = false;
            _channelFuture = null;
            
            // The state is cleared before unlocking, so a concurrent start() cannot see the old
            // future after close() was called.
            _connectLock.unlock(); //先关闭再解锁
        }
    }
    
    public void asynStop ()
    {
        ThreadUtil.doThread(new Runnable ()
        {
            @Override
            public void run ()
            {
                stop();
            }
        });
    }
    
    public void asynReconnect ()
    {
        ThreadUtil.doThread(new Runnable ()
        {
            @Override
            public void run ()
            {
                reconnect();
            }
        });
    }
    
    /**
     * stop() marks the active channel first, so its closing does not trigger a second start from
     * channelInactive.
     */
    public CONNECT_RESULT reconnect ()
    {
        stop();
        return start(); 
    }
    
    /** @todo  当前是否连接可用。
    **/
    public boolean isActive ()
    {
        // True only for a successful future whose channel is active. As a side effect, a dead
        // channel causes stop(), which takes _connectLock, so this call can wait while a start()
        // is holding that lock.
        final ChannelFuture channelFuture = _channelFuture;
        if (channelFuture == null || !channelFuture.isSuccess()) return false;
        
        try
        {  
            Channel channel = channelFuture.channel();
            if (channel == null || !channel.isActive())  
            {
                // Clears the published future so later callers fail fast. The dead channel is
                // inactive, so it is not marked as stopped.
                stop(); //停止并返回false
                return false;
            }
            
            return true;
        }
        catch (Throwable e) 
        {
            onExceptionCaught(e);
        }

        return false;
    }

    public boolean write (byte [] data)
    {
        // A null or empty array is rejected before any lock is taken.
        if (data == null || data.length == 0) return false;
      
        _writeLock.lock();
        
        try
        {  
            // write() only queues the data. It reaches the socket after flush(), writeAndFlush, or
            // the writability handler's flush.
            if (isActive())
            {
                _channelFuture.channel().write(data);
                return true;
            }
            
            // write() tries start() whatever the _isAutoReconnection setting, while writeAndFlush
            // tries it only when auto reconnection is on.
            if (start() == CONNECT_RESULT.CONNECTED)  //不管以前有没有连接所成功 再重连 返回重连结果
            {
                if (isActive())
                {
                    _channelFuture.channel().write(data);
                    return true;
                }
            }
        }
        catch (Throwable e)
        {
            onExceptionCaught(e);
        }
        finally 
        {
            _writeLock.unlock();
        }
        
        return false;
    }
    
    public void flush ()
    {
        _writeLock.lock();
        
        try
        {  
            if (isActive())
                _channelFuture.channel().flush();
        }
        catch (Throwable e)
        {
            onExceptionCaught(e);
        }
        finally
        {
            _writeLock.unlock();
        }
    }
    
    public boolean writeAndFlush (byte [] data)
    {
        return writeAndFlush(data, false);
    }
    
    /**
     * With isSyncWrite set, the call waits for the write and returns its success, and a failure
     * rethrown by sync() is caught and gives false. Otherwise true only means the data was handed
     * to the channel.
     */
    public boolean writeAndFlush (byte [] data, boolean isSyncWrite)
    {
        if (data == null || data.length == 0) return false;
        
        _writeLock.lock();
        
        try
        {  
            if (isActive())
            {
                // The future is copied into a local, so both branches use the one that isActive
                // just checked.
                ChannelFuture channelFuture = _channelFuture;
                
                if (isSyncWrite)
                {
                    return channelFuture.channel().writeAndFlush(data).sync().isSuccess();
                }
                else 
                {
                    channelFuture.channel().writeAndFlush(data);
                    return true;
                }
            }
            
            // Unlike write(), this method reconnects only when auto reconnection is on.
            if (_isAutoReconnection) //自动重连
            {
                if (start() == CONNECT_RESULT.CONNECTED)  //不管以前有没有连接所成功 再重连 返回重连结果
                {
                    if (isActive()) //执行写出操作
                    {
                        ChannelFuture channelFuture = _channelFuture;
                        
                        if (isSyncWrite)
                        {
                            return channelFuture.channel().writeAndFlush(data).sync().isSuccess();
                        }
                        else 
                        {
                            channelFuture.channel().writeAndFlush(data);
                            return true;
                        }
                    }
                }
            }
        }
        catch (Throwable e)
        {
            onExceptionCaught(e);
        }
        finally 
        {
            _writeLock.unlock();
        }
        
        return false;
    }
    
    /**
     * Returns null when no future is published. The returned channel may already be closed.
     */
    public Channel getChannel () 
    {
        ChannelFuture channelFuture = _channelFuture;
        if (channelFuture == null) return null;
        return channelFuture.channel();
    }
    
    /** @todo 待处理的消息数量。
    **/
    public int getCurrentMessageCount ()
    {
        // These counts come from the dispose queue. Messages handled in synchronous dispose mode
        // skip the queue and are not counted.
        return _messageDisposeQuence.getCurrentMessageCount();
    }
    
    /** @todo 已经处理的消息总数量
    **/
    public long getTotalMessageCount ()
    {
        return _messageDisposeQuence.getTotalMessageCount();
    }
    
    public int getDisposeThreadCount ()
    {
        return  _messageDisposeQuence.getDisposeThreadCount();
    }
    
    public void clearTotalMessageCount ()
    {
        _messageDisposeQuence.clearTotalMessageCount();
    }

    public boolean isLaunchIng ()
    { 
        // True from the start of start() until stop() or the owning worker's cleanup. isLaunched,
        // by contrast, needs a successful future.
        return _isLaunchIng;
    }

    /**
     * The client keeps no copy of these tuning values. They are read from and written to the
     * dispose queue directly.
     */
    public int getSingleThreadDisposeNumber ()
    {
        return  _messageDisposeQuence.getSingleThreadDisposeNumber();
    }
    
    public void setSingleThreadDisposeNumber (int singleThreadDisposeNumber)
    {
        _messageDisposeQuence.setSingleThreadDisposeNumber(singleThreadDisposeNumber);
    }

    public int getNewMessageMaxThreadNumber ()
    {
        return  _messageDisposeQuence.getNewMessageMaxThreadNumber();
    }
    
    public void setNewMessageMaxThreadNumber (int newMessageMaxThreadNumber)
    {
        _messageDisposeQuence.setNewMessageMaxThreadNumber(newMessageMaxThreadNumber);
    }

    public int getCelerityDisposeThreadTime ()
    {
        return  _messageDisposeQuence.getCelerityDisposeThreadTime();
    }

    public void setCelerityDisposeThreadTime (int celerityDisposeThreadTime)
    {
        _messageDisposeQuence.setCelerityDisposeThreadTime(celerityDisposeThreadTime);
    }

    public int getPort ()
    {
        return _port;
    }

    public void setPort (int port)
    {
        // Not validated here. start() rejects ports outside 1 to 65535.
        _port = port;
    }

    public String getHostname ()
    {
        return _hostname;
    }

    public void setHostname (String hostname)
    {
        // Changing the host makes the next start() miss its "already connected" match, so that
        // call drops the current connection and connects again.
        _hostname = hostname;
    }

    public long getReconnectionInterval ()
    { 
        return _reconnectionInterval;
    }

    public void setReconnectionInterval (long reconnectionInterval)
    {
        // A negative interval is stored as given and treated as 0 when a reconnect is scheduled.
        _reconnectionInterval = reconnectionInterval;
    }

    public boolean getIsAutoReconnection ()
    {
        return _isAutoReconnection;
    }

    public void setIsAutoReconnection (boolean isAutoReconnection)
    {
        // The flag is read when a connect fails or a channel goes inactive. A start() that was
        // already scheduled before the change still runs.
        _isAutoReconnection = isAutoReconnection;
    }

    public int getConnectTimeout ()
    {
        return _connectTimeout;
    }

    public void setConnectTimeout (int connectTimeout)
    {
        // For example, -5 is stored as 0.
        if (connectTimeout < 0) connectTimeout = 0;
        
        _connectTimeout = connectTimeout;
    }

    public long getReaderIdleTime ()
    {
        return _readerIdleTime;
    }

    public void setReaderIdleTime (long readerIdleTime)
    {
        // Read only in initChannel, so a new value applies from the next connection.
        _readerIdleTime = readerIdleTime;
    }

    public long getWriterIdleTime ()
    {
        return _writerIdleTime;
    }

    public void setWriterIdleTime (long writerIdleTime)
    {
        _writerIdleTime = writerIdleTime;
    }

    public long getAllIdleTime ()
    {
        return _allIdleTime;
    }

    public void setAllIdleTime (long allIdleTime)
    {
        _allIdleTime = allIdleTime;
    }

    public boolean getIsUseSyncDispose ()
    {
        return isUseSyncDispose;
    }

    public void setIsUseSyncDispose (boolean isUseSyncDispose)
    {
        this.isUseSyncDispose = isUseSyncDispose;
    }
    
    public Timepiece getMessageDisposeQuenceTimepiece ()
    {
        // Comes straight from the dispose queue.
        return _messageDisposeQuence.getTimepiece();
    }
    
}
