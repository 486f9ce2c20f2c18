package io.netty.service;

import io.netty.channel.ChannelHandler;

/****
 * netty客户端连接部件事件;
 *
 */
public abstract class NettyClientChannelDispose
{
	/***
	 * 初始化用户处理控制器;
	 * @return
	 */
	public abstract ChannelHandler initChannelHandler();

	/***
	 * 初始化数据解码器;
	 * @return
	 */
	public abstract ChannelHandler initChannelDecoder();

	/***
	 * 初始化数据编码器;
	 * @return
	 */
	public abstract ChannelHandler initChannelEncoder();
}
