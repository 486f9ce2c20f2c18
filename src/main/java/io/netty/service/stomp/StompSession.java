/*
 * Keeps a registry of STOMP sessions keyed by session id, held in one ConcurrentHashMap. Handlers
 * register a StompSessionInfo with addSessionInfo and find it again either by id or through the id
 * stored on the Netty channel under sessionIdAttribute. Both addSessionInfo and the channel lookup
 * call execute() on a time-heap executor, whose doExecute sweeps out sessions whose channel is no
 * longer online. Publishing fans a message out to every session, and each session filters by its
 * own destination, subscription id and data id. The count methods add up per-session subscription
 * figures.
 */
package io.netty.service.stomp;

import com.java.comn.thread.TimeHeapExecutor;
import com.java.comn.util.SmallTool;

import io.netty.channel.Channel;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stomp客户端会话管理, 主要用于保存stomp客户端会话信息
 */
public class StompSession {
	/**
	 * Channel attribute that carries the session id; getSessionInfo(Channel) reads it, and
	 * StompSessionInfo.getSessionId reads the same key.
	 */
	public final static AttributeKey<String> sessionIdAttribute = AttributeKey.newInstance("session-id");
	/**
	 * Sole store of sessions; its iterators tolerate removal during iteration, which the sweep and
	 * the aggregate loops rely on.
	 */
	private final ConcurrentHashMap<String, StompSessionInfo> sessionsMap = new ConcurrentHashMap<>();
	
	/**
	 * 服务端向客户端发送数据最大堆积缓存, 单位byte, 大于0时有效
	 */
	private Long clientWriteBytesHeapCount;
	
	/**
	 * 清除无效session时间堆, 默认10分钟
	 */
	private TimeHeapExecutor clearInvalidSessionTimeHeapExecutor = new TimeHeapExecutor(1000 * 60 * 10) {
		// Sweep body: drops every entry whose session is null or offline, going through
		// removeSessionInfo so the removed session's data and subscriptions are also cleared.
		protected void doExecute() {
			Iterator<Entry<String, StompSessionInfo>> iter = sessionsMap.entrySet().iterator();
			Entry<String, StompSessionInfo> entry = null;
			StompSessionInfo stompSessionInfo = null;
			while (iter.hasNext()) {
				try {
					entry = iter.next();
					if (entry == null) {
						iter.remove();
						continue;
					}
					
					stompSessionInfo = entry.getValue();
					if (stompSessionInfo == null || !stompSessionInfo.isOnline()) {
						removeSessionInfo(entry.getKey());
					}
				} catch (Exception e) {
					// Catching inside the loop keeps one failing entry from stopping the rest of
					// the sweep.
					e.printStackTrace();
				}
			}
		};
	};
	
	/**
	 * StompSession构造函数
	 */
	public StompSession() {
	}

    /**
     * StompSession构造函数
     * @param clientWriteBytesHeapCount 服务端向客户端发送数据最大堆积缓存, 大于0时有效
     */
    public StompSession(Long clientWriteBytesHeapCount) {
        // Read on each addSessionInfo call, so a later setter call only affects sessions added
        // afterwards.
        this.clientWriteBytesHeapCount = clientWriteBytesHeapCount;
    }
	
	/**
	 * 增加sessionId对应的StompSessionInfo
	 * @param sessionId sessionId唯一标识
	 * @param stompSessionInfo 保存Stomp会话信息, 必须非空
	 * @return stompSessionInfo
	 */
	public StompSessionInfo addSessionInfo(String sessionId, StompSessionInfo stompSessionInfo) {
		if (SmallTool.isEmpty(sessionId)) {
			return stompSessionInfo;
		}
		
		// An existing entry under the same id is replaced here, and the old session object is not
		// cleared.
		sessionsMap.put(sessionId, stompSessionInfo);
		
		Long clientWriteBytesHeapCount = getClientWriteBytesHeapCount();
		// Only a positive limit overrides the session's own write threshold; null, zero or
		// negative leaves it unchanged.
		if (clientWriteBytesHeapCount != null && clientWriteBytesHeapCount > 0) {
		    stompSessionInfo.setWriteBytesHeapCount(clientWriteBytesHeapCount);
		}
		
		// Adding a session is one of the two points that gives the invalid-session sweep a chance
		// to run.
		clearInvalidSessionTimeHeapExecutor.execute();
		return stompSessionInfo;
	}
	
	/**
	 * 获取sessionId对应的StompSessionInfo
	 * @param sessionId sessionId唯一标识
	 * @return StompSessionInfo
	 */
	public StompSessionInfo getSessionInfo(String sessionId) {
		if (SmallTool.isEmpty(sessionId)) {
			return null;
		}
		
		return sessionsMap.get(sessionId);
	}
	
	/**
	 * 获取channel对应的StompSessionInfo
	 * @param channel 客户端通道
	 * @return StompSessionInfo
	 */
	public StompSessionInfo getSessionInfo(Channel channel) {
		if (channel == null) {
			return null;
		}
		
		// Channel lookups also trigger the sweep, so stale sessions can be pruned during ordinary
		// traffic.
		clearInvalidSessionTimeHeapExecutor.execute();
		
		Attribute<String> sessionId = channel.attr(sessionIdAttribute);
		if (sessionId == null) {
			return null;
		}
		// The stored id may be unset, in which case the String overload's empty check decides the
		// result.
		return getSessionInfo(sessionId.get());
	}
	
