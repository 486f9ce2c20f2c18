/*
 * Serves a file chosen by the subclass. On success the connection is reported as kept open
 * regardless of keep-alive settings. A missing or non-regular file, a failed send, or any
 * exception becomes a JSON error reply, using the exception's message only when it is marked as
 * known. After an error, the usual dispatcher-plus-request keep-alive check decides.
 */
package io.netty.service.controller.http;

import com.java.comn.exception.MsgException;
import com.java.comn.util.AssertUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.service.NettyHttpServer;

import java.io.File;
import java.net.URI;
import java.util.Map;

public abstract class NettyHttpFileController extends NettyHttpBasicController {

    @Override
    public boolean request(ChannelHandlerContext ctx, FullHttpRequest request, URI uri, HttpMethod method, Map<String, Object> param) {
        String errorInfo = null;
        try {
            final File file = request(method, param);
            AssertUtil.notTrue(file == null || !file.isFile(),"文件不存在");
            AssertUtil.isTrue(NettyHttpServer.responseFile(ctx, request, file),"发送文件失败");
            return true;
        } catch (MsgException e){
            // The two asserts above throw known MsgExceptions, so their texts reach the client.
            errorInfo = e.isKnow() ? e.question() : "发送文件失败";
        } catch (Throwable e){
            e.printStackTrace();
            errorInfo = "发送文件失败";
        }
        NettyHttpServer.responseJsonText(ctx, request,resultErrorMsg(errorInfo));
        if(isEnableKeepAlive() && HttpUtil.isKeepAlive(request)){
            return true;
        }
        return false;
    }

    /**
     * @param method 请求方法
     * @param param 请求的所有参数
     * @return 返回要发送的文件
     */
    public abstract File request(HttpMethod method, Map<String,Object> param);

}
