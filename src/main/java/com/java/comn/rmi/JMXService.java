/*
 * Publishes the platform MBean server over JMX on RMI at a host and port. start makes sure an RMI
 * registry answers on the port, builds a service URL whose path ends in the name jmxrmi, and
 * starts a connector server with environmentMap; stop shuts the connector down first and then the
 * registry. start and stop lock this object, while registry handling also locks RmiRegistry.class,
 * a lock shared by every instance. The onStarted and onStopped hooks run on a separate thread
 * through ThreadUtil.doThread, so they may run after the method that set them off has returned.
 */
package com.java.comn.rmi;

import com.java.comn.util.IPUtil;
import com.java.comn.util.SmallTool;
import com.java.comn.util.ThreadUtil;

import java.lang.management.ManagementFactory;
import java.rmi.server.RMISocketFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * JMX服务
 * 
 *
 */
public class JMXService {

	/**
	 * 环境变量映射
	 */
	private final Map<String, Object> environmentMap = new HashMap<>();
	
	/**
	 * Rmi注册中心
	 */
	private RmiRegistry rmiRegistry;
	
	/**
	 * JMX服务连接器
	 */
	private JMXConnectorServer jmxConnectorServer;
	
	/**
	 * Read only when start runs; a change takes effect on the next start or restart.
	 */
	private String hostname;
	
	private int port;
	
	/**
	 * 启动成功回调
	 * @param hostname
	 * @param port
	 */
	public void onStarted(String hostname, int port) {
		//do nothing
	}
	
	/**
	 * 停止成功回调
	 */
	public void onStopped() {
		//do nothing
	}

	/**
	 * 端口为0,启动前需通过setPort设置有效端口
	 */
	public JMXService() {
		// Port 0 makes start return false until setPort sets a port from 1 to 65535.
		this(0);
	}
	
	/**
	 * 使用java.rmi.server.hostname或本机IPv4地址
	 * @param port
	 */
	public JMXService(int port) {
		// Uses the java.rmi.server.hostname system property when set, else the local IPv4 address
		// from IPUtil.
		this(System.getProperty("java.rmi.server.hostname", IPUtil.getLocalIpv4()), port);
	}
	
	/**
	 * 
	 * @param hostname	"127.0.0.1" "0.0.0.0" "192.168.0.168" "java.rmi.server.hostname"
	 * @param port
	 */
	public JMXService(String hostname, int port) {
		// Passes RMI's default socket factory to the connector server as its server socket
		// factory; putEnvironmentValue can replace it before start.
		RMISocketFactory rmiFactory = RMISocketFactory.getDefaultSocketFactory();
		environmentMap.put("jmx.remote.rmi.server.socket.factory", rmiFactory);
		
		setHostname(hostname);
		setPort(port);
	}
	
