/*
 * Forces reference-counted Netty objects to be freed by releasing them repeatedly until their
 * count reaches zero. Overloads cover buffers, datagram packets and any reference-counted object,
 * and one method reads Netty's internal direct-memory counter through reflection. Each method
 * catches failures, prints the stack trace and returns false or null.
 */
package io.netty.service;

import io.netty.buffer.ByteBuf;
import io.netty.channel.socket.DatagramPacket;
import io.netty.util.ReferenceCountUtil;
import io.netty.util.ReferenceCounted;
import io.netty.util.internal.PlatformDependent;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;

/***
 * netty ByteBuf 帮助类;
 *
 */
public final class NettyByteBufUtil
{
	/***
	 * 减少netty ByteBuf引用计数, 直到为0;
	 * @param t
	 * @return
	 */
	public static boolean release(ByteBuf t)
	{
		try
		{
			if( t == null || t.refCnt() == 0 )
			{
				return false;
			}
			
			int succeed = 0;
			// Each call drops one reference no matter who holds it, and ReferenceCountUtil.release
			// returns true only on the call that frees the object. Example: refCnt 3 gives false,
			// false, true, so succeed is 1 and the method returns true.
			while( t.refCnt() != 0 )
			{
				succeed += ( ReferenceCountUtil.release(t)?1:0 );
			}
			
			if( succeed > 0 )
			{
				return true;
			}
			
			return false;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/***
	 * 减少netty DatagramPacket内的ByteBuf引用计数, 直到为0;
	 * @param datagramPacket
	 * @return
	 */
	public static boolean release(DatagramPacket datagramPacket)
	{
		try
		{
			if( datagramPacket == null || datagramPacket.refCnt() == 0 )
			{
				return false;
			}
			
			int succeed = 0;
			while( datagramPacket.refCnt() != 0 )
			{
				succeed += ( ReferenceCountUtil.release(datagramPacket)?1:0 );
			}
			if( succeed > 0 )
			{
				return true;
			}
			
			return false;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/***
	 * 减少netty ReferenceCounted引用计数, 直到为0;
	 * @param t
	 * @return 
	 */
	public static boolean release(ReferenceCounted t)
	{
		try
		{
			if( t == null || t.refCnt() == 0 )
			{
				return false;
			}
			
			int succeed = 0;
			while( t.refCnt() != 0 )
			{
				succeed += ( ReferenceCountUtil.release(t)?1:0 );
			}
			
			if( succeed > 0 )
			{
				return true;
			}
			
			return false;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/***
	 * 获取jvm已分配的所有直接内存大小(字节);
	 * @return
	 */
	public static AtomicLong getDirectMemoryCounterRecord()
	{
		try
		{
			// The private static counter is read by name through reflection, and the AtomicLong
			// itself is returned rather than its value, so later reads show the current
			// allocation.
			Field field = PlatformDependent.class.getDeclaredField("DIRECT_MEMORY_COUNTER");
			if( field == null )
			{
				return null;
			}
			
			field.setAccessible(true);
			AtomicLong directMemory = (AtomicLong) field.get(PlatformDependent.class);
			
			return directMemory;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
