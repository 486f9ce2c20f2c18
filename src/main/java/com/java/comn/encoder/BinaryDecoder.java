package com.java.comn.encoder;

import org.apache.commons.codec.DecoderException;

/**
 * 字节数据解码器
 */
public interface BinaryDecoder extends Decoder {
	/**
	 * 解码
	 * @param srcByte 源字节
	 * @return 解码后数据
	 * @throws DecoderException
	 */
    public byte[] decode(byte[] srcByte) throws DecoderException;
	
}
