/*
 * Value object describing a service by interface name, service name and port, and serializable so
 * it can be sent as a whole. equals compares the port and both names, and hashCode hashes the same
 * three fields through Objects.hash, which keeps the two consistent when the object is used as a
 * hash key. The setters change those fields, so an instance must not be modified while stored in a
 * hashed collection.
 */
package com.net.comn.rmi.sync;

import com.java.comn.util.SmallTool;

import java.io.Serializable;

/**
 * 服务信息：服务接口名、服务名称与端口，随RmiSyncInfo在队伍之间传递
 */
public class RmiServiceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String serviceInterfaceName;
	private String serviceName;
	private int servicePort;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		RmiServiceInfo other = (RmiServiceInfo) obj;
		return this.servicePort == other.servicePort && SmallTool.isEqual(this.serviceName, other.serviceName)
				&& SmallTool.isEqual(this.serviceInterfaceName, other.serviceInterfaceName);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(serviceInterfaceName, serviceName, servicePort);
	}

	public String getServiceInterfaceName() {
		return serviceInterfaceName;
	}

	public void setServiceInterfaceName(String serviceInterfaceName) {
		this.serviceInterfaceName = serviceInterfaceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getServicePort() {
		return servicePort;
	}

	public void setServicePort(int servicePort) {
		this.servicePort = servicePort;
	}
}
