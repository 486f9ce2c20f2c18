/*
 * Wraps a single long state value as protostuff field 1.
 */
package io.netty.service.model;

import io.protostuff.Tag;

import java.io.Serializable;

public class NettyClientStateValue implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@Tag(1)
	public long stateValue;
}
