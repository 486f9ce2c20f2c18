/*
 * Keeps HTTP sessions in a concurrent map keyed by session id, creating them on demand and
 * dropping expired ones. getAndOrCreateSessionInfo first calls execute() on the embedded cleanup
 * executor. It then returns the live session for the id, or replaces an expired one with a new
 * session that uses getExpireTime(). The cleanup task and removeSessionInfo both clear a session's
 * data as they take it out of the map.
 */
package io.netty.service.stomp;

import com.java.comn.thread.TimeHeapExecutor;
import com.java.comn.util.SmallTool;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpSession {

	/**
	 * 会话缓存信息
	 */
	private final ConcurrentHashMap<String, HttpSessionInfo> sessionsMap = new ConcurrentHashMap<>();
	/**
	 * 会话过期时间
	 */
	private Long expireTime;
	/**
	 * http session清理线程触发时间（毫秒）
	 */
	private TimeHeapExecutor clearInvalidSessionTimeHeapExecutor = new TimeHeapExecutor(10 * 60 * 1000L) {
		@Override
		protected void doExecute() {
			Iterator<Map.Entry<String, HttpSessionInfo>> iter = sessionsMap.entrySet().iterator();
			Map.Entry<String, HttpSessionInfo> entry = null;
			HttpSessionInfo httpSessionInfo = null;
			while (iter.hasNext()) {
				try {
					entry = iter.next();
					// Null entries and null values are dropped too, and the try around each entry
					// keeps one failure from stopping the scan of the rest.
					if (entry == null) {
						iter.remove();
					} else {
						httpSessionInfo = entry.getValue();
						if (httpSessionInfo == null || httpSessionInfo.isExpired()) {
							removeSessionInfo(entry.getKey());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public HttpSession() {
		super();
	}

	public HttpSession(Long expireTime) {
		super();
		this.expireTime = expireTime;
	}

	public HttpSessionInfo getSessionInfo(String sessionId) {
		if (SmallTool.isEmpty(sessionId)) {
			return null;
		}
		return sessionsMap.get(sessionId);
	}

	public HttpSessionInfo getAndOrCreateSessionInfo(String sessionId) {
		if (SmallTool.isEmpty(sessionId)) {
			return null;
		}
		this.clearInvalidSessionTimeHeapExecutor.execute();
		HttpSessionInfo httpSessionInfo = getSessionInfo(sessionId);
		if (httpSessionInfo != null) {
			// 判断会话是否过期
			if (!httpSessionInfo.isExpired()) {
				return httpSessionInfo;
			} else {
				httpSessionInfo.clearData();
				// The two-argument remove drops the mapping only if it still holds this expired
				// instance, so a session another thread has just stored under the id stays.
				sessionsMap.remove(sessionId, httpSessionInfo);
			}
		}
		// 创建新的会话
		HttpSessionInfo newSessionInfo = new HttpSessionInfo(sessionId, this.getExpireTime());
		// putIfAbsent settles a race: if another thread inserted first, its session is returned
		// and newSessionInfo is discarded.
		httpSessionInfo = sessionsMap.putIfAbsent(sessionId, newSessionInfo);
		return httpSessionInfo != null ? httpSessionInfo : newSessionInfo;
	}

	public boolean removeSessionInfo(String sessionId) {
		if (SmallTool.isEmpty(sessionId)) {
			return false;
		}
		HttpSessionInfo httpSessionInfo = sessionsMap.remove(sessionId);
		if (httpSessionInfo == null) {
			return false;
		}
		httpSessionInfo.clearData();
		return true;
	}

	public int sessionCount() {
		return sessionsMap.size();
	}

	public Collection<HttpSessionInfo> sessions() {

		return sessionsMap.values();
	}

	/**
	 * http session 过期（不活跃）时间（毫秒）
	 * 
	 * @return
	 */
	public long getExpireTime() {
		// Null means unset and gives one hour (3,600,000 ms); a set value of 0 or less makes new
		// sessions never expire, because isExpired returns false for it.
		if (expireTime != null) {
			return expireTime;
		}
		return 60 * 60 * 1000L;
	}

	/**
	 * http session 过期（不活跃）时间（毫秒）
	 * 
	 * @param expireTime
	 */
	public void setExpireTime(Long expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * http session清理线程触发时间（毫秒）
	 * 
	 * @param heapTime
	 * @return
	 */
	public long setClearInvalidSessionTime(long heapTime) {
		// Non-positive input falls back to ten minutes, so 0 becomes 600,000 ms; the returned
		// value is what the executor reports back.
		heapTime = heapTime > 0 ? heapTime : 10 * 60 * 1000L;
		this.clearInvalidSessionTimeHeapExecutor.setHeapTime(heapTime);
		return this.clearInvalidSessionTimeHeapExecutor.getHeapTime();
	}
}
