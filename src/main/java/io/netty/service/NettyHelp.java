/*
 * Wraps common Netty channel checks and operations so that a null channel yields false or null
 * instead of an exception. The operations are liveness and writability tests, a blocking or
 * non-waiting close, and reading the channel id as long or short text.
 */
package io.netty.service;

import io.netty.channel.Channel;

/***
 * netty帮助类;
 *
 */
public class NettyHelp
{
	
	/***
	 * 判断通道是否活跃;
	 * @param channel
	 * @return
	 */
	public static boolean isActive(Channel channel)
	{
		// Both open and active are required, so a channel that is open but not yet connected
		// counts as inactive.
		if( channel == null || !channel.isOpen() || !channel.isActive() )
		{
			return false;
		}
		
		return true;
	}
	
	/***
	 * 判断通道是否可以写数据;
	 * @param channel
	 * @return
	 */
	public static boolean isWritable(Channel channel)
	{
		if( channel == null || !channel.isWritable() )
		{
			return false;
		}
		
		return true;
	}
	
	/***
	 * 阻塞关闭通道连接;
	 * @param channel
	 * @return
	 */
	public static boolean syncClose(Channel channel)
	{
		if( channel == null )
		{
			return false;
		}
		
		try
		{
			// Blocks the caller until closing finishes; an interrupt or a failed close surfaces as
			// an exception and yields false.
			return ( channel.close().sync().isSuccess() );
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/***
	 * 关闭通道连接;
	 * @param channel
	 * @return
	 */
	public static boolean close(Channel channel)
	{
		if( channel == null )
		{
			return false;
		}
		
		try
		{
			// Returns true as soon as closing is requested, not when it has finished.
			channel.close();
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/***
	 * 获取通道长id;
	 * @param channel
	 * @return
	 */
	public static String getChannelLongId(Channel channel)
	{
		if( channel == null )
		{
			return null;
		}
		
		try
		{
			return channel.id().asLongText();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/***
	 * 获取通道短id;
	 * @param channel
	 * @return
	 */
	public static String getChannelShortId(Channel channel)
	{
		if( channel == null )
		{
			return null;
		}
		
		try
		{
			return channel.id().asShortText();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
