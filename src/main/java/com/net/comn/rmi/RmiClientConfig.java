package com.net.comn.rmi;

import com.java.comn.util.SmallTool;

import java.io.Serializable;

public class RmiClientConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private String hostname;

	private int port;

	private boolean isEnabled = true;

	public boolean isValid() {
		if (SmallTool.isEmpty(this.hostname) || this.port <= 0 || !this.isEnabled) {
			return false;
		}
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		RmiClientConfig other = (RmiClientConfig) obj;

		if (this.port != other.port
				|| !SmallTool.isEqual(this.hostname, other.hostname))
			return false;

		return true;
	}

	/**
	 * Constant, as in RmiServiceConfig: RmiArdourTeam rewrites the hostname of a loopback config
	 * while it sits in its HashSet, so the hash must not depend on it.
	 */
	@Override
	public int hashCode() {
		return 0;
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

	public boolean getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
}
