/*
 * Names the two serialization choices, JDK and Kryo, each with a lowercase text description
 * returned by getDescription.
 */
package io.netty.service.serialize;

import com.java.comn.assist.EnumDefine;

/**
 * 序列化实现协议类型
 */
public enum SERIALIZE_PROTOCOL implements EnumDefine<SERIALIZE_PROTOCOL>{


    JDK("jdk"),
	KRYO("kryo"),
	;

    private String description; 
    private SERIALIZE_PROTOCOL(String desc) {
    	this.description = desc;
    }
    
    @Override
	public String getDescription() {
		return description;
	}
}