	/**
	 * 启动服务
	 * @return 是否成功
	 */
	public synchronized boolean start() {
		// Kept in finals so the onStarted thread gets the exact values this start used, even if a
		// setter changes the fields later.
		final String hostname = this.hostname;
		final int port = this.port;
		// For example port 70000, 0 or an empty hostname returns false before any registry or
		// connector is touched.
		if(SmallTool.isEmpty(hostname) || port <= 0 || port > 65535) {
			return false;
		}
		try {
			RmiRegistry rmiRegistry = getRmiRegistry(port);
			if(rmiRegistry == null) {
				return false;
			}
			//serviceURL参数说明: jmxrmi为服务名称(可自定义)
			JMXServiceURL serviceUrl = new JMXServiceURL(String.format("service:jmx:rmi:///jndi/rmi://%s:%s/jmxrmi", hostname, port));
			// If the current connector has the same host, port, protocol and URL path, it is
			// started again and true is returned without calling onStarted.
			if(jmxConnectorServer != null) {
				JMXServiceURL oldServiceUrl = jmxConnectorServer.getAddress();
				if(oldServiceUrl != null &&
						SmallTool.isEqual(oldServiceUrl.getHost(), serviceUrl.getHost()) &&
						SmallTool.isEqual(oldServiceUrl.getPort(), serviceUrl.getPort()) &&
						SmallTool.isEqual(oldServiceUrl.getProtocol(), serviceUrl.getProtocol()) &&
						SmallTool.isEqual(oldServiceUrl.getURLPath(), serviceUrl.getURLPath())) { //兼容重复启动
					jmxConnectorServer.start();
					return true;
				}
				// A different address stops the old connector first, which also schedules
				// onStopped.
				stopJmxConnectorServer();
			}
			// The field is assigned only after start succeeds, so a failed start leaves no
			// connector behind.
			JMXConnectorServer tempJmxConnectorServer = JMXConnectorServerFactory.newJMXConnectorServer(serviceUrl, environmentMap, ManagementFactory.getPlatformMBeanServer());
			tempJmxConnectorServer.start();
			jmxConnectorServer = tempJmxConnectorServer;
			ThreadUtil.doThread(new Runnable() {
				@Override
				public void run() {
					onStarted(hostname, port);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 获取服务Url 对外发布的服务Url字符串 jmx链接
	 * @return
	 */
	public String getServiceUrlString() {
		JMXServiceURL serviceURL = getServiceUrl();
		if(serviceURL == null) {
			return null;
		}
		return serviceURL.toString();
	}
	
	/**
	 * 获取服务Url 对外发布的服务Url jmx链接
	 * @return
	 */
	public JMXServiceURL getServiceUrl() {
		return jmxConnectorServer != null ? jmxConnectorServer.getAddress() : null;
	}
	
	/**
	 * 是否工作中 只能判断最后一次的调用结果
	 * @return
	 */
	public boolean isActive() {
		if(jmxConnectorServer != null && jmxConnectorServer.isActive()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 重启服务
	 * @return 是否成功
	 */
	public boolean restart() {
		// stop and start each take the lock on their own, so another thread may call in between
		// them.
		stop();
		return start();
	}
	
	/**
	 * 停止服务
	 */
	public synchronized void stop() {
		stopJmxConnectorServer();
		destroyRmiRegistry();
	}

	/**
	 * start()或restart()生效
	 * @param key
	 * @param value
	 */
	public boolean putEnvironmentValue(String key, Object value) {
		// Values reach the connector only on the next start or restart.
		if(SmallTool.isEmpty(key)) {
			return false;
		}
		environmentMap.put(key, value);
		return true;
	}
	
	/**
	 * The field is cleared and onStopped scheduled only when stop finishes without an exception.
	 */
	private boolean stopJmxConnectorServer() {
		if(jmxConnectorServer == null) {
			return false;
		}
		try {
			jmxConnectorServer.stop();
			jmxConnectorServer = null;
			ThreadUtil.doThread(new Runnable() {
				@Override
				public void run() {
					onStopped();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * The field is kept if destroy returns false.
	 */
	private boolean destroyRmiRegistry() {
		if(rmiRegistry == null) {
			return false;
		}
		if(rmiRegistry.destroy()) {
			rmiRegistry = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Reuses the current registry when it has the same port and still answers; otherwise drops it
	 * and builds a new one, returning null if the new one neither answers nor can be created.
	 */
	private RmiRegistry getRmiRegistry(int port) {
		synchronized (RmiRegistry.class) {
			if(rmiRegistry != null && rmiRegistry.getPort() == port && rmiRegistry.checkRegistry()) {
				return rmiRegistry;
			}
			destroyRmiRegistry();
			RmiRegistry tempRmiRegistry = RmiRegistry.build(port);
			if(tempRmiRegistry.checkRegistry()) {
				rmiRegistry = tempRmiRegistry;
				return tempRmiRegistry;
			} else {
				tempRmiRegistry.destroy();
				return null;
			}
		}
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * Returns the live map, so changes to it take effect on the next start.
	 */
	public Map<String, Object> getEnvironmentMap() {
		return environmentMap;
	}
	
}
