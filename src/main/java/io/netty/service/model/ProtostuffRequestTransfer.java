/*
 * Wraps a protostuff request together with an optional secure-mark integer and a JSON-format flag,
 * so the three travel as one packet. Each shorter constructor delegates to the three-argument one
 * and leaves whichever of the integer or flag it does not take as null. The fields are public and
 * also have getters and setters, so their values can change after construction.
 */
package io.netty.service.model;

import com.java.comn.protostuff.ProtostuffPacket;
import com.java.comn.protostuff.ProtostuffRequest;

public class ProtostuffRequestTransfer extends ProtostuffPacket {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 信用凭证标识
	 */
	public Integer 	secureMark;
	
	/**
	 * 请求报文是否为JSON格式
	 */
	public Boolean 	isJsonRequest;
	
	/**
	 * 请求报文
	 */
	public ProtostuffRequest 	protostuffRequest;
	
	/**
	 * A bare null first argument does not compile, because it fits both this and the Boolean
	 * overload, so cast it to choose one.
	 */
	public ProtostuffRequestTransfer(Integer secureMark,
			ProtostuffRequest protostuffRequest) {
		this(secureMark, null, protostuffRequest);
	}
	
	public ProtostuffRequestTransfer(Boolean isJsonRequest,
			ProtostuffRequest protostuffRequest) {
		this(null, isJsonRequest, protostuffRequest);
	}
	
	public ProtostuffRequestTransfer(Integer secureMark, Boolean isJsonRequest,
			ProtostuffRequest protostuffRequest) {
		this.secureMark = secureMark;
		this.isJsonRequest = isJsonRequest;
		this.protostuffRequest = protostuffRequest;
	}
	
	
	/**
	 * 信用凭证标识
	 * @return
	 */
	public Integer getSecureMark() {
		return secureMark;
	}

	/**
	 * 信用凭证标识
	 */
	public void setSecureMark(Integer secureMark) {
		this.secureMark = secureMark;
	}

	/**
	 * 请求报文是否为JSON格式
	 * @return
	 */
	public Boolean isJsonRequest() {
		return isJsonRequest;
	}

	/**
	 * 请求报文是否为JSON格式
	 */
	public void setJsonRequest(Boolean isJsonRequest) {
		this.isJsonRequest = isJsonRequest;
	}

	/**
	 * 请求报文
	 * @return
	 */
	public ProtostuffRequest getProtostuffRequest() {
		return protostuffRequest;
	}

	/**
	 * 请求报文
	 */
	public void setProtostuffRequest(ProtostuffRequest protostuffRequest) {
		this.protostuffRequest = protostuffRequest;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("ProtostuffRequestTransfer [")
		.append("secureMark=").append(secureMark)
		.append(", isJsonRequest=").append(isJsonRequest)
		.append(", protostuffRequest=").append(protostuffRequest).append("]").toString();
	}
}
