/*
 * Runs a Netty server that accepts HTTP and STOMP on one port, optionally behind TLS, and turns
 * each STOMP frame into calls to overridable hooks that a subclass implements. start() binds on a
 * background thread and returns once that thread reports, while stop() closes the bound channel
 * and the event loop groups. connectLock and the group fields let a finished launch thread tell
 * whether a newer launch has replaced it, so it does not tear down the newer server. Each accepted
 * channel gets a pipeline of optional SSL, HTTP codec, NettyHttpStompRequestHandler and STOMP
 * decoding, ending in StompMessageHandler. That handler passes frames to _messageDisposeQuence,
 * whose doDispose handles CONNECT, SUBSCRIBE and UNSUBSCRIBE and hands every other command to
 * onStompMessage, answering with CONNECTED or ERROR frames.
 */
package io.netty.service.stomp;

import com.java.comn.thread.MessageDisposeQuence;
import com.java.comn.thread.WaitResult;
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
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.CorruptedWebSocketFrameException;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.handler.codec.stomp.StompSubframeAggregator;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.stream.ChunkedWriteHandler;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.service.LAUNCH_RESULT;
import io.netty.service.NettyHelp;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.DefaultThreadFactory;
import io.netty.util.concurrent.EventExecutorGroup;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;

public abstract class NettyStompServer {

    /**
     * Held by start() for its whole run and by the launch thread during its cleanup, so a restart
     * and the teardown of the previous launch do not interleave.
     */
    private final ReentrantLock connectLock = new ReentrantLock();
    /**
     * Never null after construction; it is shared with every channel's HTTP request handler,
     * encoder and heartbeat handler, and channelRead0 uses it to find each channel's
     * StompSessionInfo.
     */
    private final StompSession stompSession;
    private final HttpSession httpSession;
    /**
     * Set by the launch thread; start's cleanup compares this field with its own local group to
     * learn whether a newer launch has replaced it.
     */
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    /**
     * Result of the successful bind; isLaunched() reads it, and stop() closes its channel, which
     * ends the launch thread's wait on closeFuture.
     */
    private ChannelFuture channelFuture;

    /**
     * True from the moment start() spawns the launch thread until the bind completes or the launch
     * fails.
     */
    private boolean isLaunchIng;
    private int _port; // 端口号
    private int _backlog = 1024; // 设置可连接排队的请求数量
    /**
     * Port and backlog of the bind that is actually running, so start() can see whether setPort or
     * setBacklog changed the settings since then and a rebind is needed.
     */
    private int _currentPort; // 记录当前访问端口
    private int _currentBacklog; // 记录当前使用的backlog大小
    /**
     * Limit passed to StompSubframeAggregator: 1024 * 1024 * 30 = 31457280 bytes of aggregated
     * frame content.
     */
    private int _stompMaxContentLength = 1024 * 1024 * 30; // stomp消息帧最大内容长度
    /**
     * Compared with the client's requested value during CONNECT; the larger of the two becomes the
     * server's send interval.
     */
    private int serverHeartbeat; // server最小可提供的心跳值，单位为毫秒，可以为0，表示不发心跳
    private int clientDesiredHeartBeat; // client最大可接受心跳值，单位为毫秒，可以为0，表示不发心跳

    private SSLContext sslContext;

    public NettyStompServer() {
        // Port 0 is out of the range start() accepts, so a server built this way returns
        // PARAM_ERROR until setPort is called.
        this(0, (StompSession) null, (HttpSession) null);
    }

    public NettyStompServer(int port) {
        this(port, (StompSession) null, (HttpSession) null);
    }

    public NettyStompServer(int port, SSLContext sslContext) {
        this(port, null, null, sslContext);
    }

    public NettyStompServer(Long stompClientWriteBytesHeapCount, Long httpSessionExpireTime) {
        this(0, stompClientWriteBytesHeapCount, httpSessionExpireTime);
    }

    public NettyStompServer(int port, Long stompClientWriteBytesHeapCount, Long httpSessionExpireTime) {
        // Wraps the two limits in new sessions; null arguments are forwarded to the StompSession
        // and HttpSession constructors as they are.
        this(port, new StompSession(stompClientWriteBytesHeapCount), new HttpSession(httpSessionExpireTime));
    }

    public NettyStompServer(StompSession stompSession, HttpSession httpSession) {
        this(0, stompSession, httpSession);
    }

    public NettyStompServer(int port, StompSession stompSession, HttpSession httpSession) {
        this(port, stompSession, httpSession, null);
    }

