/*
 * Exports one service object over RMI through Spring's RmiServiceExporter, with the registry and
 * the service on the same port. The setters only store values. startServer copies them into the
 * exporter and exports, stopServer destroys the export, and both keep isLaunched up to date. Every
 * remote call passes through an interceptor that delegates to invokeMethod, which subclasses can
 * override to wrap calls.
 */
package com.net.comn.rmi;

import com.java.comn.util.IPUtil;
import com.java.comn.util.SmallTool;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.rmi.RmiServiceExporter;

public class RmiServiceProxy {
	private RmiServiceExporter rmiServiceExporter = new RmiServiceExporter();
	private com.net.comn.rmi.RmiServiceProxy.RmiMethodInterceptor rmiMethodInterceptor = new RmiMethodInterceptor();

	private int servicePort;
	private String serviceName;

	private Class<?> serviceInterface;
	private Object serviceObj;

	private boolean isLaunched;
	private long lastLaunchedTime;

	/**
	 * Bridges the exporter's interceptor chain to the overridable invokeMethod.
	 */
	private class RmiMethodInterceptor implements MethodInterceptor {
		public Object invoke(MethodInvocation methodInvocation) throws Throwable {
			return invokeMethod(RmiServiceProxy.this, methodInvocation);
		}
	};

	public RmiServiceProxy() {
		this(null, 0);
	}

	public RmiServiceProxy(String serviceName, int servicePort) {
		this.serviceName = serviceName;
		this.servicePort = servicePort;
		// Set once here so the interceptor is in place before any startServer call.
		this.rmiServiceExporter
				.setInterceptors(new Object[] { this.rmiMethodInterceptor });
	}

	/**
	 * 调用方法 子类可以重写该方法
	 */
	public Object invokeMethod(RmiServiceProxy service,
			MethodInvocation methodInvocation) throws Throwable {
		// proceed runs the rest of the chain and the target method; an override that skips it
		// keeps the call from reaching the service object.
		return methodInvocation.proceed();
	}

	public void setServiceInterface(Class<?> serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	public void setServiceObj(Object serviceObj) {
		this.serviceObj = serviceObj;
	}

	public <M> void setServiceObj(Class<M> serviceInterface, M serviceObj) {
		this.serviceInterface = serviceInterface;
		this.serviceObj = serviceObj;
	}

	public void setServicePort(int servicePort) {
		this.servicePort = servicePort;
	}

	public int getServicePort() {
		return servicePort;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public Class<?> getServiceInterface() {
		return serviceInterface;
	}

	public Object getServiceObj() {
		return serviceObj;
	}

	public boolean getIsLaunched() {
		return isLaunched;
	}

	public long getLastLaunchedTime() {
		return lastLaunchedTime;
	}

	public final boolean startServer() {
		try {
			this.rmiServiceExporter.setServicePort(this.servicePort);
			// Registry and service share one port, so a single number serves both lookup and
			// calls.
			this.rmiServiceExporter.setRegistryPort(this.servicePort);
			this.rmiServiceExporter.setServiceName(this.serviceName);
			this.rmiServiceExporter.setServiceInterface(this.serviceInterface);
			this.rmiServiceExporter.setService(this.serviceObj);
			// afterPropertiesSet performs the export; any failure lands in the catch, which
			// returns false and clears isLaunched.
			this.rmiServiceExporter.afterPropertiesSet();
			this.lastLaunchedTime = System.currentTimeMillis();
			// Logs only when the server was not already marked launched.
			if (!this.isLaunched) {
				System.out.println(
						new StringBuilder().append("started rmi server -> serviceIp:")
								.append(getLocalServiceHostname())
								.append(";servicePort:").append(this.servicePort)
								.append(";serviceName:").append(this.serviceName)
								.append(";serviceInterface:")
								.append(this.serviceInterface).toString());
			}
			this.isLaunched = true;
		} catch (Exception e) {
			e.printStackTrace();
			this.isLaunched = false;
			return false;
		}
		return true;
	}

	public final boolean stopServer() {
		try {
			// Exceptions from destroy are swallowed and show only as a false result, leaving
			// isLaunched as it was.
			this.rmiServiceExporter.destroy();
			if (this.isLaunched) {
				System.out.println(
						new StringBuilder().append("stop rmi server -> serviceIp:")
								.append(getLocalServiceHostname())
								.append(";servicePort:").append(this.servicePort)
								.append(";serviceName:").append(this.serviceName)
								.append(";serviceInterface:")
								.append(this.serviceInterface).toString());
			}
			this.isLaunched = false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String getLocalServiceUrl() {
		return getLocalServiceUrl(this.servicePort, this.serviceName);
	}

	public final static String getLocalServiceUrl(int servicePort,
			String serviceName) {
		if (!SmallTool.isEmpty(serviceName)) {
			serviceName = serviceName.replace("\\", "/");
			// Strips leading slashes after the backslash swap, e.g. /svc becomes svc.
			serviceName = serviceName.replaceFirst("/*", "");
		}
		return new StringBuilder().append("rmi://")
				.append(getLocalServiceHostname()).append(":")
				.append(servicePort).append("/").append(serviceName)
				.toString();
	}

	public final static String getLocalServiceHostname() {
		// The standard java.rmi.server.hostname property wins when set; otherwise IPUtil supplies
		// a local IPv4 address.
		String serviceIp = System.getProperty("java.rmi.server.hostname");
		if (SmallTool.isEmpty(serviceIp))
			return IPUtil.getLocalIpv4();
		else
			return serviceIp;
	}

	public static void main(String[] args) {
		// Demo that exports RmiTeamInterfaceImpl as abc on port 1200; with no team set, its
		// sayHello returns null.
		RmiServiceProxy serviceManager = new RmiServiceProxy("abc", 1200);
		serviceManager.setServiceObj(RmiTeamInterface.class,
				new RmiTeamInterfaceImpl());
		serviceManager.startServer();
	}
}
