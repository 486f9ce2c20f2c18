/*
 * Serializable holder pairing a hostname with one service descriptor and a set of client
 * descriptors. Its toString renders the service port and every client as host:port. The getters
 * hand out the stored references directly, so a caller that changes the returned set changes this
 * object's set.
 */
package com.net.comn.rmi.sync;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RmiSyncInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String hostname;
	private RmiServiceInfo serviceInfo;
	private Set<RmiClientInfo> clientInfoSet;
	
	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	public RmiServiceInfo getServiceInfo() {
		return serviceInfo;
	}
	public void setServiceInfo(RmiServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}
	public Set<RmiClientInfo> getClientInfoSet() {
		return clientInfoSet;
	}
	public void setClientInfoSet(Set<RmiClientInfo> clientInfoSet) {
		this.clientInfoSet = clientInfoSet;
	}
	
	@Override
	public String toString() {
		StringBuffer sf = new StringBuffer();
		if(serviceInfo != null) {
			// The separator after the port is the full-width semicolon, not ASCII ';'. The whole
			// service part is left out when serviceInfo is null.
			sf.append("servicePort:").append(serviceInfo.getServicePort()).append("；");
		}
		sf.append("clientInfo:").append("[");
		// A null set prints as an empty list, "clientInfo:[]". Copying into a list allows indexed
		// access, so a comma goes only between entries: two clients give "[a:1,b:2]", in the set's
		// iteration order.
		List<RmiClientInfo> list = clientInfoSet == null ? new ArrayList<>() : new ArrayList<>(clientInfoSet);
		RmiClientInfo rmiClientInfo = null;
		for(int i = 0; i < list.size(); i++) {
			rmiClientInfo = list.get(i);
			sf.append(rmiClientInfo.getHostname()).append(":").append(rmiClientInfo.getPort());
			if(i < list.size() -1) {
				sf.append(",");
			}
		}
		sf.append("]");
		return sf.toString();
	}
}
