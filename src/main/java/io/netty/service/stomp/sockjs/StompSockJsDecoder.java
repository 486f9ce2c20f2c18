package io.netty.service.stomp.sockjs;

import com.java.comn.util.JacksonUtil;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Inbound handler that unwraps SockJS text frames (a JSON array of strings, or one JSON string)
 * into raw buffers for the STOMP decoder. Once the WebSocket handshake completes it sends the
 * SockJS open frame "o". Other messages pass through untouched.
 */
public class StompSockJsDecoder extends MessageToMessageDecoder<TextWebSocketFrame> {

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
            // Written from here so that it passes no SockJS encoder: "o" goes out bare.
            ctx.writeAndFlush(new TextWebSocketFrame("o"));
        }
        super.userEventTriggered(ctx, evt);
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, TextWebSocketFrame msg, List<Object> out) throws Exception {
        String text = msg.text().trim();
        String[] messages = null;
        if (text.startsWith("[")) {
            messages = JacksonUtil.fromJson(text, String[].class);
        } else if (text.startsWith("\"")) {
            messages = new String[] { JacksonUtil.getObjectMapper().readValue(text, String.class) };
        }
        if (messages == null) {
            return;
        }
        for (String message : messages) {
            if (message != null && message.length() > 0) {
                out.add(Unpooled.copiedBuffer(message, StandardCharsets.UTF_8));
            }
        }
    }

}
