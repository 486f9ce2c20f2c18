/*
 * Reacts to idle events from an upstream IdleStateHandler. On writer idle it sends the one-byte
 * HEART_BEAT, but only to a channel whose StompSession entry exists and is online. On reader idle
 * it closes the channel. Any other user event is passed down the pipeline unchanged.
 */
package io.netty.service.stomp;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * stomp心跳处理, 接在IdleStateHandler之后<p>
 * 写空闲时向客户端发送心跳EOL, 读空闲(客户端心跳超时)时关闭连接
 */
public class StompHeartBeatHandler extends ChannelDuplexHandler {

	private static final byte[] HEART_BEAT = new byte[] { StompPartition.LF };

	private final StompSession stompSession;

	public StompHeartBeatHandler(StompSession stompSession) {
		super();
		this.stompSession = stompSession;
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		if (!(evt instanceof IdleStateEvent)) {
			super.userEventTriggered(ctx, evt);
			return;
		}
		IdleState state = ((IdleStateEvent) evt).state();
		if (state == IdleState.WRITER_IDLE) {
			StompSessionInfo sessionInfo = stompSession.getSessionInfo(ctx.channel());
			if (sessionInfo != null && sessionInfo.isOnline()) {
				// wrappedBuffer wraps the shared static array without copying it.
				ctx.writeAndFlush(Unpooled.wrappedBuffer(HEART_BEAT));
			}
		} else if (state == IdleState.READER_IDLE) {
			ctx.close();
		}
	}
}
