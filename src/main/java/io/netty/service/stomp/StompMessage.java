/*
 * Plain holder for a STOMP frame's command, headers and body text, built from a Netty StompFrame.
 */
package io.netty.service.stomp;

import com.java.comn.util.CharsetUtil;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;

public class StompMessage {
	public StompCommand command;
	public StompHeaders headers;
	public String content;

	/**
	 * A null frame gives null, and a frame without content gets an empty string; body bytes are
	 * decoded as UTF-8. The headers reference returned by the frame is stored as is.
	 */
	public static StompMessage build(StompFrame msg) {
		if (msg == null) {
			return null;
		}
		ByteBuf contentBuf = msg.content();
		StompMessage stompMessage = new StompMessage();
		stompMessage.command = msg.command();
		stompMessage.content = contentBuf != null ? contentBuf.toString(CharsetUtil.UTF_8) : "";
		stompMessage.headers = msg.headers();
		return stompMessage;
	}

	public StompCommand getCommand() {
		return command;
	}

	public void setCommand(StompCommand command) {
		this.command = command;
	}

	public StompHeaders getHeaders() {
		return headers;
	}

	public void setHeaders(StompHeaders headers) {
		this.headers = headers;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return new StringBuilder("StompMessage [command=").append(command).append(", headers=").append(headers)
				.append(", content=").append(content).append("]").toString();
	}
}
