package io.netty.service.serialize;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.pool.KryoPool;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * Kryo解码器
 * @comments 提供业务请求报文二进制解码的功能，与{@link ObjectKryoEncoder}对应<br>
 * 解码：读取4字节长度及其后的报文体，将二进制流还原为业务请求报文
 */
public class ObjectKryoDecoder extends ByteToMessageDecoder {
	
	private KryoPool kryoPool;
	
	public ObjectKryoDecoder() {
		super();
		kryoPool = KryoPoolFactory.getKryoPool();
	}
	
	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		if(in.readableBytes() < 4) {
			return;
		}
		in.markReaderIndex();
		int dataLength = in.readInt();
		if(in.readableBytes() < dataLength) {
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