    public NettyStompServer(int port, StompSession stompSession, HttpSession httpSession, SSLContext sslContext) {
        super();
        this._port = port;
        // A null session argument is replaced by a default-built one, so the session fields are
        // never null.
        this.stompSession = stompSession != null ? stompSession : new StompSession();
        this.httpSession = httpSession != null ? httpSession : new HttpSession();

        this.setSSLContext(sslContext);
    }

    /**
     * 监听已开启，套接字开始接受连接后调用
     */
    public void onMonitorStarted(int port) {
    }

    /**
     * 监听连接关闭
     */
    public void onMonitorClosed() {
    }

    /**
     * 服务初始化，在绑定端口之前调用，可进行SocketOption优化等设置
     */
    public void onServerStartInit(final ServerBootstrap server) {
    }

    /**
     * 管道激活回调
     */
    public void onChannelActive(final Channel channel) {
    }

    /**
     * 管道关闭回调
     */
    public void onChannelInactive(final Channel channel) {
    }

    /**
     * 监听到HTTP请求回调
     */
    public FullHttpResponse onHttpRequest(ChannelHandlerContext ctx, String url, Map<String, Object> params,
            FullHttpRequest request, HttpSessionInfo sessionInfo) throws Throwable {
        // Default returns null; the subclass decides what a null response means to
        // NettyHttpStompRequestHandler, which calls this through the anonymous override in
        // initChannel.
        return null;
    }

    /**
     * stomp客户端认证回调,返回true则认证通过,否则拒绝认证请求
     */
    public boolean onStompConnect(ChannelHandlerContext ctx, StompMessage msg, StompSessionInfo sessionInfo,
            String account, String authcode) {
        // Default accepts every login; returning false makes doDispose close the channel without
        // sending CONNECTED.
        return true;
    }


    /**
     * stomp客户端认证通过且返回了STOMP的CONNECTED帧时回调
     *
     * @param account 认证通过的用户账户
     * @param authcode 认证通过的用户验证码
     */
    public void onStompConnected(ChannelHandlerContext ctx, StompMessage msg, StompSessionInfo sessionInfo,
            String account, String authcode) {
    }

    /**
     * 用于频道订阅之前的检验工作,检验是否可进行订阅<p>
     * 返回true则认订阅有效,该订阅频道destination将保存在会话中
     * 如果订阅无效,将返回ERROR
     */
    public boolean onStompSubscribe(ChannelHandlerContext ctx, StompMessage msg, StompSessionInfo sessionInfo,
            String destination, String subId) {
        // Default allows every subscription; this is checked before the destination is stored in
        // the session.
        return true;
    }

    /**
     * 用于此频道取消订阅之前的验证工作,检验是否可进行取消订阅<p>
     * 返回true则认取消订阅有效
     * 如果取消订阅无效,将返回ERROR
     */
    public boolean onStompUnsubscribe(ChannelHandlerContext ctx, StompMessage msg, StompSessionInfo sessionInfo,
            String subId) {
        // Default allows every unsubscribe request.
        return true;
    }

    /**
     * 用于此频道订阅后保存一些数据的回调方法<p>
     * 返回大于0的整数，可使该用户有效订阅destination通知,否则在会话中删出此destination<p>
     * 如果订阅无效,将返回ERROR
     * 如果{@link #onStompVerifySessionInfo(ChannelHandlerContext, StompMessage, StompSessionInfo) } 回调返回false，则不允许订阅
     */
    public int onStompSubscribed(ChannelHandlerContext ctx, StompMessage msg, StompSessionInfo sessionInfo,
            String destination, String subId) {
        // Default returns 0, which makes doDispose undo the subscription and reply with ERROR, so
        // a subclass must return a positive value for any subscription to stay.
        return 0;
    }

    /**
     * 用于此频道订阅取消后数据回收的回调方法<p>
     * 如果{@link #onStompVerifySessionInfo(ChannelHandlerContext, StompMessage, StompSessionInfo) } 回调返回false，则不允许取消订阅
     */
    public void onStompUnsubscribed(ChannelHandlerContext ctx, StompMessage msg, StompSessionInfo sessionInfo,
            String subId) {
    }

    /**
     * 用于监听处理消息
     */
    public abstract void onStompMessage(ChannelHandlerContext ctx, StompMessage msg, StompSessionInfo sessionInfo);

