/*
 * Decodes length-prefixed frames: a 4-byte big-endian length followed by that many bytes of Kryo
 * data written with class and object. decode keeps rewinding the reader index until a whole frame
 * is buffered. It then reads the frame with a Kryo instance borrowed from the shared pool and
 * returns that instance in finally.
 */
package io.netty.service.serialize;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.pool.KryoPool;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

/**
 * Kryo解码器
 * @comments 提供业务请求报文二进制解码的功能，与{@link ObjectKryoEncoder}对应<br>
 * 解码：读取4字节长度及其后的报文体，将二进制流还原为业务请求报文；长度为负或超过上限时关闭连接
 */
public class ObjectKryoDecoder extends ByteToMessageDecoder {
	
	private KryoPool kryoPool;
	
	private final int maxObjSize;
	
	public ObjectKryoDecoder(int maxObjSize) {
		super();
		kryoPool = KryoPoolFactory.getKryoPool();
		this.maxObjSize = maxObjSize;
	}
	
	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		if(in.readableBytes() < 4) {
			return;
		}
		in.markReaderIndex();
		int dataLength = in.readInt();
		if(dataLength < 0 || dataLength > maxObjSize) {
			in.skipBytes(in.readableBytes());
			ctx.close();
			throw new CorruptedFrameException("object length " + dataLength + " out of 0-" + maxObjSize);
		}
		if(in.readableBytes() < dataLength) {
			// The body is still partial, so the reader rewinds to the length and the next call
			// reads it again; for example, length 100 with 60 bytes buffered produces nothing yet.
			in.resetReaderIndex();
			return;
		}
		byte[] dataBody = new byte[dataLength];
		in.readBytes(dataBody);
		
		Input input = new Input(dataBody);
		Kryo kryo = kryoPool.borrow();
		try {
			kryo.reset();
			out.add(kryo.readClassAndObject(input));
		} finally {
			input.close();
			kryoPool.release(kryo);
		}
	}
}
