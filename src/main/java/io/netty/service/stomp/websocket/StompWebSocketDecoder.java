package io.netty.service.stomp.websocket;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.util.List;

/**
 * Inbound handler that turns WebSocket text and binary frames into raw buffers for the STOMP
 * decoder. Other frames (HTTP requests, control frames) pass through untouched.
 */
public class StompWebSocketDecoder extends MessageToMessageDecoder<WebSocketFrame> {

    @Override
    public boolean acceptInboundMessage(Object msg) throws Exception {
        return msg instanceof TextWebSocketFrame || msg instanceof BinaryWebSocketFrame;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, WebSocketFrame msg, List<Object> out) throws Exception {
        out.add(msg.content().retain());
    }

}