    /**
     * 当消息的处理前的验证，判断是否有权处理该消息<p>
     * 返回true处理该消息，否则丢弃消息
     */
    public boolean onStompVerifySessionInfo(ChannelHandlerContext ctx, StompMessage msg, StompSessionInfo sessionInfo) {
        // Default passes only when the frame and its headers exist and the session reports itself
        // online; doDispose calls this before every SUBSCRIBE, UNSUBSCRIBE and other command.
        if (msg != null && msg.headers != null && (sessionInfo != null && sessionInfo.isOnline()))
            return true;
        return false;
    }

    /**
     * 用于最初时别消息的处理，若该回调返回false，将丢弃所有订阅或新消息的处理
     */
    public boolean onStompReceived(ChannelHandlerContext ctx, StompMessage msg, StompSessionInfo sessionInfo) {
        // Called first in doDispose for every command, including CONNECT, so returning false drops
        // the frame with no reply at all.
        return true;
    }

    /**
     * 当消息处理结束时回调
     */
    public void onMessageDisposeFinish() {
    }

    /**
     * 异常捕捉回调
     */
    public void onExceptionCaught(Channel channel, Throwable e) {
        // Default prints stack traces except for IOException and CorruptedWebSocketFrameException;
        // the channel argument can be null when the failure comes from the launch thread.
        if (!(e instanceof IOException) && !(e instanceof CorruptedWebSocketFrameException)) {
            e.printStackTrace();
        }
    }

