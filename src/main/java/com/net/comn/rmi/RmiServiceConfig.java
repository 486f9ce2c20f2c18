/*
 * Serializable holder that pairs a service object with the port to export it on, plus an enabled
 * flag.
 */
package com.net.comn.rmi;

import com.java.comn.util.SmallTool;

import java.io.Serializable;

public class RmiServiceConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private int servicePort;

	private Object serviceObj;

	private boolean isEnabled = true;

	/**
	 * Valid only with a positive port, a non-null service object and the flag enabled; e.g. port 0
	 * fails.
	 */
	public boolean isValid() {
		if (this.servicePort <= 0 || this.serviceObj == null || !this.isEnabled) {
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
		RmiServiceConfig other = (RmiServiceConfig) obj;

		// Equality ignores isEnabled, so an enabled and a disabled config for the same port and
		// object compare equal.
		if (this.servicePort != other.servicePort
				|| !SmallTool.isEqual(this.serviceObj, other.serviceObj))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// A constant hash keeps equal configs on equal hashes, whatever the service object's own
		// hashCode.
		return 0;
	}

	public int getServicePort() {
		return servicePort;
	}

	public void setServicePort(int servicePort) {
		this.servicePort = servicePort;
	}

	public Object getServiceObj() {
		return serviceObj;
	}

	public void setServiceObj(Object serviceObj) {
		this.serviceObj = serviceObj;
	}

	public boolean getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
}
