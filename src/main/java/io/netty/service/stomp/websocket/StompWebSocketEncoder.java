/*
 * Turns outbound messages into WebSocket text frames for STOMP, without SockJS framing. HTTP
 * responses and ready-made text frames pass through untouched, and a close frame is swapped for a
 * STOMP DISCONNECT frame. A ByteBuf is decoded as UTF-8 and resent as a text frame.
 */
package io.netty.service.stomp.websocket;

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

public class StompWebSocketEncoder extends ChannelOutboundHandlerAdapter {

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof DefaultFullHttpResponse) {
            super.write(ctx, msg, promise);
            return;
        } else if (msg instanceof DefaultHttpResponse) {
            super.write(ctx, msg, promise);
            return;
        } else if (msg instanceof TextWebSocketFrame) {
            super.write(ctx, msg, promise);
            return;
        } else if (msg instanceof CloseWebSocketFrame) {
            ReferenceCountUtil.release(msg);
            ctx.channel().writeAndFlush(new DefaultStompFrame(StompCommand.DISCONNECT));
            promise.setSuccess();
            return;
        }
        if (msg instanceof ByteBuf) {
            ByteBuf buf = (ByteBuf) msg;
            // The decoded string holds the bytes, so the buffer is released before the new frame
            // is flushed.
            String message = buf.toString(StandardCharsets.UTF_8);
            NettyByteBufUtil.release(buf);
            ctx.writeAndFlush(new TextWebSocketFrame(message));
            // The promise succeeds without waiting for the text frame's own write to finish.
            promise.setSuccess();
            return;
        }
        System.err.println("未知的消息编码" + msg);
        super.write(ctx, msg, promise);
    }

}