    /**
     * Last handler in each STOMP pipeline, run on the stompHandlerThread executor group rather
     * than on the IO worker threads.
     */
    private final class StompMessageHandler extends SimpleChannelInboundHandler<StompFrame> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, StompFrame msg) throws Exception {
            // A frame is dropped silently when the channel has no StompSessionInfo or
            // StompMessage.build yields null.
            StompSessionInfo sessionInfo = stompSession.getSessionInfo(ctx.channel());
            StompMessage stompMessage = StompMessage.build(msg);
            if (sessionInfo == null || stompMessage == null)
                return;

            try {
                ClientChannelStompMessage clientChannelStompMessage = new ClientChannelStompMessage(ctx, stompMessage,
                        sessionInfo);
                // CONNECT is handled at once on this handler thread through doDispose, so
                // certification and heartbeat setup happen before this handler reads the channel's
                // next frame; all other commands go through addNewMessage.
                if (stompMessage.command == StompCommand.CONNECT)
                    _messageDisposeQuence.doDispose(clientChannelStompMessage);
                else
                    _messageDisposeQuence.addNewMessage(clientChannelStompMessage);
            } catch (Exception e) {
                onExceptionCaught(ctx.channel(), e);
            }
        }

        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            try {
                onChannelActive(ctx.channel());
            } catch (Throwable e) {
                onExceptionCaught(ctx.channel(), e);
            }
        }

        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            try {
                onChannelInactive(ctx.channel());
            } catch (Throwable e) {
                onExceptionCaught(ctx.channel(), e);
            }
        }

        /**
         * The channel is closed first, and a failure while closing is reported separately before
         * the original cause is reported.
         */
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            try {
                ctx.close();
            } catch (Exception e) {
                onExceptionCaught(ctx.channel(), e);
            }
            onExceptionCaught(ctx.channel(), cause);
        }
    }

    /**
     * Shared by all channels; doDispose checks each command against the session's certification
     * and the verify hooks, and any refusal or thrown error ends in an ERROR frame or, for
     * CONNECT, in closing the channel.
     */
    private MessageDisposeQuence<ClientChannelStompMessage> _messageDisposeQuence = new MessageDisposeQuence<ClientChannelStompMessage>() {
        @Override
        public void doDispose(ClientChannelStompMessage message) {
            StompMessage msg = message.msg;
            ChannelHandlerContext ctx = message.context;
            StompSessionInfo sessionInfo = message.sessionInfo;

            StompCommand command = msg.getCommand();
            StompHeaders headers = msg.getHeaders();

            // 用于在消息处理前，全局允许或拒绝
            if (!onStompReceived(ctx, msg, sessionInfo)) {
                return;
            }

            // The hook in onStompReceived runs before this check, so it may see a frame with a
            // null command or null headers.
            if (command == null || headers == null) {
                return;
            }

            switch (command) {
            case CONNECT:
                // Missing login or passcode headers become empty strings, never null, before they
                // reach onStompConnect.
                String account = SmallTool.toString(msg.headers.getAsString(StompHeaders.LOGIN), "");
                String authcode = SmallTool.toString(msg.headers.getAsString(StompHeaders.PASSCODE), "");
                boolean isConnected = false;
                try {
                    if (onStompConnect(ctx, msg, sessionInfo, account, authcode)) {
                        sessionInfo.setIsCertified(true);
                        // 客户端心跳头格式为 "客户端心跳,期望的服务端心跳"
                        String clientHeartBeats = headers.getAsString(StompHeaders.HEART_BEAT);
                        int clientHeartBeat = 0, serverDesiredHeartBeat = 0;
                        // Header "cx,cy" gives the client's own send interval cx and the interval
                        // cy it wants from the server; a header that does not match leaves both at
                        // 0.
                        if (SmallTool.matches(clientHeartBeats, ".*(\\d*),(\\d*).*")) {
                            String[] heartbeatArr = SmallTool.findMatcherContent(clientHeartBeats, "(\\d*),(\\d*)",
                                    new int[] { 1, 2 });
                            clientHeartBeat = SmallTool.toInteger(heartbeatArr[0], 0);
                            serverDesiredHeartBeat = SmallTool.toInteger(heartbeatArr[1], 0);
                        }
                        // Example: serverHeartbeat 10000, clientDesiredHeartBeat 0 and header
                        // "5000,20000" give a server interval of max(10000, 20000) = 20000 and a
                        // client interval of max(0, 5000) = 5000.
                        int tempServerHeartbeat = Math.max(serverHeartbeat, serverDesiredHeartBeat);
                        int tempClientDesiredHeartBeat = Math.max(clientDesiredHeartBeat, clientHeartBeat);
                        // 服务端发送心跳频率，客户端接收心跳频率
                        sessionInfo.setClientHeartBeatMs(clientHeartBeat == 0 ? 0 : tempClientDesiredHeartBeat);
                        sessionInfo.setServerHeartBeatMs(tempServerHeartbeat);

                        DefaultStompFrame connectedFrame = new DefaultStompFrame(StompCommand.CONNECTED);
                        connectedFrame.headers().set(StompHeaders.VERSION, "1.2");
                        // The CONNECTED heart-beat header uses the values before the zeroing on
                        // the client side; in the example above it is "20000,5000".
                        connectedFrame.headers().set(StompHeaders.HEART_BEAT,
                                new StringBuilder(String.valueOf(tempServerHeartbeat)).append(",")
                                        .append(tempClientDesiredHeartBeat).toString());
                        connectedFrame.headers().set(StompHeaders.SERVER, "Stomp Message/1.2");
                        ctx.writeAndFlush(connectedFrame);

                        // Idle handling is added only when at least one direction has a nonzero
                        // interval.
                        if (sessionInfo.getClientHeartBeatMs() != 0 || sessionInfo.getServerHeartBeatMs() != 0) {
                            ChannelPipeline pipeline = ctx.pipeline();
                            // The get-then-add pair is done under the pipeline lock and skipped
                            // when a handler of that name exists, so a repeated CONNECT on the
                            // same channel does not add a second one.
                            synchronized (pipeline) {
                                if (pipeline.get("stompIdleStateHandler") == null) {
                                    // Inserted before stompSubframeDecoder by name, so that
                                    // handler name in initChannel must not change; the reader
                                    // timeout is three client intervals, e.g. 5000 * 3 = 15000 ms,
                                    // and the writer timeout is the server interval.
                                    pipeline.addBefore("stompSubframeDecoder", "stompIdleStateHandler",
                                            new IdleStateHandler(sessionInfo.getClientHeartBeatMs() * 3,
                                                    sessionInfo.getServerHeartBeatMs(), 0L, TimeUnit.MILLISECONDS));
                                }
                                if (pipeline.get("stompHeartbeatHandler") == null) {
                                    // Placed directly after the idle handler so it receives the
                                    // idle events that handler fires.
                                    pipeline.addAfter("stompIdleStateHandler", "stompHeartbeatHandler",
                                            new StompHeartBeatHandler(stompSession));
                                }
                            }
                        }

                        onStompConnected(ctx, msg, sessionInfo, account, authcode);
                        isConnected = true;
                    }
                } catch (NoSuchElementException ne) {
                } catch (Throwable e) {
                    // Every exception except NoSuchElementException is reported; either way
                    // isConnected stays false and the finally block closes the channel.
                    onExceptionCaught(e);
                } finally {
                    // A refused login or any exception before this flag is set ends the
                    // connection, so an uncertified client cannot keep its socket open.
                    if (!isConnected)
                        ctx.close();
                }
                break;
            case SUBSCRIBE:
                // Missing destination or id headers become empty strings and are still passed to
                // the hooks and to the session.
                String destination = SmallTool.toString(headers.getAsString(StompHeaders.DESTINATION), "");
                String subId = SmallTool.toString(headers.getAsString(StompHeaders.ID), "");
                boolean isSubscribed = false;
                try {
                    // Short-circuit order: certified, verify hook, subscribe hook, then storing in
                    // the session; a false at any step skips the rest and leads to the ERROR frame
                    // below.
                    if (sessionInfo.getIsCertified() && onStompVerifySessionInfo(ctx, msg, sessionInfo)
                            && onStompSubscribe(ctx, msg, sessionInfo, destination, subId)
                            && sessionInfo.subscribe(destination, subId)) {

                        if (onStompSubscribed(ctx, msg, sessionInfo, destination, subId) > 0) {
                            isSubscribed = true;
                        } else {
                            // Undoes the session entry stored a moment earlier when
                            // onStompSubscribed does not return a positive value.
                            sessionInfo.unsubscribe(destination, subId);
                        }
                    }
                } catch (Throwable e) {
                    onExceptionCaught(e);
                } finally {
                    // Sent for every failed subscription, including one that threw, and echoes the
                    // requested id and destination.
                    if (!isSubscribed) {
                        DefaultStompFrame errorFrame = new DefaultStompFrame(StompCommand.ERROR);
                        errorFrame.headers().set(StompHeaders.ID, subId);
                        errorFrame.headers().set(StompHeaders.DESTINATION, destination);
                        errorFrame.content().writeBytes("订阅失败".getBytes(CharsetUtil.UTF_8));
                        ctx.writeAndFlush(errorFrame);
                    }
                }
                break;
            case UNSUBSCRIBE:
                String unsubId = SmallTool.toString(headers.getAsString(StompHeaders.ID), "");
                boolean isUnsubscribed = false;
                try {
                    if (sessionInfo.getIsCertified() && onStompVerifySessionInfo(ctx, msg, sessionInfo)
                            && onStompUnsubscribe(ctx, msg, sessionInfo, unsubId)) {
                        // Only a subId the session actually removes counts as success and triggers
                        // onStompUnsubscribed.
                        if (sessionInfo.unsubscribeBySubId(unsubId)) {
                            onStompUnsubscribed(ctx, msg, sessionInfo, unsubId);
                            isUnsubscribed = true;
                        }
                    }

                } catch (Throwable e) {
                    onExceptionCaught(e);
                } finally {
                    // The ERROR frame echoes the id, which may be the empty string when the header
                    // was missing.
                    if (!isUnsubscribed) {
                        DefaultStompFrame errorFrame = new DefaultStompFrame(StompCommand.ERROR);
                        errorFrame.headers().set(StompHeaders.ID, unsubId);
                        errorFrame.content().writeBytes(new StringBuilder().append(String.format("取消订阅失败"))
                                .toString().getBytes(CharsetUtil.UTF_8));
                        ctx.writeAndFlush(errorFrame);
                    }
                }
                break;
            // Every other command, for example SEND, ACK or DISCONNECT, reaches onStompMessage
            // only after the same certification and verify checks.
            default:
                boolean isMessaged = false;
                try {
                    if (sessionInfo.getIsCertified() && onStompVerifySessionInfo(ctx, msg, sessionInfo)) {
                        onStompMessage(ctx, msg, sessionInfo);
                        isMessaged = true;
                    }
                } catch (Throwable e) {
                    onExceptionCaught(e);
                } finally {
                    // A refused or failed message gets an ERROR frame without headers; the channel
                    // stays open.
                    if (!isMessaged) {
                        DefaultStompFrame errorFrame = new DefaultStompFrame(StompCommand.ERROR);
                        errorFrame.content().writeBytes(new StringBuilder().append(String.format("消息无效或未被认证"))
                                .toString().getBytes(CharsetUtil.UTF_8));
                        ctx.writeAndFlush(errorFrame);
                    }
                }
                break;
            }
        }

        @Override
        public void onDisposeFinish() {
            // Forwards the queue's completion notice to the overridable hook.
            onMessageDisposeFinish();
        }
    };

    /**
     * Bundles the context, message and session of one received frame so the queue can process it
     * later with the state that was current when it arrived.
     */
    private final class ClientChannelStompMessage {
        private ChannelHandlerContext context;
        private StompMessage msg;
        private StompSessionInfo sessionInfo;

        public ClientChannelStompMessage(ChannelHandlerContext context, StompMessage msg, StompSessionInfo sessionInfo) {
            super();
            this.msg = msg;
            this.context = context;
            this.sessionInfo = sessionInfo;
        }
    }

    public boolean isEnabledSSLContext() {
        // TLS is on exactly when an SSLContext has been set; initChannel reads it for each new
        // connection, so a context set later applies only to later connections.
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

    public SSLContext buildSSLContext(String keyStorePath, String keyStoreType, String keyStorePassword,
            String protocol) {
        // Any empty argument gives null instead of an exception.
        if (SmallTool.isEmpty(keyStorePath) || SmallTool.isEmpty(keyStoreType)
                || SmallTool.isEmpty(keyStorePassword) || SmallTool.isEmpty(protocol)) {
            return null;
        }
        try (InputStream in = new FileInputStream(keyStorePath);) {
            SSLContext sslContext = SSLContext.getInstance(protocol);
            KeyStore ks = KeyStore.getInstance(keyStoreType);
            // The same password opens the key store and, below, its private keys.
            ks.load(in, keyStorePassword.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, keyStorePassword.toCharArray());
            // Only key managers are supplied; trust managers and the random source are left null,
            // so the JSSE defaults apply.
            sslContext.init(kmf.getKeyManagers(), null, null);
            return sslContext;
        } catch (Exception e) {
            // Any failure, including a missing file, a wrong password or an unknown protocol, is
            // printed and turned into a null result.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 监听是否开启
     */
    public boolean isLaunched() {
        // Counts as launched only after a successful bind that has not been cancelled; stop() and
        // the launch thread's cleanup set channelFuture to null.
        if (channelFuture == null || !channelFuture.isSuccess() || channelFuture.isCancelled())
            return false;
        return true;
    }

    /**
     * 关闭服务端Socket通信，释放当前占用的所有资源和连接
     */
    public void stop() {
        // Closing the channel releases the launch thread from its closeFuture wait, after which
        // that thread runs its own cleanup.
        try {
            if (channelFuture != null) {
                channelFuture.channel().close();
            }

            if (workerGroup != null) {
                workerGroup.shutdownGracefully();
            }

            if (bossGroup != null) {
                bossGroup.shutdownGracefully();
            }

            // Since the fields are only nulled in finally, this reset happens only when nothing
            // had been started.
            if (bossGroup == null && workerGroup == null && channelFuture == null && isLaunchIng) {
                isLaunchIng = false;
            }
        } catch (Throwable e) {
        } finally {
            // The fields are cleared even if a shutdown call threw, so a later start() begins from
            // nothing.
            channelFuture = null;
            workerGroup = null;
            bossGroup = null;
        }
    }

    /**
     * 异步重启服务端通信
     */
    public void asynRestart() {
        // Runs restart on another thread so the caller does not block; the launch result is not
        // returned.
        ThreadUtil.doThread(new Runnable() {
            @Override
            public void run() {
                restart();
            }
        });
    }

    /**
     * 开启一个线程阻塞，重启服务端通信。返回该服务开启结果<p>
     * 若在此之前服务已开启，将其关闭
     */
    public LAUNCH_RESULT restart() {
        // stop() runs first, so the settings check in start() no longer finds a running server and
        // a new bind always follows.
        stop();
        return start();
    }

    /**
     * 开启一个线程阻塞，开启服务端通信。返回该服务开启结果
     */
    public LAUNCH_RESULT start() {
        // Ports outside 1 to 65535, including the default 0, are rejected before any thread or
        // group is created.
        if (_port <= 0 || _port > 65535)
            return LAUNCH_RESULT.PARAM_ERROR;

        // Checked once without the lock for a fast return and once more under the lock, because
        // another start() may have finished the bind in between.
        if (isLaunched() && _currentPort == _port && _currentBacklog == _backlog)
            return LAUNCH_RESULT.LAUNCHED;

        connectLock.lock();
        try {
            if (isLaunched() && _currentPort == _port && _currentBacklog == _backlog)
                return LAUNCH_RESULT.LAUNCHED;

            // Releases any earlier server before creating new groups; this is how a changed port
            // or backlog leads to a rebind.
            stop();
            isLaunchIng = true;
            WaitResult waitResult = new WaitResult();

            // The launch thread owns the server's whole lifetime, from binding until the channel
            // closes, and then cleans up after itself.
            ThreadUtil.doThread(new Runnable() {
                @Override
                public void run() {
                    EventLoopGroup boss = null, worker = null;
                    EventExecutorGroup handlerGroup = null;
                    try {
                        // Port and backlog are copied once so the bind and the values stored in
                        // _currentPort and _currentBacklog stay the same even if the setters run
                        // meanwhile.
                        final int port = _port;
                        final int backlog = _backlog;
                        // The group is kept both in the field and in a local, so the cleanup below
                        // can tell whether the field still holds this launch's group.
                        bossGroup = boss = new NioEventLoopGroup(1, new DefaultThreadFactory("acceptThread"));
                        workerGroup = worker = new NioEventLoopGroup(Runtime.getRuntime().availableProcessors(),
                                new DefaultThreadFactory("rwWorkerThread"));
                        // Runs StompMessageHandler apart from the IO workers; it belongs only to
                        // this launch and is shut down when the launch thread ends.
                        EventExecutorGroup stompGroup = handlerGroup = new DefaultEventExecutorGroup(
                                Runtime.getRuntime().availableProcessors(),
                                new DefaultThreadFactory("stompHandlerThread"));

                        ServerBootstrap bootstrap = new ServerBootstrap();
                        // 设置可连接排队的请求数量
                        bootstrap.option(ChannelOption.SO_BACKLOG, backlog);
                        bootstrap.option(ChannelOption.SO_REUSEADDR, true);
                        // 设置用于缓冲区对象的分配器，用于对Channel接受的数据进行分配内存
                        bootstrap.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
                        // 对通道的Recv进行接收预测
                        bootstrap.option(ChannelOption.RCVBUF_ALLOCATOR,
                                new AdaptiveRecvByteBufAllocator(64, 1024, 65536));

                        bootstrap.childOption(ChannelOption.SO_REUSEADDR, true);
                        bootstrap.childOption(ChannelOption.TCP_NODELAY, true);
                        bootstrap.childOption(ChannelOption.SO_KEEPALIVE, true);
                        // 设置用于缓冲区对象的分配器，用于对Channel接受的数据进行分配内存
                        bootstrap.childOption(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
                        // 对通道的Recv进行接收预测
                        bootstrap.childOption(ChannelOption.RCVBUF_ALLOCATOR,
                                new AdaptiveRecvByteBufAllocator(64, 1024, 65536));

                        bootstrap.group(bossGroup, workerGroup).localAddress(new InetSocketAddress(port))
                                .channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {

                                    @Override
                                    protected void initChannel(SocketChannel ch) {
                                        // 每个新连接的通道初始化时调用一次
                                        SSLContext sslContext = getSSLContext();
                                        // With TLS on, SslHandler must be first so every later
                                        // handler sees decrypted bytes.
                                        if (sslContext != null) {
                                            SSLEngine sslEngine = sslContext.createSSLEngine();
                                            // Server mode without client certificates; only the
                                            // server presents its key.
                                            sslEngine.setUseClientMode(false);
                                            sslEngine.setNeedClientAuth(false);
                                            ch.pipeline().addLast(new ChannelHandler[] { new SslHandler(sslEngine) {
                                                @Override
                                                protected void decode(ChannelHandlerContext ctx, ByteBuf in,
                                                        List<Object> out) throws SSLException {
                                                    try {
                                                        super.decode(ctx, in, out);
                                                    } catch (SSLException e) {
                                                        // A TLS decoding failure closes the connection here
                                                        // instead of being passed on as an exception.
                                                        ctx.close();
                                                    }
                                                }
                                            } });
                                        }
                                        ch.pipeline().addLast(new HttpServerCodec());
                                        // HTTP requests are aggregated up to 64 * 1024 = 65536
                                        // bytes of body.
                                        ch.pipeline().addLast(new HttpObjectAggregator(64 * 1024));
                                        ch.pipeline().addLast(new ChunkedWriteHandler());
                                        // The HTTP handler gets the server and both sessions, and
                                        // its HTTP hook is routed to this server's onHttpRequest.
                                        ch.pipeline().addLast("httpStompRequestHandler",
                                                new NettyHttpStompRequestHandler(NettyStompServer.this, stompSession, httpSession) {
                                                    @Override
                                                    public FullHttpResponse onHttpRequest(ChannelHandlerContext ctx,
                                                            String url, Map<String, Object> params,
                                                            FullHttpRequest request, HttpSessionInfo sessionInfo)
                                                            throws Throwable {
                                                        return NettyStompServer.this.onHttpRequest(ctx, url, params,
                                                                request, sessionInfo);
                                                    }
                                                });
                                        // Both limits are 100 * 1024 * 1024 = 104857600 bytes; the
                                        // name is the anchor that CONNECT uses to insert the
                                        // heartbeat handlers.
                                        ch.pipeline().addLast("stompSubframeDecoder", new NettyStompSubframeDecoder(
                                                100 * 1024 * 1024, 100 * 1024 * 1024));
                                        ch.pipeline().addLast(new StompSubframeAggregator(_stompMaxContentLength));
                                        ch.pipeline().addLast(new NettyStompSubframeEncoder(stompSession));
                                        // Registered on stompGroup, so frame handling, including
                                        // CONNECT done at once, runs on stompHandlerThread
                                        // threads.
                                        ch.pipeline().addLast(stompGroup, "stompHandler", new StompMessageHandler());
                                    }

                                    @Override
                                    public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
                                        final Channel channel = ctx.channel();
                                        // When the channel becomes unwritable, a flush is started
                                        // on a new thread and runs only if the channel is still
                                        // active.
                                        if (NettyHelp.isActive(channel)) {
                                            // 通道不可写时在新线程中刷新缓冲区
                                            if (!channel.isWritable()) {
                                                ThreadUtil.doThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            if (NettyHelp.isActive(channel))
                                                                channel.flush();
                                                        } catch (Exception e) {
                                                            onExceptionCaught(ctx.channel(), e);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                                            throws Exception {
                                        onExceptionCaught(ctx.channel(), cause);
                                    }
                                });

                        // The subclass can change the bootstrap here; this is its last chance
                        // before the bind.
                        onServerStartInit(bootstrap);
                        // sync() blocks until the bind completes and throws if it fails, which
                        // skips straight to the catch and finally below.
                        channelFuture = bootstrap.bind(port).sync();
                        isLaunchIng = false;
                        onMonitorStarted(port);
                        _currentPort = port;
                        _currentBacklog = backlog;
                        // Signals start() once the bind has succeeded; the finally signals again,
                        // so a failed bind also reaches start().
                        waitResult.informResult();

                        // Blocks for the server's lifetime, until stop() or another close ends the
                        // bound channel.
                        channelFuture.channel().closeFuture().sync();
                        onMonitorClosed();
                    } catch (Throwable e) {
                        onExceptionCaught(null, e);
                    } finally {
                        // Runs on every exit, including a failed bind, before the cleanup that
                        // takes connectLock.
                        waitResult.informResult();
                        connectLock.lock();
                        try {
                            // If the field still holds this launch's boss group, no newer launch
                            // replaced it, so the shared fields are cleared and stop() runs;
                            // otherwise only this launch's own groups are shut down and the newer
                            // server is left alone.
                            if (bossGroup == boss) {
                                isLaunchIng = false;
                                channelFuture = null;
                                stop();
                            } else {
                                if (boss != null)
                                    boss.shutdownGracefully();
                                if (worker != null)
                                    worker.shutdownGracefully();
                            }
                        } finally {
                            connectLock.unlock();
                        }
                        // The handler group is shut down in every case, outside the lock, since no
                        // other launch uses it.
                        if (handlerGroup != null)
                            handlerGroup.shutdownGracefully();
                    }
                }
            });
            // After waitResult.start() returns, isLaunched() reports LAUNCHED when the launch
            // thread bound the port and LAUNCH_FAILURE otherwise.
            waitResult.start();
            return isLaunched() ? LAUNCH_RESULT.LAUNCHED : LAUNCH_RESULT.LAUNCH_FAILURE;
        } finally {
            // The lock is released only after the result is read, so the launch thread's cleanup,
            // which needs the same lock, waits until start() has returned.
            connectLock.unlock();
        }
    }

    public int getServerHeartbeat() {
        return serverHeartbeat;
    }

    public void setServerHeartbeat(int serverHeartbeat) {
        // Takes effect for later CONNECT frames only; sessions already connected keep their agreed
        // intervals.
        this.serverHeartbeat = serverHeartbeat;
    }

    public int getClientDesiredHeartBeat() {
        return clientDesiredHeartBeat;
    }

    public void setClientDesiredHeartBeat(int clientDesiredHeartBeat) {
        this.clientDesiredHeartBeat = clientDesiredHeartBeat;
    }

    public StompSession getStompSession() {
        return stompSession;
    }

    public HttpSession getHttpSession() {
        return httpSession;
    }

    /**
     * 获取服务使用的端口
     */
    public int getPort() {
        return _port;
    }

    /**
     * 设置服务使用的端口
     */
    public void setPort(int port) {
        // A changed port takes effect on the next start() or restart(), which compares it with the
        // running port and rebinds.
        this._port = port;
    }

    /**
     * 获取连接进队列大小
     */
    public int getBacklog() {
        return _backlog;
    }

    /**
     * 设置连接进队列大小
     */
    public void setBacklog(int backlog) {
        // Like the port, a new backlog is applied only when start() sees it differs from the
        // running value and rebinds.
        this._backlog = backlog;
    }

}
