package io.netty.service.stomp;

import io.netty.handler.codec.stomp.StompSubframeDecoder;

/**
 * stomp帧解码器, 将websocket或sockjs解出的字节流解码为stomp子帧<p>
 * 帧前的心跳EOL(\n或\r\n)被跳过
 */
public class NettyStompSubframeDecoder extends StompSubframeDecoder {

	/**
	 * @param maxLineLength 命令行和头信息行的最大长度
	 * @param maxChunkSize 内容块的最大长度
	 */
	public NettyStompSubframeDecoder(int maxLineLength, int maxChunkSize) {
		super(maxLineLength, maxChunkSize);
	}
}
