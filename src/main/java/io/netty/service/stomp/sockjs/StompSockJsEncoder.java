/*
 * Turns outbound messages into SockJS array frames sent over WebSocket, and passes HTTP responses
 * through unchanged. A text frame's content and a bare ByteBuf are both read as UTF-8 and handed
 * to sendMessage. There they are JSON-quoted, escaped further for SockJS and wrapped as a["..."].
 * A close frame is swapped for a STOMP DISCONNECT frame.
 */
package io.netty.service.stomp.sockjs;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.core.util.BufferRecyclers;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.service.NettyByteBufUtil;
import io.netty.util.ReferenceCountUtil;

import java.nio.charset.StandardCharsets;

public class StompSockJsEncoder extends ChannelOutboundHandlerAdapter {

    /**
     * Obtained once when the handler is built and reused for every message this instance encodes.
     */
    private final JsonStringEncoder jsonStringEncoder =
            BufferRecyclers.getJsonStringEncoder();

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof DefaultFullHttpResponse) {
            super.write(ctx, msg, promise);
            return;
        } else if (msg instanceof DefaultHttpResponse) {
            super.write(ctx, msg, promise);
            return;
        } else if (msg instanceof CloseWebSocketFrame) {
            ReferenceCountUtil.release(msg);
            ctx.channel().writeAndFlush(new DefaultStompFrame(StompCommand.DISCONNECT), promise);
            return;
        }
        // Only the frame's content buffer goes on, so it reaches the ByteBuf branch; releasing
        // that buffer in sendMessage frees the frame's data.
        if (msg instanceof TextWebSocketFrame) {
            // TODO msg包装业务,添加client信息等上下文
            msg = ((TextWebSocketFrame) msg).content();
        }
        if (msg instanceof ByteBuf) {
            sendMessage(ctx, (ByteBuf) msg, promise);
            return;
        }
        // Anything else is logged to stderr and forwarded as is.
        System.err.println("未知的消息编码" + msg);
        super.write(ctx, msg, promise);
    }

    private void sendMessage(ChannelHandlerContext ctx, ByteBuf buf, ChannelPromise promise) {
        // a[消息内容]
        StringBuffer sf = new StringBuffer();
        sf.append("a[");
        sf.append('\"');
        sf.append(escapeSockJsSpecialChars(jsonStringEncoder.quoteAsString(buf.toString(StandardCharsets.UTF_8))));
        sf.append('\"');
        sf.append(']');
        // The text has already been copied out, so the buffer can be released before writing.
        NettyByteBufUtil.release(buf);
        ctx.writeAndFlush(new TextWebSocketFrame(sf.toString()));
        // The caller's promise succeeds right away, whatever happens to the frame written just
        // above.
        promise.setSuccess();
    }

    /**
     * 将 SockJS 客户端特殊处理的字符转义为 \\uXXXX 形式
     */
    private String escapeSockJsSpecialChars(char[] characters) {
        StringBuilder result = new StringBuilder();
        for (char c : characters) {
            if (isSockJsSpecialChar(c)) {
                result.append('\\').append('u');
                // Hex is written without padding, so the value of c alone sets the number of
                // digits.
                result.append(Integer.toHexString((int) c & 0xFFFF));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private boolean isSockJsSpecialChar(char ch) {
        return (ch <= '\u001f') ||
                (ch >= '\u200c' && ch <= '\u200f') ||
                (ch >= '\u2028' && ch <= '\u202f') ||
                (ch >= '\u2060' && ch <= '\u206f') ||
                (ch >= '\ufff0' && ch <= '\uffff') ||
                (ch >= '\ud800' && ch <= '\udfff');
    }

}
