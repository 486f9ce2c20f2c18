/*
 * Pairs a return value with the sequence number of the request it answers, using numbered
 * protostuff fields.
 */
package io.netty.service.model;

import io.protostuff.Tag;

import java.io.Serializable;

public class NettyMethodResponse implements Serializable {

	private static final long serialVersionUID = 1L;

    /**
     * 应答的序列号
     */
    @Tag(1)
    public int			serialNumber;
    
    /**
     * 返回值
     */
    @Tag(2)
    public Object 	returnValue;
}
