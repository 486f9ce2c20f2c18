package io.netty.service;

/***
 * byte类型的数据;
 *
 */
public interface ByteDataPacket
{
	/***
	 * 获取对象的byte类型的数据
	 * @return
	 */
	byte[] toByte();
}