	/**
	 * 根据sessionId唯一标识移除会话
	 * @param sessionId sessionId唯一标识
	 * @return true移除成功, false移除失败
	 */
	public boolean removeSessionInfo(String sessionId) {
		if (SmallTool.isEmpty(sessionId)) {
			return false;
		}
		
		StompSessionInfo stompSessionInfo = sessionsMap.remove(sessionId);
		if (stompSessionInfo == null) {
			return false;
		}
		
		// Clearing and detaching the channel means any caller still holding this object sees
		// isOnline() as false and publishes nothing.
		stompSessionInfo.clearDataAndSubscribe();
		stompSessionInfo.setChannel(null);
		stompSessionInfo.setAccessProtocol(null);
		return true;
	}
	
	/**
	 * 获取所有会话数量
	 * @return int
	 */
	public int getSessionCount() {
		return sessionsMap.size();
	}
	
	/**
	 * 获取所有会话
	 * @return
	 */
	public Collection<StompSessionInfo> sessions() {
		// Live view of the map values, not a copy, so later adds and removes show through.
		return sessionsMap.values();
	}

	/**
	 * 向所有会话中订阅了destination且区域码对应的客户端发送数据
	 * 
	 * @param destination 订阅主题和地址
	 * @param subDataId 客户端订阅返回的自定义参数
	 * @param headers stomp数据报文头信息
	 * @return int, 返回数据推送成功的有效客户端数
	 */
	public int publish(String destination, Object subDataId, Map<String, Object> headers) {
		return publish(destination, subDataId, headers, null);
	}
	
	/**
	 * 向所有会话中订阅了destination且区域码对应的客户端发送数据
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
	 * 向所有会话中订阅了destination且区域码对应的客户端发送数据
	 * 
	 * @param destination 订阅主题和地址
	 * @param subDataId 客户端订阅返回的自定义参数
	 * @param headers stomp数据报文头信息, 注意key不能与内置的key相同否则会被覆盖, 如{@code StompHeaders.DESTINATION}, {@code StompHeaders.SUBSCRIPTION}
	 * @param data 数据内容
	 * @return int, 返回数据推送成功的有效客户端数
	 */
	public int publish(String destination, Object subDataId, Map<String, Object> headers, Object data) {
		// Each session applies its own filters and publishCount is their sum; for example, a
		// session with two subscription ids on the destination, both holding subDataId, adds 2,
		// while an offline session adds 0.
		if (SmallTool.isEmpty(destination) || SmallTool.isEmpty(subDataId)) {
			return 0;
		}
		
		int publishCount = 0;
		try {
			for (StompSessionInfo stompSessionInfo : sessions()) {
				if (stompSessionInfo == null) {
					continue;
				}
				
				publishCount += stompSessionInfo.publish(destination, subDataId, headers, data);
			}
		} catch (Exception e) {
			// An exception ends the loop early, so the returned count covers only sessions reached
			// before it.
			e.printStackTrace();
		}
		
		return publishCount;
	}
	
	/**
	 * 获取客户端的订阅列表
	 * @return Map<String, Map
	 */
	public Map<String, Map<String, Set<String>>> getAllSubscribeMap() {
		Map<String, Map<String, Set<String>>> map = new HashMap<String, Map<String, Set<String>>>();
		
		try {
			for (Entry<String, StompSessionInfo> entry : sessionsMap.entrySet()) {
				if (entry == null || entry.getKey() == null || entry.getValue() == null) {
					continue;
					
				}
				
				// Each value is a fresh HashMap per session, but the subscription-id sets inside
				// it are the session's live sets.
				map.put(entry.getKey(), entry.getValue().getSubscribeMap());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	/**
	 * 获取全部客户端订阅主题总数
	 * @return int
	 */
	public int getAllSubscribeDestinationCount() {
		int destinationCount = 0;
		
		try {
			for (Entry<String, StompSessionInfo> entry : sessionsMap.entrySet()) {
				if (entry == null || entry.getKey() == null || entry.getValue() == null) {
					continue;
					
				}
				
				// Destinations are counted per session, so one destination subscribed by three
				// sessions adds 3.
				destinationCount += entry.getValue().getSubscribeDestinationCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return destinationCount;
	}
	
	/**
	 * 获取所有主题订阅总数
	 * @return int
	 */
	public int getSubscribeSubIdCount() {
		int subIdCount = 0;
		
		try {
			for (Entry<String, StompSessionInfo> entry : sessionsMap.entrySet()) {
				if (entry == null || entry.getKey() == null || entry.getValue() == null) {
					continue;
					
				}
				
				// Adds the number of subscription ids across all destinations of each session.
				subIdCount += entry.getValue().getSubscribeSubIdCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return subIdCount;
	}
    
    /**
     * 获取服务端向客户端发送数据最大堆积缓存, 单位byte, 大于0时有效
     * @return
     */
    public Long getClientWriteBytesHeapCount() {
        // Null means unset; addSessionInfo ignores null and non-positive values.
        return clientWriteBytesHeapCount;
    }
    
    /**
     * 设置服务端向客户端发送数据最大堆积缓存, 单位byte, 大于0时有效
     * @param clientWriteBytesHeapCount
     */
    public void setClientWriteBytesHeapCount(Long clientWriteBytesHeapCount) {
        this.clientWriteBytesHeapCount = clientWriteBytesHeapCount;
    }
}
