/*
 * Holds one HTTP session's key-value data along with its id, expiry window, certified flag, and
 * creation and last-activity times. Expiry is measured from activeTime, which active() refreshes;
 * HttpSession creates these objects and clears their data when it removes them.
 */
package io.netty.service.stomp;

import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.util.HashMap;
import java.util.Map;

public class HttpSessionInfo {

	/** 用户会话缓存数据信息 **/
	private final Map<String, Object> dataMap = new HashMap<>();

	private String sessionId;
	/**
	 * 会话过期时间
	 */
	private long expireTime;
	/**
	 * 是否认证
	 */
	private boolean isCertified;

	/** 上一次动作时间 **/
	private long activeTime = System.currentTimeMillis();

	private long createTime = System.currentTimeMillis();

	public HttpSessionInfo(String sessionId, long expireTime) {
		this.sessionId = sessionId;
		this.expireTime = expireTime;
	}

	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	/**
	 * An empty key returns defaultValue without a lookup; otherwise conversion of the stored value
	 * to clazz is left to ObjUtil.valueConvert.
	 */
	public <M> M getData(String key, Class<M> clazz, M defaultValue) {
		if (SmallTool.isEmpty(key)) {
			return defaultValue;
		}
		return ObjUtil.valueConvert(dataMap.get(key), clazz, defaultValue);
	}

	public boolean setData(String key, Object value) {
		if (SmallTool.isEmpty(key)) {
			return false;
		}
		dataMap.put(key, value);
		return true;
	}

	public Object removeData(String key) {
		if (SmallTool.isEmpty(key)) {
			return null;
		}
		return dataMap.remove(key);
	}

	public HttpSessionInfo clearData() {
		dataMap.clear();
		return this;
	}

	/**
	 * 激活会话:active session
	 * 
	 * @return
	 */
	public HttpSessionInfo active() {
		this.activeTime = System.currentTimeMillis();
		return this;
	}

	public boolean isExpired() {
		// A window of zero or less means the session never expires. Otherwise, with 3,600,000 ms
		// and last activity at time t, the session counts as expired from t + 3,600,001 ms on.
		if (expireTime <= 0) {
			return false;
		}
		if (System.currentTimeMillis() - getActiveTime() > getExpireTime()) {
			return true;
		}
		return false;
	}

	public boolean getIsCertified() {
		return isCertified;
	}

	public void setIsCertified(boolean isCertified) {
		this.isCertified = isCertified;
	}

	public long getActiveTime() {
		return activeTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

}
