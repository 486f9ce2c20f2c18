/*
 * HTTP server that routes each request, by its exact URI path, to a handler held in a concurrent
 * map. addController registers a handler and links it back to this server so it can read the
 * keep-alive flag; subclasses register theirs by overriding initController. The constructors
 * taking a port build an SSL context from the keystore arguments, set the port and start listening
 * at once, so registration inside initController happens before traffic is accepted. An unmatched
 * path returns false, which the handler contract treats as closing the connection.
 */
package io.netty.service.controller.http;

import com.java.comn.util.AssertUtil;
import com.java.comn.util.IPUtil;
import com.java.comn.util.SmallTool;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.service.LAUNCH_RESULT;
import io.netty.service.NettyHttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Http服务器,按请求路径将请求分发给对应的控制器
 */
public class NettyHttpController extends NettyHttpServer {
    /**
     * Keys are compared as full paths exactly as URI.getPath returns them, so "/a" and "/a/" are
     * different routes.
     */
    private final Map<String, NettyHttpBasicController> controllerMap = new ConcurrentHashMap<>();
    /**
     * Read by every registered handler through isEnableKeepAlive; on by default.
     */
    private boolean isEnableKeepAlive = true;

    public NettyHttpController() {
        initController();
    }

    public NettyHttpController(boolean isEnableKeepAlive) {
        this();
        isEnableKeepAlive(isEnableKeepAlive);
    }

    public NettyHttpController(int port) {
        this(port, null,null);
    }

    public NettyHttpController(int port, String keyStorePath, String keyStorePassword) {
        this(port, keyStorePath,keyStorePassword,"JKS");
    }

    public NettyHttpController(int port, String keyStorePath, String keyStorePassword, String keyStoreType) {
        this(port,true,keyStorePath,keyStorePassword,keyStoreType);
    }

    /**
     * initController runs inside this(isEnableKeepAlive), before start() and before any subclass
     * field initializers have run. A failed start is only printed, and the object is still
     * returned.
     */
    public NettyHttpController(int port,boolean isEnableKeepAlive, String keyStorePath, String keyStorePassword, String keyStoreType) {
        this(isEnableKeepAlive);
        setSSLContext(buildSSLContext(keyStorePath,keyStoreType,keyStorePassword,"TLS"));
        setPort(port);
        final LAUNCH_RESULT launchResult = start();
        if(launchResult != LAUNCH_RESULT.LAUNCHED){
            System.out.println("Http服务启动失败："+launchResult);
        }
    }

    @Override
    public void onMonitorStarted(int port) {
        System.out.println(String.format("Http服务启动成功，访问地址：%s://%s:%s",isEnabledSSLContext() ? "https" : "http",IPUtil.getLocalIpv4(),port));
    }

    @Override
    public void onMonitorClosed() {
        System.out.println("Http服务停止");
    }

    /**
     * 构造时调用,供子类注册控制器
     */
    public void initController() {

    }

    /**
     * Synchronized so the check-then-put on one path cannot interleave with another add.
     * Registering the very same instance twice on a path throws, while a different instance
     * replaces the old one; either way the controller is linked to this server before being
     * stored.
     */
    public synchronized void addController(String path, NettyHttpBasicController controller) {
        AssertUtil.notEmpty(path,"路径无效-"+path);
        AssertUtil.notNull(controller,"路径-"+path+"指定控制器不存在");
        final NettyHttpBasicController tempController = controllerMap.get(path);
        if(tempController != null){
            AssertUtil.isTrue(tempController != controller,"路径: "+path+" 已存在控制器-"+tempController);
            controller.setNettyHttpController(this);
            controllerMap.put(path,controller);
        }else{
            controller.setNettyHttpController(this);
            controllerMap.put(path,controller);
        }
    }

    public boolean removeController(String path){
        if(SmallTool.isEmpty(path)){
            return false;
        }
        if(controllerMap.remove(path) != null){
            return true;
        }
        return false;
    }

    /**
     * Removes only the first entry holding this exact instance; if one controller is bound to
     * several paths, the others remain and each needs a further call.
     */
    public boolean removeController(NettyHttpBasicController controller){
        if(controller == null){
            return false;
        }
        try {
            final Iterator<Map.Entry<String, NettyHttpBasicController>> it = controllerMap.entrySet().iterator();
            while (it.hasNext()){
                final Map.Entry<String, NettyHttpBasicController> entry = it.next();
                if(entry.getValue() == controller){
                    it.remove();
                    return true;
                }
            }
            return false;
        } catch (Throwable e){
            e.printStackTrace();
            return false;
        }
    }

    public NettyHttpBasicController getController(String path){
        if(SmallTool.isEmpty(path)){
            return null;
        }
        return controllerMap.get(path);
    }

    /**
     * Returns the live key view of the map, so removing through it unregisters routes and later
     * additions show up in it.
     */
    public Set<String> getControllerAllPath(){
        return controllerMap.keySet();
    }

    public void clearController(){
        controllerMap.clear();
    }

    public boolean isEnableKeepAlive() {
        return isEnableKeepAlive;
    }

    public void isEnableKeepAlive(boolean enableKeepAlive) {
        isEnableKeepAlive = enableKeepAlive;
    }

    @Override
    public boolean request(ChannelHandlerContext ctx, FullHttpRequest request, URI uri, HttpMethod method, Map<String, Object> param) {
        // The query string plays no part in matching, because only the path is looked up.
        final NettyHttpBasicController nettyHttpBasicController = controllerMap.get(uri.getPath());
        if(nettyHttpBasicController == null){
            return false;
        }
        return nettyHttpBasicController.request(ctx, request, uri, method, param);
    }

    /**
     * BindException, raised when the port cannot be bound, is printed; other IO errors such as
     * dropped client connections are silenced; everything else is printed.
     */
    @Override
    public void onExceptionCaught(Channel channel, Throwable cause) {
        if(cause instanceof BindException){
            cause.printStackTrace();
        }else if(cause instanceof IOException){
            //other IO exceptions are ignored
        }else{
            cause.printStackTrace();
        }
    }

}
