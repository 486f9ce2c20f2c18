package com.java.comn.encoder;

import org.apache.commons.codec.EncoderException;

/**
 * 字节数据编码器
 */
public interface BinaryEncoder extends Encoder {
	/**
	 * 编码
	 * @param srcByte 源字节
	 * @return 编码后数据
	 * @throws EncoderException
	 */
    public byte[] encode(byte[] srcByte) throws EncoderException;
	
}
