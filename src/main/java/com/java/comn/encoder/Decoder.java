package com.java.comn.encoder;

import org.apache.commons.codec.DecoderException;

/**
 * 解码器
 */
public interface Decoder {
	/**
	 * 解码
	 * @param srcObj 解码源数据
	 * @return srcObj 同类型解码后数据
	 * @throws DecoderException
	 */
	public Object decode(Object srcObj) throws DecoderException;
}
