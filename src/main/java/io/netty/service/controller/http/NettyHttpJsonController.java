/*
 * Wraps a handler that returns a result map and always answers with JSON, whatever happens. A null
 * result becomes the default success reply. A known MsgException becomes an error reply with its
 * code and text, while unknown ones and any other Throwable get the generic error message, hiding
 * internal details.
 */
package io.netty.service.controller.http;

import com.java.comn.exception.MsgException;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.service.NettyHttpServer;

import java.net.URI;
import java.util.Map;

public abstract class NettyHttpJsonController extends NettyHttpBasicController {

    @Override
    public boolean request(ChannelHandlerContext ctx, FullHttpRequest request, URI uri, HttpMethod method, Map<String, Object> param) {
        try{
            Map<String,Object> resultMap = null;
            resultMap = request(method, param);
            resultMap = resultMap != null ? resultMap : resultSucceed();
            NettyHttpServer.responseJsonText(ctx, request,resultMap);
        }catch (MsgException e){
            if(e.isKnow()){
                // Matches resultErrorMsg(MsgException) in choosing getDefaultErrorCode for
                // default-coded exceptions, but an empty question here still falls back to the
                // default message inside resultErrorMsg.
                NettyHttpServer.responseJsonText(ctx, request,resultErrorMsg(e.isDefaultCode() ? getDefaultErrorCode() : e.code(),e.question()));
            }else{
                NettyHttpServer.responseJsonText(ctx, request,resultErrorMsg(getDefaultErrorMsg()));
            }
        }catch (Throwable e){
            e.printStackTrace();
            NettyHttpServer.responseJsonText(ctx, request,resultErrorMsg(getDefaultErrorMsg()));
        }
        if(isEnableKeepAlive() && HttpUtil.isKeepAlive(request)){
            return true;
        }
        return false;
    }
    /**
     * @param method 请求方法
     * @param param 请求的所有参数
     * @return 返回响应的数据,为null时返回默认成功结果
     */
    public abstract Map<String,Object> request(HttpMethod method, Map<String,Object> param);

}
