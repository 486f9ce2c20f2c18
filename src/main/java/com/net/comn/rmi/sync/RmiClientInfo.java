/*
 * Value object naming one client by host, port and service interface name, and serializable so it
 * can be sent as a whole. equals and hashCode both use all three fields, so two instances with the
 * same values collapse into one entry of a hash-based set. The setters change those fields, so an
 * instance must not be modified while it sits in such a set, or it stays filed under its old hash.
 */
package com.net.comn.rmi.sync;

import com.java.comn.util.SmallTool;

import java.io.Serializable;

/**
 * 客户端信息：主机、端口与服务接口名，随RmiSyncInfo在队伍之间传递，用HashSet去重
 */
public class RmiClientInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String hostname;
	private int port;
	private String serviceInterfaceName;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		RmiClientInfo other = (RmiClientInfo) obj;
		return this.port == other.port && SmallTool.isEqual(this.hostname, other.hostname)
				&& SmallTool.isEqual(this.serviceInterfaceName, other.serviceInterfaceName);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(hostname, port, serviceInterfaceName);
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getServiceInterfaceName() {
		return serviceInterfaceName;
	}

	public void setServiceInterfaceName(String serviceInterfaceName) {
		this.serviceInterfaceName = serviceInterfaceName;
	}
}
