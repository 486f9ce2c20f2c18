/*
 * Encoding is entirely inherited from StompSubframeEncoder; the constructor only stores the given
 * StompSession in a final field.
 */
package io.netty.service.stomp;

import io.netty.handler.codec.stomp.StompSubframeEncoder;

/**
 * stomp帧编码器, 将stomp帧编码为字节流<p>
 * 已编码的ByteBuf(如{@link StompSessionInfo}合并写入的消息和心跳)不是stomp帧, 原样通过
 */
public class NettyStompSubframeEncoder extends StompSubframeEncoder {

	/**
	 * 所属服务的stomp会话管理
	 */
	@SuppressWarnings("unused")
	private final StompSession stompSession;

	public NettyStompSubframeEncoder(StompSession stompSession) {
		super();
		this.stompSession = stompSession;
	}
}
