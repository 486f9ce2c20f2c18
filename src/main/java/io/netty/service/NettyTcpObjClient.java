/*
 * An abstract Netty TCP client that exchanges serialized Java objects, using either JDK or Kryo
 * serialization, with a single server. start() connects on a dedicated thread that stays blocked
 * on the channel's closeFuture for the life of the connection, while the caller waits until the
 * attempt is signalled. Received objects go through _messageDisposeQuence to the subclass's
 * onReceived, except NettyServerStateValue objects, which update the stored server state. The
 * volatile _channelFuture is the shared connection state: _connectLock serializes start/stop and
 * _writeLock serializes writes. Failed connects and unplanned disconnects schedule a new start()
 * after _reconnectionInterval.
 */
package io.netty.service;

import com.java.comn.assist.Timepiece;
import com.java.comn.thread.MessageDisposeQuence;
import com.java.comn.thread.WaitResult;
import com.java.comn.util.ClassUtil;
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
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tcp对象封装的客户端
 */
public abstract class NettyTcpObjClient {

    /**
     * One instance serves two roles: it builds each new channel's pipeline (idle handler, then the
     * codec and handler from initClientChannel, then the subclass hook), and it listens on the
     * connect future so that a failed connect can schedule a retry.
     */
    private class ClientChannelInitializerListener extends ChannelInitializer<SocketChannel>
        implements ChannelFutureListener{

        @Override
        protected void initChannel(SocketChannel ch) throws Exception {

            ChannelPipeline pipeline = ch.pipeline();

            /* 支持IdleStateEvent写法 */
            pipeline.addLast(new IdleStateHandler(getReaderIdleTime(),
                    getWriterIdleTime(), getAllIdleTime(), TimeUnit.MILLISECONDS));

            // The defaults are added before onInitChannel runs, so a subclass hook can append to
            // or rearrange the standard pipeline.
            initClientChannel(ch, pipeline); /* 初始化客户端管道 */

            onInitChannel(ch, pipeline);

        }

        /**
         * 连接成功或者失败后的监听操作
         * @param channelFuture
         * @throws Exception
         */

        @Override
        public void operationComplete(final ChannelFuture channelFuture) throws Exception {

            // A retry is scheduled only when the connect failed, auto-reconnect is on and this
            // compareAndSet wins, so concurrent failures leave at most one pending retry; a
            // negative interval is clamped, e.g. -500 becomes an immediate retry.
            if(!channelFuture.isSuccess() && _isAutoReconnection && _isReconnectScheduled.compareAndSet(false, true)){
                ThreadUtil.timeOut(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before start() so that, if this attempt fails too,
                        // its listener can schedule the next retry; retries thus repeat every
                        // _reconnectionInterval ms (2000 by default) until the server accepts.
                        _isReconnectScheduled.set(false);
                        start();
                    }
                }, _reconnectionInterval < 0 ? 0 : _reconnectionInterval, TimeUnit.MILLISECONDS);
            }

        }

    }

    /**
     * The same initializer is passed to every Bootstrap and connect future; it keeps no
     * per-channel state, and Netty's ChannelInitializer is sharable.
     */
    private ClientChannelInitializerListener _clientChannelInitializerListener
            = new ClientChannelInitializerListener();

    /**
     * Invoked from the channel handler's handlerAdded; anything thrown here is passed to
     * onExceptionCaught instead of propagating into Netty.
     */
    public void onHandlerAdded(){
        /* 支持重写自定义 */
    }

    public void onHandlerRemoved(){
        /* 支持重写自定义 */
    }

    /**
     * Receives the host and port captured when the connect started, not the values the setters may
     * have changed since then.
     */
    public void onConnected(String hostname, int port){
        /* 支持重写自定义 */
    }

    /**
     * Called from channelInactive on every disconnect, including ones caused by stop(), before the
     * auto-reconnect decision.
     */
    public void onDisconnected(){
        /* 支持重写自定义 */
    }

    /**
     * Called after the stored server state is swapped, with the new value, on the first value and
     * whenever it differs from the previous one.
     */
    public void onServerStateValueChange(long serverStateValue){
        /* 支持重写自定义 */
    }

    /**
     * Runs after the default options are set and before connect(), so options set here override
     * the defaults.
     */
    public void onConnectStartInit(Bootstrap bootstrap){
        /* 支持重写自定义 */
    }

    public void onInitChannel(SocketChannel ch, ChannelPipeline pipeline){
        /* 支持重写自定义 */
    }

    /**
     * The three idle hooks fire only if the matching idle time was positive when the channel was
     * built.
     */
    public void onReaderIdleEvent() {
        /* 支持重写自定义 */
    }

    public void onWriterIdleEvent() {
        /* 支持重写自定义 */
    }

    public void onMessageDisposeFinish(){
        /* 支持重写自定义 */
    }

    public void onAllIdleEvent() {
        /* 支持重写自定义 */
    }

    /**
     * Central sink for errors from the pipeline, the message queue and the connect thread; the
     * default only prints the stack trace.
     */
    public void onExceptionCaught(Throwable cause) {
        cause.printStackTrace();
    }

    /**
     * Gets every non-null received object except NettyServerStateValue, with collections delivered
     * element by element; it runs on the queue's threads, or on the I/O thread when synchronous
     * dispose is enabled.
     */
    public abstract void onReceived(Object obj);

    /**
     * Called after an outgoing object has been encoded successfully; if encoding throws, it is not
     * called.
     */
    public void onSendObject(Object obj){
        /* 支持重写自定义 */
    }

    /**
     * Guards start and stop; stop() re-locks it from inside start(), which is allowed because the
     * lock is reentrant.
     */
    private final ReentrantLock _connectLock = new ReentrantLock(); /* 连接锁 */

    /**
     * Serializes write, writeAndFlush and flush; write paths may call start() while holding it, so
     * this lock is always taken before _connectLock.
     */
    private final ReentrantLock _writeLock = new ReentrantLock(); /* 写入锁 */

    /**
     * Null when no connection is launched; set by the connect thread after a successful connect,
     * and cleared by stop() or by that thread's finally block while it still refers to that
     * thread's own future.
     */
    private volatile ChannelFuture _channelFuture; /* 用volatile确保内存可见性 */

    /**
     * channelInactive compares the closing channel with this one to tell a deliberate stop from a
     * lost connection.
     */
    private volatile Channel _stoppedChannel; /* 最近一次主动关闭的通道 */

    private final AtomicBoolean _isReconnectScheduled = new AtomicBoolean(false); /* 是否已有待执行的重连 */

    /**
     * True from the moment start() begins a launch until stop() runs or the connect thread ends
     * while its future is still current.
     */
    private volatile boolean _isLaunchIng; /* 用volatile确保内存可见性 */

    private String _hostname; /* 主机名 */

    private int _port; /* 端口 */

    /**
     * _currentHostname and _currentPort record the target of the latest attempt; start() compares
     * them with _hostname/_port to decide whether the existing connection can be reused.
     */
    private int _currentPort;

    private String _currentHostname;

    /**
     * Passed to the decoders when a pipeline is built, so a change applies to the next connection
     * only.
     */
    private int _maxObjSize = Integer.MAX_VALUE; /* 最大支持对象尺寸 */

    private long _reconnectionInterval = 2000L; /* 服务器没开放时的重试间隔 */

    private boolean _isAutoReconnection = true; /* 是否检测到连接断开后自动重连，默认开启 */

    private int _connectTimeout = 20000; /* 连接超时时间设置(默认20秒) */

    private long _readerIdleTime; /* 读超时时间，未能从远程端读入任何内容的时间间隔。*/

    private long _writerIdleTime; /* 写超时时间，未能发送到远程端内容的时间间隔。 */

    private long _allIdleTime; /* 读或写超时时间,未能从远程端读入内容或发送到远程端内容的时间间隔。*/

    /**
     * Written under a lock on _messageDisposeQuence by the dispose code.
     */
    private Long _serverStateValue; /* 最近读取到的服务器端状态值 */

    /**
     * Kept so that channelActive re-sends the last value on every new connection.
     */
    private Long _clientStateValue; /* 最近发送到的客户端状态值 */

    /**
     * When true, the I/O thread calls doDispose directly instead of queueing the message.
     */
    private boolean isUseSyncDispose;

    /**
     * 向消息队列添加新消息
     * @param message
     * @return true操作成功，false操作失败
     */
    public boolean addToMessageDisposeQuence(Object message){

        // Lets callers feed objects into the same processing path as received ones; null is
        // rejected with false.
        if(message != null){
            return _messageDisposeQuence.addNewMessage(message);
        }else{
            return false;
        }

    }

    /**
     * Processes each received message, either when MessageDisposeQuence hands it over or directly
     * from channelRead0 in synchronous mode.
     */
    private MessageDisposeQuence<Object> _messageDisposeQuence = new MessageDisposeQuence<Object>(){

        /**
         * 执行消息处理
         * @param message
         */
        @Override
        public void doDispose(Object message) {

            // A collection is unpacked and each element handled on its own; if the second of three
            // elements throws, the error is reported and the first and third still reach
            // onReceived. A non-collection message's exception is left to the caller of doDispose.
            if(ClassUtil.isInheritType(Collection.class, message)){ /* 集合对象需要逐个执行 */

                for(Object single : (Collection<?>)message){

                    try{
                        disposeReceived(single);
                    }catch(Exception e){
                        onExceptionCaught(e);
                    }

                }

            }else{ /* 普通类型可以直接执行 */

                disposeReceived(message);

            }

        }

        /**
         * 处理已经读取到的对象
         */
        private void disposeReceived(Object message){

            if(message != null){

                if(message instanceof NettyServerStateValue){ /* 是状态值更新对象则标记服务器状态值 */

                    NettyServerStateValue serverStateValue = (NettyServerStateValue)message;

                    Long oldServerStateValue = null;
                    // The read and swap happen under one lock so concurrent dispose threads each
                    // see a consistent previous value; the callback runs outside the lock.
                    synchronized (_messageDisposeQuence){
                        oldServerStateValue = _serverStateValue;
                        _serverStateValue = serverStateValue.stateValue;
                    }

                    // Because the stored value starts as null, the first state value always
                    // triggers the callback; after that it fires when the comparison finds the
                    // values different.
                    if(oldServerStateValue == null || oldServerStateValue != serverStateValue.stateValue){
                        onServerStateValueChange(serverStateValue.stateValue);
                    }

                }else{ /* 普通类型则交由子类处理 */

                    onReceived(message);

                }

            }
        }

        /**
         * 异常捕获
         * @param cause
         */
        @Override
        public void onExceptionCaught(Throwable cause) {
            // Forwards the queue's callbacks to the outer client so that a subclass overrides them
            // in one place.
            NettyTcpObjClient.this.onExceptionCaught(cause);
        }

        /**
         * 消息处理完成
         */
        @Override
        public void onDisposeFinish() {
            NettyTcpObjClient.this.onMessageDisposeFinish();
        }

    };

    /**
     * 构造函数
     */
    public NettyTcpObjClient(){}

    /**
     * 构造函数
     * @param hostname 远程服务器域名或者ip
     * @param port 远程服务器端口号
     */
    public NettyTcpObjClient(String hostname, int port){
        // With the no-argument constructor, _hostname stays null and start() returns PARAM_ERROR
        // until setHostname and setPort are called.
        this._hostname = hostname;
        this._port = port;
    }

    /**
     * 异步启动客户端
     */
    public void asynStart(){
        // Returns at once and discards the result; the outcome is visible only through
        // onConnected, isActive or onExceptionCaught.
        ThreadUtil.doThread(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    /**
     * 启动客户端
     */
    public CONNECT_RESULT start(){

        /* 参数判定 */
        if(!SmallTool.isEmpty(_hostname) && _port > 0 && _port <= 65535){

            /* 加锁前先快速判定是否已连接 */
            if(isLaunched() && isActive() && _port == _currentPort
                    && SmallTool.isEqualNotNull(_currentHostname, _hostname)){
                // Lock-free fast path: already connected to the same host and port. After
                // setHostname or setPort changes the target, it falls through and reconnects.
                return CONNECT_RESULT.CONNECTED;
            }

            _connectLock.lock();

            try{

                // Re-checked under the lock because another thread may have connected while this
                // one was waiting.
                if(isLaunched() && isActive() && _port == _currentPort
                        && SmallTool.isEqualNotNull(_currentHostname, _hostname)){
                    return CONNECT_RESULT.CONNECTED;
                }

                // Drops any previous connection first; an active old channel is recorded in
                // _stoppedChannel, so its channelInactive does not schedule a competing reconnect.
                stop(); /* 确保当前客户端先关闭 */

                _isLaunchIng = true;

                // The connect work runs on its own thread because that thread then blocks for as
                // long as the connection lives; the caller waits on waitResult only until the
                // attempt is signalled.
                final WaitResult waitResult = new WaitResult();
                ThreadUtil.doThread(new Runnable() {
                    @Override
                    public void run() {

                        // Each connection gets a fresh event loop group, which the finally block
                        // shuts down when that connection ends.
                        NioEventLoopGroup group = new NioEventLoopGroup();

                        ChannelFuture channelFuture = null;

                        try{

                            // The fields are copied once so that a concurrent setter cannot mix an
                            // old host with a new port partway through the build.
                            final int port = _port;
                            final String hostname = _hostname;
                            final int connectTimeout = _connectTimeout;

                            if(!SmallTool.isEmpty(hostname) && port > 0 && port <= 65535){

                                Bootstrap bootstrap = new Bootstrap();
                                bootstrap.group(group);
                                bootstrap.channel(NioSocketChannel.class);
                                bootstrap.remoteAddress(new InetSocketAddress(hostname, port));
                                bootstrap.handler(_clientChannelInitializerListener);
                                /* 链接超时设置 */
                                bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeout);

                                /* 禁用Nagle算法，数据立即发送 */
                                bootstrap.option(ChannelOption.TCP_NODELAY, true);

                                /* 是否重用地址 */
                                bootstrap.option(ChannelOption.SO_REUSEADDR, true);

                                /* 开启TCP保活 */
                                bootstrap.option(ChannelOption.SO_KEEPALIVE, true);

                                /* 使用池化的缓冲区分配器 */
                                bootstrap.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);

                                /* 设置接收缓冲区的最小、初始、最大大小 */
                                bootstrap.option(ChannelOption.RCVBUF_ALLOCATOR,
                                        new AdaptiveRecvByteBufAllocator(64, 1024, 64 * 1024));

                                onConnectStartInit(bootstrap);

                                // The target is recorded before connecting so that onConnected,
                                // which channelActive calls, reports it.
                                _currentPort = port;

                                _currentHostname = hostname;

                                // The listener is attached before sync(); when the connect fails,
                                // sync() rethrows the cause into the catch block while the
                                // listener schedules the retry.
                                channelFuture = bootstrap.connect().addListener(_clientChannelInitializerListener).sync();

                                try{
                                    // Any channel still referenced is closed before the reference
                                    // is replaced, ignoring errors, so that at most one connection
                                    // stays referenced.
                                    if(_channelFuture != null){

                                        Channel channel = _channelFuture.channel();

                                        if(channel != null){

                                            channel.close();
                                        }

                                    }
                                }catch(Throwable e){}

                                /* 更新最新的连接对象_channelFuture */
                                _channelFuture = channelFuture;
                            }

                            // Releases the waiting caller once the connect has succeeded (or the
                            // snapshot was invalid), before this thread blocks on closeFuture.
                            waitResult.informResult();

                            if(channelFuture != null){
                                // This thread now blocks until the channel closes, e.g. through
                                // stop(), the server closing it or an IOException.
                                channelFuture.channel().closeFuture().sync();
                            }

                        }catch(Throwable e){
                            onExceptionCaught(e);
                        }
                        finally {

                            // Shared state is cleared only if it still refers to this thread's
                            // future, so a newer connection started in the meantime keeps its own
                            // state.
                            if(_channelFuture == channelFuture){
                                _isLaunchIng = false;

                                _channelFuture = null;
                            }

                            group.shutdownGracefully();

                            // Signals again so a caller is released even when the connect threw
                            // before the first signal.
                            waitResult.informResult();

                        }

                    }

                });

                waitResult.start();

                // The result is read from the shared state after the wait, so a connection that
                // was closed again in the meantime reports CONNECT_FAILURE.
                if(isLaunched() && isActive()){
                    return CONNECT_RESULT.CONNECTED;
                }else{
                    return CONNECT_RESULT.CONNECT_FAILURE;
                }

            }finally {

                _connectLock.unlock();

            }

        }else{

            return CONNECT_RESULT.PARAM_ERROR;

        }

    }

    public boolean isLaunched() {
        ChannelFuture channelFuture = _channelFuture;
        // Checks only that the connect completed successfully; whether the channel is still open
        // is left to isActive.
        if (channelFuture != null && channelFuture.isSuccess() && !channelFuture.isCancelled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 停用客户端
     */
    public void stop(){
        _connectLock.lock();
        try{
            ChannelFuture channelFuture = _channelFuture;
            if(channelFuture != null){
                Channel channel = channelFuture.channel();
                // Only a channel that is still active is recorded, so its upcoming channelInactive
                // skips auto-reconnect; the channel is closed in either case.
                if(channel.isActive()){
                    _stoppedChannel = channel; /* 主动关闭的通道不再自动重连 */
                }
                // Closing the channel lets the connect thread's closeFuture().sync() return,
                // ending that thread and its event loop group.
                channel.close();
            }
        }catch(Throwable e){
            /* 静默处理  */
        } finally{
            // State is cleared even if closing threw, so the client always ends up not launched.
            _isLaunchIng = false;
            _channelFuture = null;
            _connectLock.unlock();
        }
    }

    /**
     * 异步停止客户端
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
     * 异步重新连接服务
     */
    public void asynReconnect(){
        ThreadUtil.doThread(new Runnable() {
            @Override
            public void run() {
                reconnect();
            }
        });
    }

    /**
     * 重新连接服务
     */
    public CONNECT_RESULT reconnect(){
        // The explicit stop() defeats start()'s already-connected fast path, so this reconnects
        // even to the same host and port.
        stop();
        return start();
    }

    /**
     * 判定当前客户端是否处于连接状态
     * @return
     */
    public boolean isActive() {
        ChannelFuture channelFuture= _channelFuture; /* 优先读取一次变量值，防止外部将其修改导致判定异常 */
        if(channelFuture != null && channelFuture.isSuccess()) {
            try{
                Channel channel = channelFuture.channel();
                if(channel != null && channel.isActive()){
                    return true;
                }else{
                    // Side effect: a completed connection whose channel is no longer active is
                    // stopped here, so the first check after the server closes the link clears
                    // _channelFuture and may block on _connectLock.
                    stop(); /* 自动停止处理 */
                    return false;
                }
            }catch(Throwable e){
                onExceptionCaught(e);
                return false;
            }

        }else{

            return false;

        }
    }

    /**
     * 向服务器端写数据
     * @param obj 待发送对象
     */
    public boolean write(Object obj) {

        if(obj == null) return false; /* 数据判空 */

        _writeLock.lock();
        try {
            if(isActive()) {
                Channel channel = _channelFuture.channel();
                // The object is only written, not flushed; it stays buffered until flush() or
                // writeAndFlush().
                channel.write(obj);
            }else{ /* 当前连接不可用的情况下尝试重新连接一次 */
                // While still holding the write lock, a single synchronous start() attempt is
                // made, which can block for up to the connect timeout (20 s by default); true
                // means the object was queued, not delivered.
                if(start() == CONNECT_RESULT.CONNECTED && isActive()) {
                    Channel channel = _channelFuture.channel();
                    channel.write(obj);
                }else{
                    return false;
                }
            }
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }finally {
            _writeLock.unlock();
        }
        return true;
    }

    /**
     * 向服务器端写数据
     * @param obj 待发送对象
     */
    public boolean writeAndFlush(Object obj) {
        return writeAndFlush(obj,false);
    }

    /**
     * 向服务器端写数据
     * @param obj 待发送对象
     */
    public boolean writeAndFlush(Object obj,boolean isSyncWrite) {

        if(obj == null) return false; /* 数据判空 */

        _writeLock.lock();
        try {
            if(isActive()) {
                ChannelFuture channelFuture = _channelFuture; /* 设置临时变量，防止连续两次操作_channelFuture遇上高并发清空 */
                if (isSyncWrite){
                    // sync() waits for the flush and rethrows a failed write's cause, which the
                    // catch block turns into false.
                    return channelFuture.channel().writeAndFlush(obj).sync().isSuccess();
                }else{
                    // In asynchronous mode the method returns true as soon as Netty has accepted
                    // the object.
                    channelFuture.channel().writeAndFlush(obj);
                }
            }else{ /* 当前连接不可用的情况下尝试重新连接一次 */
                if(start() == CONNECT_RESULT.CONNECTED && isActive()) {
                    ChannelFuture channelFuture = _channelFuture; /* 设置临时变量，防止连续两次操作_channelFuture遇上高并发清空 */
                    if (isSyncWrite){
                        return channelFuture.channel().writeAndFlush(obj).sync().isSuccess();
                    }else{
                        channelFuture.channel().writeAndFlush(obj);
                    }
                }else{
                    return false;
                }
            }
        } catch (Throwable e) {
            onExceptionCaught(e);
            return false;
        }finally {
            _writeLock.unlock();
        }
        return true;
    }

    /**
     * 写缓存区数据到通道
     */
    public void flush(){
        _writeLock.lock();
        try {
            // Unlike the write methods, flush makes no reconnect attempt and does nothing while
            // inactive.
            if(isActive()) {
                ChannelFuture channelFuture = _channelFuture; /* 设置临时变量，防止连续两次操作_channelFuture遇上高并发清空 */
                channelFuture.channel().flush();
            }
        } catch (Throwable e) {
            onExceptionCaught(e);
        }finally {
            _writeLock.unlock();
        }
    }

    /**
     * 发送状态更新对象到服务器端
     * @param stateValue 最新的状态值
     * @return true连接有效并更新成功，false连接失效，更新失败
     */
    public boolean updateStateValue(long stateValue){

        // The value is stored even when offline, so channelActive sends it on the next connect
        // while this call returns false.
        _clientStateValue = stateValue; /* 设置成员变量 */

        if(isActive()){

            NettyClientStateValue clientStateValue = new NettyClientStateValue();
            clientStateValue.stateValue = stateValue;

            // writeAndFlush is asynchronous here, so true means the update was queued on an active
            // connection.
            if(writeAndFlush(clientStateValue)){
                return true;
            }

        }

        return false;
    }

    /**
     * 获取当前客户端状态
     */
    public Long getCurrentStateValue(){
        return _clientStateValue;
    }

    /**
     * 获取最近读取到的服务器端状态值
     */
    public Long getCurrentServerStateValue(){
        return _serverStateValue;
    }

    /**
     * 获取消息队列当前消息总数量
     * @return 消息队列当前消息总数量
     */
    public int getCurrentMessageCount(){
        return _messageDisposeQuence.getCurrentMessageCount();
    }

    /**
     * 获取消息队列总消息数量
     * @return 消息队列总消息数量
     */
    public long getTotalMessageCount(){
        return _messageDisposeQuence.getTotalMessageCount();
    }

    /**
     * 获取消息队列正在处理的线程数量
     * @return 消息队列正在处理的线程数量
     */
    public int getDisposeThreadCount(){
        return _messageDisposeQuence.getDisposeThreadCount();
    }

    /**
     * 清空消息队列总消息数量
     */
    public void clearTotalMessageCount(){
        _messageDisposeQuence.clearTotalMessageCount();
    }

    public boolean isLaunchIng(){
        // Reads the volatile flag without locking; the value can change right after it is read.
        return _isLaunchIng;
    }

    /**
     * 获取单个线程单次处理消息的数量
     * @return 单个线程单次处理消息的数量
     */
    public int getSingleThreadDisposeNumber(){
        return _messageDisposeQuence.getSingleThreadDisposeNumber();
    }

    /**
     * 设置单个线程单次处理消息的数量
     * @param singleThreadDisposeNumber 单个线程单次处理消息的数量
     */
    public void setSingleThreadDisposeNumber(int singleThreadDisposeNumber) {
        // The queue-tuning setters forward straight to _messageDisposeQuence and apply to messages
        // it processes afterwards.
        _messageDisposeQuence.setSingleThreadDisposeNumber(singleThreadDisposeNumber);
    }

    /**
     * 获取新消息触发启动的最大线程数量
     * @return 新消息启动的最大线程数量
     */
    public int getNewMessageMaxThreadNumber(){
        return _messageDisposeQuence.getNewMessageMaxThreadNumber();
    }

    /**
     * 设置新消息触发启动的最大线程数量
     * @param newMessageMaxThreadNumber 新消息启动的最大线程数量
     */
    public void setNewMessageMaxThreadNumber(int newMessageMaxThreadNumber) {
        _messageDisposeQuence.setNewMessageMaxThreadNumber(newMessageMaxThreadNumber);
    }

    /**
     * 获取处于高速状态线程的检测时间间隔，毫秒
     */
    public int getCelerityDisposeThreadTime(){
        return _messageDisposeQuence.getCelerityDisposeThreadTime();
    }

    /**
     * 设置处于高速状态线程的检测时间间隔，毫秒
     */
    public void setCelerityDisposeThreadTime(int celerityDisposeThreadTime) {
        _messageDisposeQuence.setCelerityDisposeThreadTime(celerityDisposeThreadTime);
    }

    /**
     * 获取读超时时间，未能从远程端读入任何内容的时间间隔。
     * @return 读超时时间
     */
    public long getReaderIdleTime() {
        return _readerIdleTime;
    }

    /**
     * 设置读超时时间，未能从远程端读入任何内容的时间间隔。
     * @param readerIdleTime 读超时时间
     */
    public void setReaderIdleTime(long readerIdleTime) {
        // Idle times are read when a pipeline is built, so a change applies to the next
        // connection; zero disables that idle type.
        _readerIdleTime = readerIdleTime;
    }

    /**
     * 获取写超时时间，未能发送到远程端内容的时间间隔。
     * @return 写超时时间
     */
    public long getWriterIdleTime() {
        return _writerIdleTime;
    }

    /**
     * 设置写超时时间，未能发送到远程端内容的时间间隔。
     * @param writerIdleTime 写超时时间
     */
    public void setWriterIdleTime(long writerIdleTime) {
        _writerIdleTime = writerIdleTime;
    }

    /**
     * 获取读或写超时时间,未能从远程端读入内容或发送到远程端内容的时间间隔。
     * @return 读或写超时时间
     */
    public long getAllIdleTime() {
        return _allIdleTime;
    }

    /**
     * 设置读或写超时时间,未能从远程端读入内容或发送到远程端内容的时间间隔。
     * @param allIdleTime 读或写超时时间
     */
    public void setAllIdleTime(long allIdleTime) {
        _allIdleTime = allIdleTime;
    }

    /**
     * 获取消息处理队列的计时器
     * @return 处理队列的计时器
     */
    public Timepiece getMessageDisposeQuenceTimepiece() {
        return _messageDisposeQuence.getTimepiece();
    }

    /**
     *  初始化客户端chanel管道
     */
    public void initClientChannel(SocketChannel ch, ChannelPipeline pipeline){

        // Requests a fresh dispose object for each new channel and adds its decoder, encoder and
        // handler in that order, skipping any that are null; the decoder comes before the handler,
        // so the handler receives decoded objects.
        NettyClientChannelDispose clientChannelDispose = getClientChannelDispose();

        ChannelHandler decoderHandler = clientChannelDispose.initChannelDecoder();

        ChannelHandler encoderHandler = clientChannelDispose.initChannelEncoder();

        ChannelHandler channelHandler = clientChannelDispose.initChannelHandler();

        if(decoderHandler != null) pipeline.addLast(decoderHandler);

        if(encoderHandler != null) pipeline.addLast(encoderHandler);

        if(channelHandler != null) pipeline.addLast(channelHandler);

    }

    public NettyClientChannelDispose getClientChannelDispose(){
        // Called once per new channel; override it to supply different codecs or handlers.
        return new DefaultClientChannelDispose(); /* 返回默认的客户端实现方式 */
    }

    /**
     * channel管道网络数据处理
     */
    public class DefaultClientChannelDispose extends NettyClientChannelDispose {

        @Override
        public ChannelHandler initChannelDecoder() {
            // The protocol is read when each channel is built; any value other than JDK or KRYO
            // yields null, so no decoder is added.
            switch (getSerializeProtocol()){
                case JDK:
                    // The JDK decoder rejects objects larger than _maxObjSize and resolves classes
                    // through this class's class loader.
                    return new ObjectDecoder(_maxObjSize, ClassResolvers.weakCachingConcurrentResolver(this.getClass().getClassLoader())){
                        @Override
                        protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
                            return super.decode(ctx, in);
                        }
                    };
                case KRYO:return new ObjectKryoDecoder(_maxObjSize) {
                    @Override
                    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
                        super.decode(ctx, in, out);
                    }
                };
                default:
                    return null;
            }
        }

        @Override
        public ChannelHandler initChannelEncoder() {
            switch (getSerializeProtocol()){
                case JDK: return new ObjectEncoder(){
                    @Override
                    protected void encode(ChannelHandlerContext ctx, Serializable msg, ByteBuf out) throws Exception {
                        super.encode(ctx, msg, out);
                        // The hook runs only after super.encode returned, so it sees only objects
                        // that serialized without error.
                        onSendObject(msg);
                    }
                };
                case KRYO: return new ObjectKryoEncoder() {
                    @Override
                    protected void encode(ChannelHandlerContext ctx, Serializable msg, ByteBuf out) throws Exception {
                        super.encode(ctx, msg, out);
                        onSendObject(msg);
                    }
                };
                default:
                    return null;
            }
        }

        @Override
        public ChannelHandler initChannelHandler() {
            return new SimpleChannelInboundHandler<Object>() {

                @Override
                protected void channelRead0(ChannelHandlerContext ctx, Object obj) throws Exception {

                    try{

                        if(obj == null) return;

                        // In synchronous mode onReceived runs on the I/O thread and delays further
                        // reads on this channel; otherwise the message is queued, and if queueing
                        // fails it is printed to stderr and dropped.
                        if(getIsUseSyncDispose()){
                            _messageDisposeQuence.doDispose(obj);
                        }else{
                            if(!_messageDisposeQuence.addNewMessage(obj)){
                                System.err.println("添加新消息到处理队列失败："+obj);
                            }
                        }

                    }catch (Throwable e){
                        onExceptionCaught(e);
                    }

                }

                /**
                 * 链接出现空闲的情况
                 * @param ctx
                 * @param evt
                 * @throws Exception
                 */
                @Override
                public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
                    try{
                        if (evt instanceof IdleStateEvent) {

                            IdleStateEvent event = (IdleStateEvent) evt;

                            // Maps the events produced by the IdleStateHandler at the head of the
                            // pipeline to the three idle hooks; other events continue down the
                            // pipeline.
                            if (event.state() == IdleState.READER_IDLE) {
                                onReaderIdleEvent();
                            } else if (event.state() == IdleState.WRITER_IDLE) {
                                onWriterIdleEvent();
                            } else if (event.state() == IdleState.ALL_IDLE) {
                                onAllIdleEvent();
                            }else {
                                super.userEventTriggered(ctx, evt);
                            }

                        } else {
                            super.userEventTriggered(ctx, evt);
                        }
                    }catch (Throwable e){
                        onExceptionCaught(e);
                    }
                }

                @Override
                public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
                    try{
                        onHandlerAdded();
                    }catch (Throwable e){
                        onExceptionCaught(e);
                    }

                }

                @Override
                public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
                    try{
                        onHandlerRemoved();
                    }catch (Throwable e){
                        onExceptionCaught(e);
                    }
                }

                @Override
                public void channelActive(ChannelHandlerContext ctx) throws Exception {

                    // Re-sends the last client state value on every new connection, before
                    // onConnected, so the server learns the state again after a reconnect.
                    final Long stateValue = _clientStateValue;
                    if(stateValue != null){ /* 更新状态值 */
                        NettyClientStateValue clientStateValue = new NettyClientStateValue();
                        clientStateValue.stateValue = stateValue;
                        ctx.channel().writeAndFlush(clientStateValue);
                    }

                    try{
                        onConnected(_currentHostname, _currentPort);
                    }catch (Throwable e){
                        onExceptionCaught(e);
                    }

                }

                @Override
                public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                    try{
                        onDisconnected();
                    }catch (Throwable e){
                        onExceptionCaught(e);
                    }

                    // Reconnect after a disconnect unless auto-reconnect is off, the channel was
                    // closed by stop(), or the current host or port is invalid; the configured
                    // values are read again at this point.
                    if(_isAutoReconnection && ctx.channel() != _stoppedChannel && !SmallTool.isEmpty(getHostname())
                            && getPort() > 0 && getPort() <= 65535) {
                        ThreadUtil.timeOut(new Runnable() {
                            @Override
                            public void run() {
                                start();
                            }
                        }, _reconnectionInterval < 0 ? 0 : _reconnectionInterval, TimeUnit.MILLISECONDS);
                    }

                }

                @Override
                public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
                    final Channel channel = ctx.channel();
                    // When the outbound buffer becomes unwritable while the channel is open, a
                    // flush is started on another thread to drain it.
                    if (NettyHelp.isActive(channel) && !channel.isWritable()) {
                        ThreadUtil.doThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    if(NettyHelp.isActive(channel)){
                                        channel.flush();
                                    }
                                }catch (Exception e){
                                    onExceptionCaught(e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)  {

                    try{

                        // An IOException closes the channel, which leads to channelInactive and
                        // possibly a reconnect; the error is then reported in any case.
                        if (cause instanceof IOException) {/* IO异常(如远程主机强制关闭连接)时关闭通道 */
                            if(ctx.channel().isActive())
                                ctx.close();
                        }

                    }catch (Exception e){
                        onExceptionCaught(e);
                    }

                    try{
                        // Wrapped so that an exception thrown by the hook does not escape
                        // exceptionCaught; it is passed to the hook once more instead.
                        onExceptionCaught(cause);
                    }catch (Throwable e){
                        onExceptionCaught(e);
                    }

                }

            };
        }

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

    public int getMaxObjSize() {
        return _maxObjSize;
    }

    public void setMaxObjSize(int maxObjSize) {
        // Takes effect when the next decoder is created, that is, on the next connection.
        this._maxObjSize = maxObjSize;
    }

    /**
     * 获取服务器未开放时的重试间隔
     * @return 服务器未开放时的重试间隔
     */
    public long getReconnectionInterval() {
        return _reconnectionInterval;
    }

    /**
     * 服务器未开放时的重试间隔
     * @param reconnectionInterval 服务器未开放时的重试间隔
     */
    public void setReconnectionInterval(long reconnectionInterval) {
        // Used both for retries after a failed connect and for reconnects after a disconnect;
        // negative values act as 0.
        this._reconnectionInterval = reconnectionInterval;
    }

    /**
     * 获取是否检测到连接断开后自动重连
     * @return
     */
    public boolean getIsAutoReconnection() {
        return _isAutoReconnection;
    }

    /**
     * 设置是否检测到连接断开后自动重连
     * @param isAutoReconnection
     */
    public void setIsAutoReconnection(boolean isAutoReconnection) {
        this._isAutoReconnection = isAutoReconnection;
    }

    /**
     * 获取连接超时时间 (默认20秒)
     * @return 连接超时时间
     */
    public int getConnectTimeout() {
        return _connectTimeout;
    }

    /**
     * 设置连接超时时间 (默认20秒)
     * @param connectTimeout 连接超时时间
     */
    public void setConnectTimeout(int connectTimeout) {

        // Negative values become 0, for which Netty schedules no connect timeout; the value is
        // read at each start().
        if(connectTimeout < 0){
            connectTimeout = 0;
        }

        this._connectTimeout = connectTimeout;
    }

    private SERIALIZE_PROTOCOL _serializeProtocol=SERIALIZE_PROTOCOL.JDK;

    /*
    *	获取序列化传输协议
    */
    public SERIALIZE_PROTOCOL getSerializeProtocol() {
        return _serializeProtocol;
    }

    /**
     *	设置序列化传输协议
     *  @param serializeProtocol
     */
    public void setSerializeProtocol(SERIALIZE_PROTOCOL serializeProtocol) {
        // Null is ignored and the previous protocol kept; the default is JDK, and a change applies
        // to channels built afterwards.
        if(serializeProtocol == null){
            return;
        }
        _serializeProtocol = serializeProtocol;
    }

    /**
     * 获取是否使用同步处理消息
     * @return
     */
    public boolean getIsUseSyncDispose(){
        return isUseSyncDispose;
    }

    /**
     * 设置是否使用同步处理消息
     * @param isSync
     */
    public void setIsUseSyncDispose(boolean isSync){
        // channelRead0 reads this on every message, so a change applies from the next received
        // object.
        isUseSyncDispose=isSync;
    }
}
