/*
 * Encodes each outgoing Serializable message with a pooled Kryo instance and writes it as a
 * four-byte length followed by the Kryo bytes. The class is written along with the object, so the
 * reader can rebuild it without knowing its type.
 */
package io.netty.service.serialize;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.pool.KryoPool;
import com.java.comn.util.FileUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.EncoderException;
import io.netty.handler.codec.MessageToByteEncoder;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * Kryo编码器
 * @comments 提供业务请求报文二进制编码的功能<br>
 * 编码：将业务请求报文转化为二进制流
 */
public class ObjectKryoEncoder extends MessageToByteEncoder<Serializable> {
	
	private KryoPool kryoPool;
	
	public ObjectKryoEncoder() {
		super();
		kryoPool = KryoPoolFactory.getKryoPool();
	}
	
	@Override
	protected void encode(ChannelHandlerContext ctx, Serializable msg, ByteBuf byteBuf) throws Exception {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		Output out = new Output(byteArrayOutputStream);
		Kryo kryo = kryoPool.borrow();
		try {
			// Clears any reference state a previous borrower left in this pooled instance.
			kryo.reset();
			kryo.writeClassAndObject(out, msg);
			// Output buffers internally, so without this flush toByteArray would miss the tail of
			// the data.
			out.flush();
		
			byte[] dataBody = byteArrayOutputStream.toByteArray();
			if(dataBody.length > 0) {
				// For example, a 10-byte body adds 14 bytes to the buffer: the int 10, then the
				// body.
				byteBuf.writeInt(dataBody.length);
				byteBuf.writeBytes(dataBody);
			}
		} catch(Throwable e) {
			e.printStackTrace();
			throw new EncoderException(e);
		} finally {
			FileUtil.closeStream(out);
			kryoPool.release(kryo);
			FileUtil.closeStream(byteArrayOutputStream);
		}
	}
}
