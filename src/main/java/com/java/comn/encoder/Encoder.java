package com.java.comn.encoder;

import org.apache.commons.codec.EncoderException;

/**
 * 编码器
 */
public interface Encoder {
	/**
	 * 编码
	 * @param srcObj 源数据
	 * @return srcObj 同类型编码后数据
	 * @throws EncoderException
	 */
    public Object encode(Object srcObj) throws EncoderException;
}
