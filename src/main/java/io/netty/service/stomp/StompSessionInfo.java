package io.netty.service.stomp;

import com.java.comn.thread.PeacekeepMember;
import com.java.comn.util.CharsetUtil;
import com.java.comn.util.ClassUtil;
import com.java.comn.util.JacksonUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.service.NettyByteBufUtil;
import io.netty.util.Attribute;
import io.netty.util.ReferenceCountUtil;

import java.nio.channels.ClosedChannelException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stomp会话信息
 */
public class StompSessionInfo {
	/**
	 * Set to null by StompSession.removeSessionInfo; every send path checks it through isOnline.
	 */
	private Channel channel;
	private STOMP_ACCESS_PROTOCOL accessProtocol;
	/**
	 * destination -> subIds subscribed to it.
	 */
	private final Map<String, Set<String>> subscribeMap = new ConcurrentHashMap<String, Set<String>>();
	/**
	 * Reverse index subId -> destination; holds one destination per subId.
	 */
	private final Map<String, String> subscribeIdMap = new ConcurrentHashMap<String, String>();
	/**
	 * subId -> data ids, always stored as strings.
	 */
	private final Map<String, Set<String>> subscribeDataIdMap = new ConcurrentHashMap<String, Set<String>>();
	private final Map<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
	private final ReentrantLock subscribeLock = new ReentrantLock();
	private final ReentrantLock subscribeDataIdLock = new ReentrantLock();
	private int clientHeartBeatMs = 0;
	private int serverHeartBeatMs = 0;
	private boolean isCertified;
	/**
	 * Flush threshold in bytes for merged writes; StompSession overrides it only when its own
	 * limit is positive.
	 */
	private long writeBytesHeapCount = 20480;
	
