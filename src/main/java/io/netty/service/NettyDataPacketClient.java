/*
 * Implements an abstract TCP client on Netty that frames each outgoing object as a 0x7E byte, the
 * encoded content escaped by ByteConverter.escape_7E7D, and a closing 0x7E byte, and splits
 * incoming bytes back into frames the same way. Subclasses supply dataEncode, dataDecode and
 * onReceived, and can override the other on* hooks. start() validates the target, then runs the
 * connection on its own thread and waits through a WaitResult until the connect attempt settles,
 * returning a CONNECT_RESULT. Connect failures and closed channels schedule start() again when
 * auto-reconnection is on, except for a channel that stop() closed while it was active. The write
 * methods connect on demand under a write lock. Decoded messages reach onReceived either directly
 * on the channel thread or through a MessageDisposeQuence, depending on isUseSyncDispose.
 */
package io.netty.service;

import com.java.comn.assist.Timepiece;
import com.java.comn.exception.MsgException;
import com.java.comn.protostuff.ProtostuffPacket;
import com.java.comn.protostuff.ProtostuffRequest;
import com.java.comn.protostuff.ProtostuffResponse;
import com.java.comn.thread.MessageDisposeQuence;
import com.java.comn.thread.WaitResult;
import com.java.comn.util.ByteConverter;
import com.java.comn.util.ObjUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Netty的客户端TCP协议，数据包
 * <p>编码格式：0x7E 转义(0x7E与0x7D)后的数据内容 0x7E
 *
 */
public abstract class NettyDataPacketClient
{
    ////////////////////系统服务/////////////////////
    private final ClientChannelInitializerListener _clientChannelInitializerListener=new ClientChannelInitializerListener();
    /**
     * Per-connection key/value store: ConcurrentHashMap rejects null keys and values, getCacheMap
     * hands out a HashMap copy, and channelInactive empties it, so nothing stored here survives a
     * disconnect.
     */
    private final Map<String,Object> _cacheMap=new ConcurrentHashMap<>();
    /**
     * Serializes start and stop; being reentrant lets start call stop, and lets isActive call
     * stop, while the lock is already held.
     */
    private final ReentrantLock _connectLock=new ReentrantLock();
    /**
     * Serializes write, writeAndFlush and flush; because those may call start, this lock is taken
     * before _connectLock, never the other way round.
     */
    private final ReentrantLock _writeLock=new ReentrantLock();
    /**
     * Volatile because the connection thread sets it after a successful connect, while stop and
     * that thread's finally block clear it from other threads; readers copy it to a local before
     * use.
     */
    private volatile ChannelFuture _channelFuture;                     //连接的通道
    /**
     * Set to true by start before the connection thread is spawned, and reset to false by stop or
     * by the connection thread when it exits.
     */
    private volatile boolean _isLaunchIng;                             //是否正在开启服务中
    /**
     * Holds the last channel that stop closed while it was active; channelInactive compares
     * against it by identity to skip auto-reconnect for that channel only.
     */
    private volatile Channel _stoppedChannel;                          //被主动停止的通道
    private String _hostname;                                          //IP地址
    private int _port;                                                 //端口
    /**
     * The port actually targeted by the current connection, copied from _port by the connection
     * thread; start compares it with _port to decide whether it is already connected.
     */
    private int _currentPort;                                          //当前连接的端口
    /**
     * Hostname counterpart of _currentPort; it is also what onConnected receives.
     */
    private String _currentHostname;                                   //现在连接的域名
    /**
     * Milliseconds to wait before a retry; a negative value is treated as 0 when the retry is
     * scheduled.
     */
    private long _reconnectionInterval=2000;                           //重连时间间隔
    private boolean _isAutoReconnection=true;                          //是否自动重连
    /**
     * Passed as CONNECT_TIMEOUT_MILLIS in milliseconds; the setter clamps negative values to 0.
     */
    private int _connectTimeout=20000;                                 //连接超时时间
    /**
     * Milliseconds handed to IdleStateHandler when a channel is initialized, so a change only
     * affects the next connection; the default of 0 disables that idle event in Netty.
     */
    private long _readerIdleTime;                                      //经过指定时间没有接收到消息的事件
    private long _writerIdleTime;                                      //经过指定时间没有发送消息的事件
    private long _allIdleTime;                                         //经过指定时间没有进行读写的事件
    /**
     * When true, onReceived runs on the channel's event loop thread; when false, messages are
     * queued to _messageDisposeQuence and handled on its threads.
     */
    private boolean isUseSyncDispose;                                  //是否使用同步处理消息

    ///////////////////////////方法实现///////////////////////////
    /**
     * 创建通道服务后被调用
     */
    public void onHandlerAdded() {}


    /**
     * 通道被销毁时调用
     */
    public void onHandlerRemoved() {}


    /**
     * 通道被激活时调用
     */
    public void onConnected(final String hostname,final int port) {}


    /**
     * 通道被注销时调用
     */
    public void onDisconnected() {}


    /**
     * 客户端启动初始化事件函数，Bootstrap启动前
     */
    public void onConnectStartInit(Bootstrap bootstrap) {}


    /**
     * Called last in initChannel, after the idle handler, decoder, encoder and message handler are
     * in place, so anything added here with addLast sits behind the message handler.
     */
    public void onInitChannel(SocketChannel ch,ChannelPipeline pipeline) {}


