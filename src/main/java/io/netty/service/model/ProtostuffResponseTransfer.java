/*
 * Mirrors the request transfer on the response side, wrapping a protostuff response with the same
 * optional secure-mark integer and JSON flag. The two shorter constructors delegate to the
 * three-argument one and leave the field they do not take as null.
 */
package io.netty.service.model;

import com.java.comn.protostuff.ProtostuffPacket;
import com.java.comn.protostuff.ProtostuffResponse;

public class ProtostuffResponseTransfer extends ProtostuffPacket {

	private static final long serialVersionUID = 1L;
	
	public Integer 	secureMark;
	/**
	 * This is null when the object is built through the Integer-only constructor.
	 */
	public Boolean 	isJsonRequest;
	public ProtostuffResponse 	protostuffResponse;
	
	/**
	 * A bare null first argument fits both this and the Boolean overload, so it must be cast
	 * before the call compiles.
	 */
	public ProtostuffResponseTransfer(Integer secureMark,
			ProtostuffResponse protostuffResponse) {
		this(secureMark, null, protostuffResponse);
	}
	
	public ProtostuffResponseTransfer(Boolean isJsonRequest,
			ProtostuffResponse protostuffResponse) {
		this(null, isJsonRequest, protostuffResponse);
	}
	
	public ProtostuffResponseTransfer(Integer secureMark, Boolean isJsonRequest,
			ProtostuffResponse protostuffResponse) {
		this.secureMark = secureMark;
		this.isJsonRequest = isJsonRequest;
		this.protostuffResponse = protostuffResponse;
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
	 * @param secureMark
	 */
	public void setSecureMark(Integer secureMark) {
		this.secureMark = secureMark;
	}

	public Boolean getIsJsonRequest() {
		return isJsonRequest;
	}

	public void setIsJsonRequest(Boolean isJsonRequest) {
		this.isJsonRequest = isJsonRequest;
	}

	public ProtostuffResponse getProtostuffResponse() {
		return protostuffResponse;
	}

	public void setProtostuffResponse(ProtostuffResponse protostuffResponse) {
		this.protostuffResponse = protostuffResponse;
	}

	@Override
	public String toString() {
		// Null fields appear as the text null, because StringBuilder.append writes them that way.
		return new StringBuilder().append("ProtostuffResponseTransfer [")
		.append("secureMark=").append(secureMark)
		.append(", isJsonRequest=").append(isJsonRequest)
		.append(", protostuffResponse=").append(protostuffResponse).append("]").toString();
	}
}