	/**
	 * 控制向同一stomp客户端发送数据频率, 将堆积的消息合并写入
	 */
	private PeacekeepMember<StompFrame> messageSendPeacekeepMember = new PeacekeepMember<StompFrame>() {
		// Serializes the queued frames in STOMP wire form into one shared buffer: command line,
		// "key:value" header lines, a blank line, the body, then a NUL byte.
		protected void doExecute(List<StompFrame> list) {
			if (list.size() == 0) {
				return;
			}
			
			ByteBuf buf = Unpooled.buffer();
			try {
				for (StompFrame msg : list) {
					try {
						if (isOnline()) {
							// A buffer released below, after going offline or a failed write, has
							// refCnt 0, so the next frame starts a fresh one.
							buf = buf.refCnt() > 0 ? buf : Unpooled.buffer();
							
							// Write command
							buf.writeCharSequence(msg.command().toString(), CharsetUtil.US_ASCII);
							buf.writeByte('\n');
							
							// Write headers
							for (Entry<CharSequence, CharSequence> entry : msg.headers()) {
								buf.writeCharSequence(entry.getKey(), CharsetUtil.UTF_8);
								buf.writeByte(':');
								buf.writeCharSequence(entry.getValue(), CharsetUtil.UTF_8);
								buf.writeByte('\n');
							}
							buf.writeByte('\n');
							
							// Write data
							buf.writeBytes(msg.content());
							buf.writeByte(0);
							
							// Flushes once the merged buffer passes the threshold; at 20480,
							// frames keep accumulating until more than 20480 bytes are pending,
							// then all go out in one write.
							if (buf.readableBytes() > getWriteBytesHeapCount()) {
								if (writeAndFlush(buf)) {
									// After a successful write the channel owns that buffer, so a
									// new one is started instead of appending to it.
									buf = Unpooled.buffer();
								} else {
									NettyByteBufUtil.release(buf);
								}
							}
						} else {
							NettyByteBufUtil.release(buf);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						// Each frame is released on every path, since its body has been copied
						// into buf or the frame is dropped.
						ReferenceCountUtil.release(msg);
					}
				}
				
				// Whatever stayed under the threshold is written at the end of the batch.
				if (buf.readableBytes() > 0) {
					if (!writeAndFlush(buf)) {
						NettyByteBufUtil.release(buf);
					}
				} else {
					NettyByteBufUtil.release(buf);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				NettyByteBufUtil.release(buf);
			}
		};
	};
	
	/**
	 * StompSessionInfo构造函数
	 * 
	 * @param channel stomp对应channel
	 * @param accessProtocol 接入协议
	 */
	public StompSessionInfo(Channel channel, STOMP_ACCESS_PROTOCOL accessProtocol) {
		this.channel = channel;
		this.accessProtocol = accessProtocol;
	}
	
	/**
	 * StompSessionInfo构造函数
	 * 
	 * @param channel stomp对应channel
	 * @param accessProtocol 接入协议
	 * @param clientHeartBeatMs stomp心跳毫秒
	 * @param serverHeartBeatMs stomp心跳毫秒
	 */
	public StompSessionInfo(Channel channel, STOMP_ACCESS_PROTOCOL accessProtocol, int clientHeartBeatMs, int serverHeartBeatMs) {
		this.channel = channel;
		this.accessProtocol = accessProtocol;
		this.clientHeartBeatMs = clientHeartBeatMs;
		this.serverHeartBeatMs = serverHeartBeatMs;
	}
	
	/**
	 * 订阅destination地址频道
	 * @param destination 订阅主题和地址, 如"/topic/test/1"
	 * @param subId 订阅id, 如"sub-01"
	 * @return true订阅成功, false订阅失败
	 */
	public boolean subscribe(String destination, String subId) {
		if (SmallTool.isEmpty(destination) || SmallTool.isEmpty(subId)) {
			return false;
		}
		
		try {
			// Double-checked creation under the lock, so concurrent subscribers to a new
			// destination share one set instead of replacing each other's. CopyOnWriteArraySet
			// lets publish iterate while subscriptions change.
			Set<String> subIds = subscribeMap.get(destination);
			if (subIds == null) {
				subscribeLock.lock();
				try {
					subIds = subscribeMap.get(destination);
					if (subIds == null) {
						subIds = new CopyOnWriteArraySet<String>();
						subscribeMap.put(destination, subIds);
					}
				} finally {
					subscribeLock.unlock();
				}
			}
			subIds.add(subId);
			// Subscribing the same subId to a second destination replaces the entry here, while
			// the subId stays in the first destination's set.
			subscribeIdMap.put(subId, destination);
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 注册订阅id的dataId
	 * 
	 * @param subId 订阅id, 如"sub-01"
	 * @param dataIdList 订阅dataId List
	 * @return 成功数
	 */
	public int subscribeDataId(String subId, List<?> dataIdList) {
		if (SmallTool.isEmpty(subId) || dataIdList == null || dataIdList.size() == 0) {
			return 0;
		}
		
		int subscribeDataIdCount = 0;
		for (Object dataId : dataIdList) {
			subscribeDataIdCount += subscribeDataId(subId, dataId) ? 1 : 0;
		}
		return subscribeDataIdCount;
	}
	
	/**
	 * 注册订阅id的dataId
	 * 
	 * @param subId 订阅id, 如"sub-01"
	 * @param dataId 订阅dataId
	 * @return true订阅成功, false订阅失败
	 */
	public boolean subscribeDataId(String subId, Object dataId) {
		if (SmallTool.isEmpty(subId) || SmallTool.isEmpty(dataId)) {
			return false;
		}
		
		try {
			Set<String> subDataIds = subscribeDataIdMap.get(subId);
			if (subDataIds == null) {
				subscribeDataIdLock.lock();
				try {
					subDataIds = subscribeDataIdMap.get(subId);
					if (subDataIds == null) {
						subDataIds = new CopyOnWriteArraySet<String>();
						subscribeDataIdMap.put(subId, subDataIds);
					}
				} finally {
					subscribeDataIdLock.unlock();
				}
			}
			// Stored as a string so the subDataId.toString() check in publish matches; Integer 5
			// and "5" are the same id.
			subDataIds.add(dataId.toString());
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 取消对destination地址频道的订阅
	 * @param destination 订阅主题和地址, 如"/topic/test/1"
	 * @param subId 订阅id, 如"sub-01"
	 * @return true取消订阅成功, false取消订阅失败
	 */
	public boolean unsubscribe(String destination, String subId) {
		try {
			if (SmallTool.isEmpty(destination) || SmallTool.isEmpty(subId)) {
				return false;
			}
			
			// The subId mappings are dropped before the destination is checked, so they go even
			// when false is returned.
			subscribeIdMap.remove(subId);
			Set<String> subDataIds = subscribeDataIdMap.remove(subId);
			if (subDataIds != null) {
				subDataIds.clear();
			}
			
			Set<String> subIds = subscribeMap.get(destination);
			if (subIds == null) {
				return false;
			}
			return subIds.remove(subId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 取消对destination地址频道的所有订阅
	 * @param destination 订阅主题和地址, 如"/topic/test/1"
	 * @return true取消订阅成功, false取消订阅失败
	 */
	public boolean unsubscribeByDestination(String destination) {
		if (SmallTool.isEmpty(destination)) {
			return false;
		}
		
		// The destination set is removed first, so each unsubscribe below finds no set and returns
		// false; it still drops that subId's reverse mapping and data ids. The result is true
		// whenever the destination existed.
		Set<String> subsubIds = subscribeMap.remove(destination);
		if (subsubIds == null) {
			return false;
		}
		
		for (String subsubId : subsubIds) {
			unsubscribe(destination, subsubId);
		}
		return true;
	}
	
	/**
	 * 取消对subId订阅的所有地址
	 * @param subId 订阅id, 如"sub-01"
	 * @return true取消订阅成功, false取消订阅失败
	 */
	public boolean unsubscribeBySubId(String subId) {
		if (SmallTool.isEmpty(subId)) {
			return false;
		}
		
		// For an unknown subId the destination is null, and unsubscribe returns false before
		// touching the data-id map.
		return unsubscribe(getDestinationBySubId(subId), subId);
	}
	/**
	 * 根据订阅id获取订阅地址
	 * 
	 * @param subId 订阅id
	 * @return String
	 */
	public String getDestinationBySubId(String subId) {
		if (SmallTool.isEmpty(subId)) {
			return null;
		}
		
		return subscribeIdMap.get(subId);
	}
	
	/**
	 * 根据订阅id获取dataId集合
	 * 
	 * @param subId 订阅id
	 * @return Set<String>
	 */
	public Set<String> getSubDataIdSet(String subId) {
		if (SmallTool.isEmpty(subId)) {
			// A fresh set that is not stored; adding to it registers nothing. A known subId gets
			// the live set instead.
			return new HashSet<String>();
		}
		
		Set<String> subDataIds = subscribeDataIdMap.get(subId);
		if (subDataIds == null) {
			return new HashSet<String>();
		}
		return subDataIds;
	}
	
	/**
	 * 根据订阅id移除dataId
	 * 
	 * @param subId 订阅id
	 * @return 成功true, 失败false
	 */
	public boolean removeSubDataId(String subId) {
		if (SmallTool.isEmpty(subId)) {
			return false;
		}
		
		Set<String> subDataIds = subscribeDataIdMap.remove(subId);
		if (subDataIds == null) {
			// True even when nothing was mapped.
			return true;
		}
		
		subDataIds.clear();
		return true;
	}
	
	/**
	 * 根据订阅id移除dataId
	 * 
	 * @param subId 订阅id
	 * @param subDataId 订阅dataId
	 * @return 成功true, 失败false
	 */
	public boolean removeSubDataId(String subId, String subDataId) {
		if (SmallTool.isEmpty(subId) || SmallTool.isEmpty(subDataId)) {
			return false;
		}
		
		Set<String> subDataIds = subscribeDataIdMap.get(subId);
		if (subDataIds == null) {
			return false;
		}
		
		return subDataIds.remove(subDataId);
	}
	
	/**
	 * 清空所有订阅
	 */
	public void clearSubscribe() {
		subscribeMap.clear();
		subscribeIdMap.clear();
		subscribeDataIdMap.clear();
	}
	
	/**
	 * 获取订阅主题和订阅id
	 * @return Map<String, Set
	 */
	public Map<String, Set<String>> getSubscribeMap() {
		// Shallow copy: the inner subId sets are still the live ones.
		return new HashMap<String, Set<String>>(subscribeMap);
	}
	
	/**
	 * 获取subId上订阅的dataId列表
	 * @return Map<String, Set
	 */
	public Map<String, Set<String>> getSubscribeDataIdMap() {
		return new HashMap<String, Set<String>>(subscribeDataIdMap);
	}
	
	/**
	 * 获取订阅主题数量
	 * @return int
	 */
	public int getSubscribeDestinationCount() {
		return subscribeMap.size();
	}
	
	/**
	 * 获取所有主题订阅总数
	 * @return int
	 */
	public int getSubscribeSubIdCount() {
		int subIdCount = 0;
		for (Set<String> set : subscribeMap.values()) {
			if (set == null) {
				continue;
			}
			subIdCount += set.size();
		}
		return subIdCount;
	}
	
	/**
	 * 获取所有主题dataId订阅总数
	 * @return int
	 */
	public int getSubscribeSubDataIdCount() {
		int subDataIdCount = 0;
		// Counts only the data ids of subIds still listed under some destination.
		for (Set<String> subscribeSet : subscribeMap.values()) {
			if (subscribeSet == null) {
				continue;
			}
			
			for (String subId : subscribeSet) {
				if (subId == null) {
					continue;
				}
				Set<String> subDataIds = subscribeDataIdMap.get(subId);
				if (subDataIds == null) {
					continue;
				}
				subDataIdCount += subDataIds.size();
			}
		}
		return subDataIdCount;
	}
	
	/**
	 * 是否存在 destination 的订阅
	 * @param destination 订阅主题和地址, 如"/topic/test/1"
	 * @return true存在, false不存在
	 */
	public boolean isExistSubscribe(String destination) {
		if (SmallTool.isEmpty(destination)) {
			return false;
		}
		
		Set<String> subIds = subscribeMap.get(destination);
		return subIds != null && subIds.size() > 0 ? true : false;
	}
	
	/**
	 * 是否存在订阅id的dataId订阅
	 * 
	 * @param subId 订阅id, 如"sub-01"
	 * @param subDataId 订阅dataId
	 * @return  true存在, false不存在
	 */
	public boolean isExistSubDataId(String subId, String subDataId) {
		if (SmallTool.isEmpty(subId) || SmallTool.isEmpty(subDataId)) {
			return false;
		}
		
		Set<String> subDataIds = subscribeDataIdMap.get(subId);
		if (subDataIds == null) {
			return false;
		}
		
		return subDataIds.contains(subDataId);
	}
	
	/**
	 * 获取 destination 的所有订阅id
	 * @param destination 订阅主题和地址, 如"/topic/test/1"
	 * @return Set<String>
	 */
	public Set<String> getDestinationSubIds(String destination) {
		if (SmallTool.isEmpty(destination)) {
			return new HashSet<String>();
		}
		
		Set<String> subIds = subscribeMap.get(destination);
		if (subIds != null) {
			return subIds;
		}
		
		return new HashSet<String>();
	}
	
	/**
	 * 是否能匹配到accessProtocol访问接入协议
	 * @param accessProtocol 接入协议
	 * @return
	 */
	public boolean isMatchAccessProtocol(STOMP_ACCESS_PROTOCOL accessProtocol) {
		// Two nulls count as a match.
		if (this.accessProtocol == null && accessProtocol == null) {
			return true;
		}
		
		if (this.accessProtocol == null || accessProtocol == null) {
			return false;
		}
		
		if (this.accessProtocol == accessProtocol) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 检测客户端会话是否存活, 通过channel
	 * @return
	 */
	public boolean isOnline() {
		return isOnline(getChannel());
	}
	
	/**
	 * 检测客户端会话是否存活, 通过channel
	 * @param channel 客户端通道
	 * @return
	 */
	public boolean isOnline(Channel channel) {
		// All four checks must hold; a channel that is registered and open but not active counts
		// as offline.
		return channel != null && channel.isRegistered() 
				&& channel.isOpen() && channel.isActive() ? true : false;
	}
	
	/**
	 * 向订阅了destination且区域码对应的客户端发送数据
	 * 
	 * @param destination 订阅主题和地址
	 * @param subDataId 客户端订阅返回的自定义参数
	 * @param headers stomp数据报文头信息, 注意key不能与内置的key相同否则会被覆盖, 如{@code StompHeaders.DESTINATION}, {@code StompHeaders.SUBSCRIPTION}
	 * @return int, 返回数据推送成功的有效客户端数
	 */
	public int publish(String destination, Object subDataId, Map<String, Object> headers) {
		return publish(destination, subDataId, headers, null);
	}
	
	/**
	 * 向订阅了destination且区域码对应的客户端发送数据
	 * 
	 * @param destination 订阅主题和地址
	 * @param subDataId 客户端订阅返回的自定义参数
	 * @param data 数据内容
	 * @return int, 返回数据推送成功的有效客户端数
	 */
	public int publish(String destination, Object subDataId, Object data) {
		return publish(destination, subDataId, null, data);
	}
	
	/**
	 * 向订阅了destination且区域码对应的客户端发送数据
	 * 
	 * @param destination 订阅主题和地址
	 * @param subDataId 客户端订阅返回的自定义参数
	 * @param headers stomp数据报文头信息, 注意key不能与内置的key相同否则会被覆盖, 如{@code StompHeaders.DESTINATION}, {@code StompHeaders.SUBSCRIPTION}
	 * @param data 数据内容
	 * @return int, 返回数据推送成功的有效客户端数
	 */
	public int publish(String destination, Object subDataId, Map<String, Object> headers, Object data) {
		if (!isOnline() || SmallTool.isEmpty(destination) || SmallTool.isEmpty(subDataId)) {
			return 0;
		}
		
		try {
			Set<String> subIds = subscribeMap.get(destination);
			if (subIds == null || subIds.size() == 0) {
				return 0;
			}
			
			int publishCount = 0;
			for (String subId : subIds) {
				// Counts subIds under the destination whose frame was queued.
				publishCount += publish(destination, subId, subDataId, headers, data) ? 1 : 0;
			}
			
			return publishCount;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * 向客户端发送数据
	 * 
	 * @param destination 订阅主题和地址
	 * @param subId 客户端订阅id
	 * @param subDataId 客户端订阅返回的自定义参数
	 * @param data 数据内容
	 * @see {@link #publish(String, String, Object, Map, Object)}
	 * @return true推送成功, false推送失败
	 */
	public boolean publish(String destination, String subId, Object subDataId, Object data) {
		return publish(destination, subId, subDataId, null, data);
	}
	
	/**
	 * 向客户端发送数据
	 * 
	 * @param destination 订阅主题和地址
	 * @param subId 客户端订阅id
	 * @param subDataId 客户端订阅返回的自定义参数
	 * @param headers stomp数据报文头信息, 注意key不能与内置的key相同否则会被覆盖, 如{@code StompHeaders.DESTINATION}, {@code StompHeaders.SUBSCRIPTION}
	 * @see {@link #publish(String, String, Object, Map, Object)}
	 * @return true推送成功, false推送失败
	 */
	public boolean publish(String destination, String subId, Object subDataId, Map<String, Object> headers) {
		return publish(destination, subId, subDataId, headers, null);
	}
	
	/**
	 * 向客户端发送数据
	 * 
	 * @param destination 订阅主题和地址
	 * @param subId 客户端订阅id
	 * @param subDataId 客户端订阅返回的自定义参数
	 * @param headers stomp数据报文头信息, 注意key不能与内置的key相同否则会被覆盖, 如{@code StompHeaders.DESTINATION}, {@code StompHeaders.SUBSCRIPTION}
	 * @param data 数据内容
	 * @return true推送成功, false推送失败
	 */
	public boolean publish(String destination, String subId, Object subDataId, Map<String, Object> headers, Object data) {
		// True means the frame was queued for the merged writer, not that it reached the client.
		if (!isOnline() || SmallTool.isEmpty(destination) || SmallTool.isEmpty(subId) || SmallTool.isEmpty(subDataId)) {
			return false;
		}
		
		try {
			Set<String> subIds = subscribeMap.get(destination);
			if (subIds == null || subIds.size() == 0) {
				return false;
			}
			
			// subId必须订阅了destination
			if (!subIds.contains(subId)) {
				return false;
			}
			
			// subId必须订阅了该dataId
			Set<String> subDataIds = subscribeDataIdMap.get(subId);
			if (subDataIds == null || subDataIds.size() == 0) {
				return false;
			}
			
			// String comparison; data ids were stored via toString in subscribeDataId.
			if (!subDataIds.contains(subDataId.toString())) {
				return false;
			}
			
			DefaultStompFrame frame = new DefaultStompFrame(
					StompCommand.MESSAGE
				);
			
			// key不能与内置的key相同否则会被覆盖
			if (headers != null && headers.size() > 0) {
				// Caller headers are set first, so the SUBSCRIPTION header set below replaces a
				// caller key of that name.
				for (Entry<String, Object> entry : headers.entrySet()) {
					if (SmallTool.isEmpty(entry.getKey())) {
						continue;
					}
					
					frame.headers().set(entry.getKey(), ObjUtil.toString(entry.getValue()));
				}
			}
			
			// data
			if (data != null) {
				// Base types are sent as their string form, other objects as JSON; null data gives
				// an empty body.
				if (ClassUtil.isBaseType(data.getClass())) {
					frame.content().writeCharSequence(ObjUtil.toString(data), CharsetUtil.UTF_8);
				} else {
					frame.content().writeCharSequence(JacksonUtil.toJson(data), CharsetUtil.UTF_8);
				}
			}
			
			// key不能与内置的key相同否则会被覆盖
			frame.headers().set(StompHeaders.SUBSCRIPTION, subId);
			
			// Only queued here; bytes are written in messageSendPeacekeepMember.doExecute.
			messageSendPeacekeepMember.execute(frame);
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 向客户端发送数据
	 * 
	 * @param stompFrame 数据内容
	 * @return true成功, false失败
	 */
	public boolean writeAndFlush(StompFrame stompFrame) {
		if (stompFrame == null) {
			return false;
		}
		
		try {
			Channel channel = getChannel();
			if (!isOnline(channel)) {
				return false;
			}
			// sync() blocks the calling thread until the write completes; a closed channel is
			// reported as false without a stack trace.
			return channel.writeAndFlush(stompFrame).sync().isSuccess();
		} catch (Throwable e) {
			if (!(e instanceof ClosedChannelException)) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 向客户端发送数据
	 * 
	 * @param byteBuf 数据内容
	 * @return true成功, false失败
	 */
	public boolean writeAndFlush(ByteBuf byteBuf) {
		if (byteBuf == null) {
			return false;
		}
		
		try {
			Channel channel = getChannel();
			if (!isOnline(channel)) {
				return false;
			}
			// On false, doExecute releases the buffer itself; on true it does not touch it again.
			return channel.writeAndFlush(byteBuf).sync().isSuccess();
		} catch (Throwable e) {
			if (!(e instanceof ClosedChannelException)) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 获取当前客户端会话内容map
	 * @return
	 */
	public Map<String, Object> getDataMap() {
		// Live map; changes made through it act on the session directly.
		return dataMap;
	}
	
	/**
	 * 获取客户端会话
	 * @param key 数据key
	 * @param clazz 数据Class
	 * @param defaultValue 默认值
	 * @return
	 */
	public <M> M getData(String key, Class<M> clazz, M defaultValue) {
		if (SmallTool.isEmpty(key)) {
			return defaultValue;
		}
		
		return ObjUtil.valueConvert(dataMap.get(key), clazz, defaultValue);
	}
	
	/**
	 * 设置客户端会话, 全局储存, 不会因session订阅过期而消失
	 * @param key 数据key
	 * @param value 数据Value
	 * @return 成功true, 失败false
	 */
	public boolean setData(String key, Object value) {
		if (SmallTool.isEmpty(key)) {
			return false;
		}
		
		// ConcurrentHashMap rejects null values, so value must be non-null.
		dataMap.put(key, value);
		return true;
	}
	
	/**
	 * 删除客户端会话
	 * @param key 数据key
	 * @return 删除的值
	 */
	public Object removeData(String key) {
		if (SmallTool.isEmpty(key)) {
			return null;
		}
		
		return dataMap.remove(key);
	}
	
	/**
	 * 清空客户端会话数据
	 */
	public void clearData() {
		dataMap.clear();
	}
	
	/**
	 * 清空客户端会话数据和订阅主题
	 */
	public void clearDataAndSubscribe() {
		clearData();
		clearSubscribe();
	}
	
	/**
	 * 获取会话id, 唯一标识
	 * @return
	 */
	public String getSessionId() {
		Channel channel = getChannel();
		if (channel == null) {
			return null;
		}
		try {
			Attribute<String> sessionId = channel.attr(StompSession.sessionIdAttribute);
			return sessionId == null ? null : sessionId.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 等待发送stomp数据堆积长度
	 * 
	 * @return
	 */
	public int getHeapMessageCount() {
		return messageSendPeacekeepMember.getCacheSize();
	}
	
	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public STOMP_ACCESS_PROTOCOL getAccessProtocol() {
		return accessProtocol;
	}

	public void setAccessProtocol(STOMP_ACCESS_PROTOCOL accessProtocol) {
		this.accessProtocol = accessProtocol;
	}

	public int getClientHeartBeatMs() {
		return clientHeartBeatMs;
	}

	public void setClientHeartBeatMs(int clientHeartBeatMs) {
		this.clientHeartBeatMs = clientHeartBeatMs;
	}

	public int getServerHeartBeatMs() {
		return serverHeartBeatMs;
	}

	public void setServerHeartBeatMs(int serverHeartBeatMs) {
		this.serverHeartBeatMs = serverHeartBeatMs;
	}
	
	/**
	 * @return the isCertified
	 */
	public boolean getIsCertified() {
		return isCertified;
	}

	/**
	 * @param isCertified the isCertified to set
	 */
	public void setIsCertified(boolean isCertified) {
		this.isCertified = isCertified;
	}

	public long getWriteBytesHeapCount() {
		// A non-positive value falls back to 10240; setWriteBytesHeapCount(0) yields 10240, while
		// the untouched default stays 20480.
		return writeBytesHeapCount > 0 ? writeBytesHeapCount : 10240;
	}

	public void setWriteBytesHeapCount(long writeBytesHeapCount) {
		this.writeBytesHeapCount = writeBytesHeapCount;
	}
}
