/*
 * Describes a remote method call by sequence number, method name, parameter types and arguments,
 * each carried as a numbered protostuff field.
 */
package io.netty.service.model;

import io.protostuff.Tag;

import java.io.Serializable;

public class NettyMethodRequest implements Serializable {

	private static final long serialVersionUID = 1L;

    // 请求的序列号
    @Tag(1)
    public int					serialNumber;
    @Tag(2)
    public String 		method;
    @Tag(3)
    public Class<?>[] 	paramTypes;
    @Tag(4)
    public Object[] 	params;
}
