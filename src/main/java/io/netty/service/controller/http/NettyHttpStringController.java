/*
 * Adapts a handler that returns text: the result, with null turned into an empty string by
 * SmallTool.toString, is encoded as UTF-8 and sent through NettyHttpServer.responseText.
 */
package io.netty.service.controller.http;

import com.java.comn.util.CharsetUtil;
import com.java.comn.util.SmallTool;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.service.NettyHttpServer;

import java.net.URI;
import java.util.Map;

public abstract class NettyHttpStringController extends NettyHttpBasicController {

    @Override
    public boolean request(ChannelHandlerContext ctx, FullHttpRequest request, URI uri, HttpMethod method, Map<String, Object> param) {
        // There is no try/catch, so an exception from the subclass propagates to the dispatcher
        // before any reply is written.
        final String response = SmallTool.toString(request(method, param), "");
        NettyHttpServer.responseText(ctx, request, response.getBytes(CharsetUtil.UTF_8));
        // The connection stays open only when the owning dispatcher allows keep-alive and the
        // client asked for it.
        if(isEnableKeepAlive() && HttpUtil.isKeepAlive(request)){
            return true;
        }
        return false;
    }

    /**
     * @param method 请求方法
     * @param param 请求的所有参数
     * @return 返回响应的文本
     */
    public abstract String request(HttpMethod method,Map<String,Object> param);

}
