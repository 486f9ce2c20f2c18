/*
 * Tags how a STOMP session connected, SockJS over WebSocket or plain WebSocket, each with a
 * readable description for EnumDefine.
 */
package io.netty.service.stomp;

import com.java.comn.assist.EnumDefine;

public enum STOMP_ACCESS_PROTOCOL implements EnumDefine<STOMP_ACCESS_PROTOCOL> {
	SockJs("SockJs"),
	WebSocket("WebSocket"),
	;

	private String description;

	STOMP_ACCESS_PROTOCOL(String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}

}
