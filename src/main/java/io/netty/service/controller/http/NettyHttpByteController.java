/*
 * Adapts a handler that produces raw bytes: the subclass result of request(method, param) is
 * written back through NettyHttpServer.responseText. The connection is kept only when both the
 * owning dispatcher and the incoming request allow keep-alive.
 */
package io.netty.service.controller.http;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.service.NettyHttpServer;

import java.net.URI;
import java.util.Map;

public abstract class NettyHttpByteController extends NettyHttpBasicController {

    @Override
    public boolean request(ChannelHandlerContext ctx, FullHttpRequest request, URI uri, HttpMethod method, Map<String, Object> param) {
        // Exceptions thrown by the subclass are not caught here and propagate to the caller with
        // no reply written.
        NettyHttpServer.responseText(ctx,request,request(method,param));
        if(isEnableKeepAlive() && HttpUtil.isKeepAlive(request)){
            return true;
        }
        return false;
    }

    /**
     * @param method 请求方法
     * @param param 请求的所有参数
     * @return 返回响应的字节数据
     */
    public abstract byte[] request(HttpMethod method,Map<String,Object> param);

}