    /**
     * 多久没有读取后触发
     */
    public void onReaderIdleEvent() {}


    /**
     * 多久没有发送后触发
     */
    public void onWriterIdleEvent() {}


    /**
     * 多久没有读取或者发送消息后触发
     */
    public void onAllIdleEvent() {}


    /**
     * 消息队列处理完毕触发
     */
    public void onMessageDisposeFinish() {}


    /**
     * 发生异常时被调用
     */
    public void onExceptionCaught(final Throwable cause) {cause.printStackTrace();}


    /**
     * 数据编码
     * @param channel    通道
     * @param data       待编码的数据
     * @return 编码后的字节数组
     */
    public abstract byte[] dataEncode(final Channel channel,final Object data);


    /**
     * 数据解码
     * @param channel       通道
     * @param content          待解码的数据
     * @return 解码后的对象
     */
    public abstract Object dataDecode(final Channel channel,final byte[] content);


    /**
     * 当待发送数据编码并加上头尾后，写之前的方法
     * @param channel      通道
     * @param content      编码后的数据
     * @return 返回写之前处理后的数据
     */
    public byte[] writeEncodeBefore(final Channel channel,final byte[] content) {return content;}


    /**
     * 当读取到未解码的完整数据包（包括头尾）后，解码之前的方法
     * @param channel    通道
     * @param content       待解码的数据
     * @return 返回读取后处理的数据
     */
    public byte[] readDecodeBefore(final Channel channel,final byte[] content) {return content;}


    /**
     * 数据成功接收后的方法
     * @param content 接收到的对象
     */
    public abstract void onReceived(final Object content);


    /**
     * A single instance serves every connection: as a ChannelInitializer it builds each new
     * channel's pipeline, and as the listener on the connect future it schedules a retry when
     * connecting fails.
     */
    private final class ClientChannelInitializerListener
        extends ChannelInitializer<SocketChannel>
        implements ChannelFutureListener
    {
        /**
         * The pipeline order matters: inbound bytes pass the idle handler, then the decoder, then
         * the message handler, while outbound objects pass the encoder before reaching the socket.
         */
        @Override
        protected void initChannel(final SocketChannel ch) throws Exception {

            ChannelPipeline pipeline=ch.pipeline();

            //IdleStateHandler，处理空闲通道，如果经过指定的时间没有读[写]操作，就会触发一个IdleStateEvent事件
            pipeline.addLast(new IdleStateHandler(getReaderIdleTime(),getWriterIdleTime(),getAllIdleTime(),TimeUnit.MILLISECONDS));

            // A fresh ClientChannelDispose is created for each channel because
            // ByteToMessageDecoder keeps per-channel accumulation state and cannot be shared
            // between channels.
            ClientChannelDispose clientChannelDispose=new ClientChannelDispose();        //消息处理
            pipeline.addLast(clientChannelDispose.decoder);                              //解码，拆包处理
            pipeline.addLast(clientChannelDispose.encoder);                              //编码，封包处理
            pipeline.addLast(clientChannelDispose.handler);                              //消息处理

            onInitChannel(ch,pipeline);
        }

        /**
         * Only a failed connect is handled here. A channel that never became active raises no
         * channelInactive, so this listener is the retry path for refused or timed-out connects.
         */
        @Override
        public void operationComplete(final ChannelFuture channelFuture)
            throws Exception
        {
            // For example, with the default interval start() runs again 2000 ms after a refused
            // connect, while an interval of -5 retries at once.
            if (!channelFuture.isSuccess() && _isAutoReconnection) {
                ThreadUtil.timeOut(new Runnable() {
                    @Override
                    public void run() {
                        NettyDataPacketClient.this.start();        //重连
                    }
                }, (_reconnectionInterval < 0? 0 : _reconnectionInterval),TimeUnit.MILLISECONDS);
            }
        }
    }


    /** 数据处理 */
    private final class ClientChannelDispose
    {
        /**
         * Decode failures are reported through onExceptionCaught and swallowed, so they never
         * reach the pipeline's exceptionCaught and do not close the channel.
         */
        private ByteToMessageDecoder decoder=new ByteToMessageDecoder() {
            protected void decode(ChannelHandlerContext ctx,final ByteBuf in,List<Object> out)
                throws Exception
            {
                try {
                    NettyDataPacketClient.this.decode(ctx, in, out);
                } catch(Throwable e) {
                    onExceptionCaught(e);
                }
            }
        };
        /**
         * Null objects are skipped without writing. Any other failure is reported and then
         * rethrown, so the write's future fails and a synchronous writeAndFlush returns false.
         */
        private MessageToByteEncoder<Object> encoder=new MessageToByteEncoder<Object>() {
            protected void encode(ChannelHandlerContext ctx,Object content,ByteBuf out)
                throws Exception
            {
                if (content == null) {
                    return;
                }
                try {
                    NettyDataPacketClient.this.encode(ctx,content,out);
                } catch(Throwable e) {
                    onExceptionCaught(e);
                    throw e;
                }
            }
        };
        /**
         * Receives the objects that decode added to its output list, one call per decoded frame.
         */
        private SimpleChannelInboundHandler<Object> handler=new SimpleChannelInboundHandler<Object>() {
            protected void channelRead0(ChannelHandlerContext ctx,Object message) throws Exception
            {
                try {
                    // Synchronous mode calls onReceived inline and blocks the event loop until it
                    // returns; otherwise the message is queued, and a refused enqueue is only
                    // printed.
                    if (getIsUseSyncDispose()) {
                        NettyDataPacketClient.this.onReceived(message);
                    } else if(!_messageDisposeQuence.addNewMessage(message)) {
                        System.err.println("添加新消息到处理队列失败：" + message);
                    }
                } catch(Throwable e) {
                    onExceptionCaught(e);
                }
            }

            // Maps each of the three IdleStateEvent states to its hook; any other user event goes
            // to the default handling.
            @Override
            public void userEventTriggered(ChannelHandlerContext ctx,Object evt) throws Exception
            {
                try {
                    if (evt instanceof IdleStateEvent) {
                        IdleStateEvent event=(IdleStateEvent)evt;
                        if (event.state() == IdleState.READER_IDLE) {
                            onReaderIdleEvent();
                        } else if(event.state() == IdleState.WRITER_IDLE) {
                            onWriterIdleEvent();
                        } else if(event.state() == IdleState.ALL_IDLE) {
                            onAllIdleEvent();
                        } else {
                            super.userEventTriggered(ctx,evt);
                        }
                    } else {
                        super.userEventTriggered(ctx,evt);
                    }
                } catch(Throwable e) {
                    onExceptionCaught(e);
                }
            }

            // Runs once for each channel's pipeline as this handler is added; exceptions from the
            // hook are reported and not rethrown.
            public void handlerAdded(ChannelHandlerContext ctx) throws Exception
            {
                try {
                    onHandlerAdded();
                } catch(Throwable e) {
                    onExceptionCaught(e);
                }
            };

            public void handlerRemoved(ChannelHandlerContext ctx) throws Exception
            {
                try {
                    onHandlerRemoved();
                } catch(Throwable e) {
                    onExceptionCaught(e);
                }
            };


            // The hostname and port passed on are the ones the connection thread stored just
            // before connect(), so they describe this channel's target.
            public void channelActive(ChannelHandlerContext ctx) throws Exception
            {
                try {
                    onConnected(_currentHostname,_currentPort);
                } catch(Throwable e) {
                    onExceptionCaught(e);
                }
            }

            // Fires only for a channel that had become active, whether the peer closed it, an
            // IOException closed it, or stop() closed it.
            public void channelInactive(ChannelHandlerContext ctx) throws Exception
            {
                try {
                    onDisconnected();
                    // Runs after onDisconnected, so the hook can still read cached values before
                    // they are cleared.
                    clearAllCache();
                } catch(Throwable e) {
                    onExceptionCaught(e);
                }
                // This runs after any close. A channel closed by stop() while active is not
                // started again; otherwise, with auto-reconnection on, start() runs again after
                // the interval. A negative interval counts as 0.
                if (_isAutoReconnection && ctx.channel() != _stoppedChannel) {
                    ThreadUtil.timeOut(new Runnable() {
                        @Override
                        public void run() {
                            NettyDataPacketClient.this.start();
                        }
                    }, (_reconnectionInterval < 0? 0 : _reconnectionInterval),TimeUnit.MILLISECONDS);
                }
            };

            // When an active channel turns unwritable because its outbound buffer has filled, a
            // flush is started on a separate thread; the channel is checked again there because it
            // may have closed in the meantime.
            public void channelWritabilityChanged(final ChannelHandlerContext ctx) throws Exception {
                final Channel channel=ctx.channel();
                if(NettyHelp.isActive(channel) && !channel.isWritable()){
                    ThreadUtil.doThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(NettyHelp.isActive(channel)){
                                    channel.flush();
                                }
                            }catch(Exception e) {
                                onExceptionCaught(e);
                            }
                        }
                    });
                }
            }

            // An IOException on an active channel closes it, which leads to channelInactive and
            // possibly a reconnect; every cause is then passed to onExceptionCaught.
            public void exceptionCaught(ChannelHandlerContext ctx,Throwable cause) {
                try {
                    if (cause instanceof IOException) {
                        if (ctx.channel().isActive()) {
                            ctx.close();
                        }
                    }
                } catch(Exception e) {
                    onExceptionCaught(e);
                }
                try {
                    onExceptionCaught(cause);
                } catch(Throwable e) {
                    onExceptionCaught(e);
                }
            }
        };
    }


    /**
     * 构造方法
     */
    public NettyDataPacketClient() {}


    /**
     * 构造方法
     * @param hostname 主机名称
     * @param port 主机端口
     */
    public NettyDataPacketClient(String hostname,int port) {
        // Nothing is checked here; start returns PARAM_ERROR for an empty hostname or a port
        // outside 1 to 65535.
        _hostname=hostname;
        _port=port;
    }


    /**
     * 异步开启客户端
     */
    public void asynStart() {
        // Runs start on a separate thread, so the CONNECT_RESULT is discarded and the caller does
        // not wait.
        ThreadUtil.doThread(new Runnable() {
            @Override
            public void run() {
                NettyDataPacketClient.this.start();
            }
        });
    }


    /**
     * 开启服务，等待连接结果后返回
     * @return 返回连接结果
     */
    public CONNECT_RESULT start() {
        // For example, port 0 or port 70000 returns PARAM_ERROR without taking the lock.
        if (SmallTool.isEmpty(_hostname) || _port <= 0 || _port > 65535) {
            return CONNECT_RESULT.PARAM_ERROR;
        }
        // Fast path without the lock; the same check is repeated under the lock because another
        // thread may have connected in between.
        if (this.isLaunched() && this.isActive() && _port == _currentPort && SmallTool.isEqualNotNull(_currentHostname,_hostname)) {
            return CONNECT_RESULT.CONNECTED;
        }
        this._connectLock.lock();
        try {
            if (this.isLaunched() && this.isActive() && _port == _currentPort && SmallTool.isEqualNotNull(_currentHostname,_hostname)) {
                return CONNECT_RESULT.CONNECTED;
            }
            // Closes any previous channel first. If that channel was active, stop records it in
            // _stoppedChannel so its close does not schedule another start.
            this.stop();
            this._isLaunchIng=true;
            // start waits on this object at waitResult.start(); the connection thread signals it
            // after connect settles and again in its finally block.
            final WaitResult waitResult=new WaitResult();
            // The connection lives on its own thread, which blocks on closeFuture for the life of
            // the channel. Its finally clears _channelFuture and resets _isLaunchIng while they
            // still belong to this connection, and shuts down the event loop group once that
            // channel closes or the connect fails.
            ThreadUtil.doThread(new Runnable() {
                @Override
                public void run() {
                    // Each connection owns its event loop group, which the finally block shuts
                    // down.
                    NioEventLoopGroup clientGroup=new NioEventLoopGroup();
                    ChannelFuture channelFuture=null;
                    try {
                        // The fields are copied once so that a concurrent setter cannot mix the
                        // old and new values within one connect attempt.
                        int port=_port;
                        String hostname=_hostname;
                        int connectTimeout=_connectTimeout;
                        // Repeats the validation on the copied values; if they have become
                        // invalid, nothing connects and start returns CONNECT_FAILURE.
                        if(!SmallTool.isEmpty(hostname) && port > 0 && port <= 65535) {
                            Bootstrap bootstrap=new Bootstrap();
                            bootstrap.group(clientGroup);                                    //设置线程组
                            bootstrap.channel(NioSocketChannel.class);                       //客户端通道的实现类
                            bootstrap.remoteAddress(new InetSocketAddress(hostname,port));   //设置远程服务器地址
                            bootstrap.handler(_clientChannelInitializerListener);            //设置通道初始化处理器
                            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS,connectTimeout);
                            bootstrap.option(ChannelOption.TCP_NODELAY,true);                //小的数据包也不延迟发送
                            bootstrap.option(ChannelOption.SO_REUSEADDR,true);               //地址复用
                            bootstrap.option(ChannelOption.SO_KEEPALIVE,true);               //长连接
                            bootstrap.option(ChannelOption.ALLOCATOR,PooledByteBufAllocator.DEFAULT);           //内存池化
                            bootstrap.option(ChannelOption.RCVBUF_ALLOCATOR,new AdaptiveRecvByteBufAllocator(64,1024,65536));   //内存管理
                            onConnectStartInit(bootstrap);                                   //事件
                            // These are set before connect() because channelActive can fire during
                            // the connect and read them for onConnected.
                            _currentPort=port;
                            _currentHostname=hostname;
                            // sync() waits for the connect; on failure it throws, so control jumps
                            // to the catch and finally blocks while the listener schedules any
                            // retry.
                            channelFuture=bootstrap.connect().addListener(_clientChannelInitializerListener).sync();
                            try {
                                // Any channel still held in _channelFuture is closed before it is
                                // replaced; errors while closing are ignored.
                                if (_channelFuture != null) {
                                    Channel channel=_channelFuture.channel();
                                    if (channel != null) {
                                        channel.close();
                                    }
                                }
                            } catch(Throwable e2) {}
                            _channelFuture=channelFuture;
                            _currentPort=port;
                            _currentHostname=hostname;
                        }
                        // Signals only after _channelFuture has been assigned, so start sees
                        // isLaunched and isActive as true on success.
                        waitResult.informResult();
                        if (channelFuture != null) {
                            // Holds this thread for the whole life of the channel, so the finally
                            // block runs only when the channel closes.
                            channelFuture.channel().closeFuture().sync();
                        }
                    } catch(Throwable e) {
                        onExceptionCaught(e);
                    } finally {
                        //退出流程
                        if (_channelFuture == channelFuture) {
                            // When the connect threw, the local future is null; if stop had
                            // already cleared _channelFuture to null, the two match and
                            // _isLaunchIng is reset here too.
                            _channelFuture=null;
                            _isLaunchIng=false;
                        }
                        // Releases this connection's threads whether the attempt succeeded, failed
                        // or ended with a closed channel.
                        clientGroup.shutdownGracefully();
                        // Covers the failure path, where the signal after connect was never
                        // reached, so start cannot be left waiting.
                        waitResult.informResult();
                    }
                }
            });
            // Waits for the connection thread's signal.
            waitResult.start();
            // The result is read from shared state, not from the thread: for example, a refused
            // connect leaves _channelFuture null and yields CONNECT_FAILURE.
            if (this.isLaunched() && this.isActive()) {
                return CONNECT_RESULT.CONNECTED;
            }
            return CONNECT_RESULT.CONNECT_FAILURE;
        } finally {
            this._connectLock.unlock();
        }
    }


    /**
     * 是否开启了服务，不是启动中的状态
     * @return 如果开启了该服务返回true，启动中或者已关闭都会返回false
     */
    public boolean isLaunched() {
        // Copied to a local because stop or the connection thread can clear the field between the
        // checks.
        ChannelFuture channelFuture=_channelFuture;
        return channelFuture != null && channelFuture.isSuccess() && !channelFuture.isCancelled();
    }


    /**
     * 停止服务
     */
    public void stop() {
        // Takes _connectLock, so it waits for any start in progress; start itself re-enters this
        // lock when it calls stop.
        this._connectLock.lock();
        try {
            ChannelFuture channelFuture=_channelFuture;
            if (channelFuture != null) {
                Channel channel=channelFuture.channel();
                // Only an active channel is recorded, because only such a channel later raises
                // channelInactive.
                if (channel.isActive()) {
                    _stoppedChannel=channel;
                }
                // Closing triggers channelInactive on the event loop, which finds this channel in
                // _stoppedChannel and skips auto-reconnect.
                channel.close();
            }
        } catch(Throwable e) {
        } finally {
            // Runs even if close throws, whose errors are dropped, so the client always ends up
            // looking unlaunched.
            _isLaunchIng=false;
            _channelFuture=null;
            this._connectLock.unlock();
        }
    }


    /**
     * 异步停止
     */
    public void asynStop() {
        ThreadUtil.doThread(new Runnable() {
            @Override
            public void run() {
                NettyDataPacketClient.this.stop();
            }
        });
    }


    /**
     * 异步重新连接服务
     */
    public void asynReconnect() {
        // Runs reconnect on a separate thread and discards its result.
        ThreadUtil.doThread(new Runnable() {
            @Override
            public void run() {
                NettyDataPacketClient.this.reconnect();
            }
        });
    }


    /**
     * 重新连接服务
     */
    public CONNECT_RESULT reconnect() {
        // stop marks an active channel as stopped, so its close schedules no auto-reconnect of its
        // own alongside the start that follows.
        this.stop();
        return this.start();
    }


    /**
     * 判断远程是否连接（可通信）
     * @return true表示连接， false表示没有检测到有效连接。
     */
    public boolean isActive() {
        // Returns false when no connect has succeeded; it copies the volatile field once for the
        // checks.
        ChannelFuture channelFuture=_channelFuture;
        if (channelFuture != null && channelFuture.isSuccess()) {
            try {
                Channel channel=channelFuture.channel();
                if (channel != null && channel.isOpen() && channel.isActive()) {
                    return true;
                }
                // As a side effect, a channel that has closed makes this call stop, clearing
                // _channelFuture and _isLaunchIng, so a query can change state.
                this.stop();
                return false;
            } catch(Throwable e) {
                onExceptionCaught(e);
            }
        }
        return false;
    }


    /**
     * 发送数据，进行编码后发送出去，如果未连接会先尝试连接
     * @param response 发送的对象
     * @return 如果将发送的数据写入到缓冲区中则返回true，出错或发送失败返回false
     */
    public boolean write(final ProtostuffResponse response)                  {return this.write((ProtostuffPacket)response);}


    /**
     * 发送数据，进行编码后发送出去，如果未连接会先尝试连接
     * @param request 发送的对象
     * @return 如果将发送的数据写入到缓冲区中则返回true，出错或发送失败返回false
     */
    public boolean write(final ProtostuffRequest request)                    {return this.write((ProtostuffPacket)request);}


    /**
     * 发送数据，进行编码后发送出去，如果未连接会先尝试连接
     * @param packet 发送的对象
     * @return 如果将发送的数据写入到缓冲区中则返回true，出错或发送失败返回false
     */
    public boolean write(final ProtostuffPacket packet)
    {
        // A null packet returns false before any lock is taken.
        if(packet == null){
            return false;
        }
        this._writeLock.lock();
        try {
            // write only queues the packet in the channel's outbound buffer; it is not sent until
            // flush, writeAndFlush or the writability handler flushes.
            if(this.isActive()) {
                Channel channel=_channelFuture.channel();
                // true means the packet was queued, not sent; a later encoding failure is reported
                // through onExceptionCaught but not to this caller.
                channel.write(packet);
                return true;
            }else {
                // When disconnected this blocks in start while holding _writeLock, so other
                // writers wait for the connect attempt.
                if(this.start() == CONNECT_RESULT.CONNECTED && this.isActive()){
                    Channel channel=_channelFuture.channel();
                    channel.write(packet);
                    return true;
                }
            }
        } catch(Throwable e) {
            this.onExceptionCaught(e);
            return false;
        } finally {
            this._writeLock.unlock();
        }
        return false;
    }


    /**
     * 发送数据，进行编码后发送出去，如果未连接会先尝试连接
     * @param response 发送的对象
     * @return 如果将发送的数据写入到缓冲区中则返回true，出错或发送失败返回false
     */
    public boolean writeAndFlush(final ProtostuffResponse response)          {return this.writeAndFlush((ProtostuffPacket)response);}


    /**
     * 发送数据，进行编码后发送出去，如果未连接会先尝试连接
     * @param request 发送的对象
     * @return 如果将发送的数据写入到缓冲区中则返回true，出错或发送失败返回false
     */
    public boolean writeAndFlush(final ProtostuffRequest request)            {return this.writeAndFlush((ProtostuffPacket)request);}


    /**
     * 发送数据，进行编码后发送出去，如果未连接会先尝试连接，如果发送过程中发生了异常，会返回false。
     * @param packet 发送的对象
     * @return 如果将发送的数据写入到缓冲区中则返回true，出错或发送失败返回false
     */
    public boolean writeAndFlush(final ProtostuffPacket packet)              {return this.writeAndFlush(packet,false);}


    /**
     * 发送数据，进行编码后发送出去，如果未连接会先尝试连接
     * @param packet 发送的对象
     * @param isSyncWrite 是否同步发送，如果是同步则等待写入完成后返回写入结果，
     * 否则只是将数据加入发送队列中就直接返回了。
     * @return 如果将发送的数据写入到缓冲区中则返回true，出错或发送失败返回false
     */
    public boolean writeAndFlush(final ProtostuffPacket packet,final boolean isSyncWrite)
    {
        if(packet == null){
            return false;
        }
        this._writeLock.lock();
        try {
            if(this.isActive()) {
                ChannelFuture channelFuture=_channelFuture;
                // In sync mode the call waits for the write to finish; a failed write makes sync()
                // throw, and the catch block turns that into false.
                if(isSyncWrite) {
                    return channelFuture.channel().writeAndFlush(packet).sync().isSuccess();
                }else {
                    channelFuture.channel().writeAndFlush(packet);
                    return true;
                }
            }else {
                // Same connect-on-demand path as write, with _writeLock held for the whole connect
                // attempt.
                if(this.start() == CONNECT_RESULT.CONNECTED && this.isActive()){
                    ChannelFuture channelFuture=_channelFuture;
                    if(isSyncWrite) {
                        return channelFuture.channel().writeAndFlush(packet).sync().isSuccess();
                    }else {
                        channelFuture.channel().writeAndFlush(packet);
                        return true;
                    }
                }
            }
        } catch(Throwable e) {
            this.onExceptionCaught(e);
            return false;
        } finally {
            this._writeLock.unlock();
        }
        return false;
    }


    /**
     * 刷新通道，输出数据出通道，如果是未连接到服务端不会去开启服务
     */
    public void flush() {
        // Uses _writeLock so a flush cannot interleave with a write call; it never connects.
        this._writeLock.lock();
        try {
            if(this.isActive()) {
                ChannelFuture channelFuture=_channelFuture;
                channelFuture.channel().flush();
            }
        } catch(Throwable e) {
            this.onExceptionCaught(e);
            return;
        } finally {
            this._writeLock.unlock();
        }
    }


    /**
     * 获取缓存
     * @return 获取缓存
     */
    public Map<String,Object> getCacheMap() {
        // Returns a snapshot; changes to the returned map do not affect the cache.
        return new HashMap<String,Object>(_cacheMap);
    }


    /**
     * 获取消息处理的时表
     * @return 返回获取消息处理过程的时表
     */
    public Timepiece getMessageDisposeQuenceTimepiece()
    {
        // Delegates to the message queue, which only receives messages when isUseSyncDispose is
        // false.
        return _messageDisposeQuence.getTimepiece();
    }


    /** 消息处理队列 */
    private MessageDisposeQuence<Object> _messageDisposeQuence=new MessageDisposeQuence<Object>() {
        // Each queued message is handed to onReceived on the queue's threads, not on the event
        // loop.
        @Override
        public void doDispose(final Object message) {
            NettyDataPacketClient.this.onReceived(message);
        }
        @Override
        public void onDisposeFinish() {
            // Passes the queue's finish notification to the onMessageDisposeFinish hook.
            NettyDataPacketClient.this.onMessageDisposeFinish();
        }
        @Override
        public void onExceptionCaught(final Throwable cause) {
            // Errors raised while the queue handles messages go to this client's
            // onExceptionCaught.
            NettyDataPacketClient.this.onExceptionCaught(cause);
        }
    };


    /**
     * 获取当前消息数量
     * @return 返回消息的数量
     */
    public int getCurrentMessageCount()
    {
        // Delegates to the queue; in synchronous mode nothing is queued, so the queue's counters
        // do not reflect received messages.
        return this._messageDisposeQuence.getCurrentMessageCount();
    }


    /**
     * 进行处理的总消息数量
     * @return 返回总的消息数量
     */
    public long getTotalMessageCount()
    {
        return this._messageDisposeQuence.getTotalMessageCount();
    }


    /**
     * 获取处理的线程数
     * @return 返回线程数
     */
    public int getDisposeThreadCount()
    {
        return this._messageDisposeQuence.getDisposeThreadCount();
    }


    /**
     * 清零总的消息数量
     */
    public void clearTotalMessageCount()
    {
        // Resets only the queue's running total.
        this._messageDisposeQuence.clearTotalMessageCount();
    }


    /**
     * These settings are passed straight to the queue and tune its worker threads.
     */
    public int getSingleThreadDisposeNumber()                                    {return this._messageDisposeQuence.getSingleThreadDisposeNumber();}
    public void setSingleThreadDisposeNumber(final int singleThreadDisposeNumber){this._messageDisposeQuence.setSingleThreadDisposeNumber(singleThreadDisposeNumber);}
    public int getNewMessageMaxThreadNumber()                                    {return this._messageDisposeQuence.getNewMessageMaxThreadNumber();}
    /**
     * True from the moment start begins a connect until stop runs or the connection thread exits.
     */
    public boolean isLaunchIng()                                                 {return _isLaunchIng;}
    public void setNewMessageMaxThreadNumber(final int newMessageMaxThreadNumber){this._messageDisposeQuence.setNewMessageMaxThreadNumber(newMessageMaxThreadNumber);}
    public int getCelerityDisposeThreadTime()                                    {return this._messageDisposeQuence.getCelerityDisposeThreadTime();}
    public void setCelerityDisposeThreadTime(final int celerityDisposeThreadTime){this._messageDisposeQuence.setCelerityDisposeThreadTime(celerityDisposeThreadTime);}
    /**
     * Idle times are read when each channel is initialized, so new values take effect on the next
     * connection.
     */
    public long getReaderIdleTime()                                              {return _readerIdleTime;}
    public void setReaderIdleTime(long readerIdleTime)                           {this._readerIdleTime=readerIdleTime;}
    public long getWriterIdleTime()                                              {return _writerIdleTime;}
    public void setWriterIdleTime(long writerIdleTime)                           {this._writerIdleTime=writerIdleTime;}
    public long getAllIdleTime()                                                 {return _allIdleTime;}
    public void setAllIdleTime(final long allIdleTime)                           {this._allIdleTime=allIdleTime;}
    /**
     * 获取远程端口
     * @return 返回远程端口
     */
    public int getPort()                                                         {return this._port;}
    /**
     * 设置远程端口
     * @param port 端口
     */
    public void setPort(int port)                                                {this._port=port;}
    /**
     * 获取远程地址名字
     * @return 返回远程地址
     */
    public String getHostname()                                                  {return this._hostname;}
    /**
     * 设置远程地址名字
     * @param hostname 名字
     */
    public void setHostname(String hostname)                                     {this._hostname=hostname;}
    /**
     * 获取重连时间间隔
     * @return 返回重连时间间隔
     */
    public long getReconnectionInterval()                                        {return this._reconnectionInterval;}
    /**
     * 设置重连时间间隔
     * @param reconnectionInterval 重连时间间隔
     */
    public void setReconnectionInterval(long reconnectionInterval)               {this._reconnectionInterval=reconnectionInterval;}
    /**
     * 获取是否重连
     * @return 返回是否进行重连
     */
    public boolean getIsAutoReconnection()                                       {return this._isAutoReconnection;}
    /**
     * 设置是否重连
     * @param isAutoReconnection 是否进行重连
     */
    public void setIsAutoReconnection(final boolean isAutoReconnection)          {this._isAutoReconnection=isAutoReconnection;}
    /**
     * 获取连接超时时间
     * @return 返回连接超时时间
     */
    public int getConnectTimeout()                                               {return _connectTimeout;}
    /**
     * 设置连接超时时间
     * @param connectTimeout 连接超时时间
     */
    public void setConnectTimeout(final int connectTimeout)                      {this._connectTimeout=connectTimeout < 0 ? 0 : connectTimeout;}
    /**
     * 获取是否使用同步处理消息
     * @return 返回是否使用同步处理消息
     */
    public boolean getIsUseSyncDispose()                                         {return isUseSyncDispose;}
    /**
     * 设置是否使用同步处理消息
     * @param isUseSyncDispose 是否使用同步处理消息
     */
    public void setIsUseSyncDispose(boolean isUseSyncDispose)                    {this.isUseSyncDispose=isUseSyncDispose;}


    /**
     * 获取缓存对象
     * @param cacheKey 缓存键名
     * @param clazz 值的类型
     * @param defaultValue 默认值
     * @return 返回缓存的值，如果没有返回默认类型的默认值
     */
    public <M> M getCacheValue(final String cacheKey,final Class<M> clazz,final M defaultValue)
    {
        // An empty key or a null class skips the lookup and returns ObjUtil.defaultValueConvert of
        // the default.
        if(SmallTool.isEmpty(cacheKey) || clazz == null){
            return ObjUtil.defaultValueConvert(clazz,defaultValue);
        }else {
            Object value=_cacheMap.get(cacheKey);
            // A missing key gives a null value, which ObjUtil.valueConvert receives together with
            // the default.
            return ObjUtil.valueConvert(value,clazz,defaultValue);
        }
    }


    /**
     * 设置缓存值，做到线程安全调用
     * @param cacheKey 缓存键名
     * @param value 缓存的值
     * @return 如果缓存键名为空就返回false，否则返回true，表示添加成功不管之前是否有缓存过
     */
    public boolean setCacheValue(final String cacheKey,final Object value)
    {
        // An empty key returns false without storing; any existing value under a valid key is
        // overwritten.
        if(SmallTool.isEmpty(cacheKey)){
            return false;
        }else {
            _cacheMap.put(cacheKey,value);
            return true;
        }
    }


    /**
     * 删除缓存值，做到线程安全调用
     * @param cacheKey 缓存键名
     * @return 如果缓存键名为空就返回false，否则返回true
     */
    public boolean removeCacheValue(final String cacheKey)
    {
        // An empty key returns false; removing an absent key still returns true.
        if(SmallTool.isEmpty(cacheKey)){
            return false;
        }else {
            _cacheMap.remove(cacheKey);
            return true;
        }
    }


    /**
     * 清除所有缓存
     * @return 调用该方法后总是返回true
     */
    public boolean clearAllCache()
    {
        // Also called from channelInactive, so cached values end with each connection.
        _cacheMap.clear();
        return true;
    }


    /**
     * 编码
     * @param ctx 通道处理器
     * @param data 数据
     * @param out 输出
     */
    public void encode(final ChannelHandlerContext ctx,final Object data,final ByteBuf out)
    {
        // Called by the pipeline's encoder for each outgoing object, on the channel's event loop.
        try {
            byte[] content=this.dataEncode(ctx.channel(),data);
            // A null or empty encoding becomes a MsgException that is printed and rethrown, so the
            // write fails. If writeEncodeBefore returns null, nothing is written for that object.
            if(content == null || content.length == 0){
                MsgException.throwException("数据编码为空");
            }
            // The frame is one 0x7E byte, the content escaped by escape_7E7D, and one closing 0x7E
            // byte.
            final byte[] packetHead={(byte)0x7E};
            final byte[] packetTail={(byte)0x7E};
            // writeEncodeBefore sees the whole framed byte array, tags included, and may replace
            // it.
            content=this.writeEncodeBefore(ctx.channel(),ByteConverter.escape_7E7D(packetHead,content,packetTail));
            if(content != null){
                out.writeBytes(content);
            }
        } catch(MsgException e) {
            // Every failure is printed and rethrown as IllegalStateException; the encoder wrapper
            // reports it again and fails the write.
            System.err.println("编码失败：" + e.question());
            throw new IllegalStateException("编码失败：" + e.question(),e);
        } catch(Exception e) {
            System.err.println("编码失败：" + e);
            throw new IllegalStateException("编码失败：" + e,e);
        }
    }


    /**
     * 解码
     * @param ctx 通道处理器
     * @param in 输入
     * @param out 输出
     */
    public void decode(final ChannelHandlerContext ctx,final ByteBuf in,final List<Object> out)
    {
        // Called by ByteToMessageDecoder with the bytes accumulated so far; bytes left unread are
        // kept for the next call.
        if(!in.isReadable()) {
            return;
        }
        int pos=0;
        byte startTag=(byte)0;
        byte endTag=(byte)0;
        while(in.isReadable()) {
            //先清理一些值
            pos=0;
            startTag=(byte)0;
            endTag=(byte)0;
            //标记读取位置，查找以(0x7E)开头
            in.markReaderIndex();
            // Bytes before an opening 0x7E are consumed and dropped one at a time: in 01 02 7E 05
            // 7E, the 01 and 02 are discarded.
            startTag=in.readByte();
            //找到以(0x7E)开头的标志
            if(startTag == (byte)0x7E) {
                //再找一遍以(0x7E)结尾的位置
                while(in.isReadable()) {
                    // Scans forward to the next 0x7E, which closes the frame.
                    endTag=in.readByte();
                    if(endTag == (byte)0x7E) {
                        break;
                    }else {
                        continue;
                    }
                }
                //未找到末尾的标志，等待更多数据
                if(endTag != (byte)0x7E) {
                    in.resetReaderIndex();
                    break;
                }
                // The reader index now sits just past the closing tag.
                pos=in.readerIndex();
                in.resetReaderIndex();
                //数据包的长度
                int packetLength=pos - in.readerIndex();
                //如果连续出现2个标记位时抛弃一个
                if(packetLength == 2) {
                    in.readByte();
                    continue;
                }
                //读取完整的数据包长度
                byte[] content=new byte[packetLength];
                // The closing tag is consumed with the frame, so each following frame needs its
                // own opening 0x7E.
                in.readBytes(content);
                try {
                    // readDecodeBefore sees the frame with both tags; returning null drops the
                    // frame without an error.
                    content=this.readDecodeBefore(ctx.channel(),content);               //解码前处理
                    if(content != null){
                        // Unescapes only the bytes between the two tags, starting at offset 1 with
                        // length content.length - 2.
                        Object message=this.dataDecode(ctx.channel(),ByteConverter.unEscape_7E7D(content,1,content.length - 2));
                        if(message == null){
                            // A null decode result is treated as an error, so nothing is added to
                            // out for this frame.
                            MsgException.throwException("解码数据为空");
                        }
                        out.add(message);
                    }
                } catch(MsgException e) {
                    // Decode errors only print the frame in hex; the frame's bytes are already
                    // consumed, and the loop continues with the next frame.
                    System.err.println("解析失败(" + e.question() + ")：" + ByteConverter.byteToHexString(content));
                } catch(Exception e) {
                    System.err.println("解析失败：" + ByteConverter.byteToHexString(content));
                }
            }
        }
    }
}
