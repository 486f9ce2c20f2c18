/*
 * Gives access to the RMI registry on one port. getRegistry first probes for a registry that
 * already answers on the port and creates one there only when the probe fails. Only a created
 * registry is stored, so destroy can unexport only that one. Both methods lock
 * LocateRegistry.class.
 */
package com.java.comn.rmi;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 * Rmi注册中心(ReMote Method Invocation远程方法调用注册服务器)
 * 
 *
 */
public class RmiRegistry {

	private int port;
	
	private Registry registry;
	
	public static RmiRegistry build(int port) {
		RmiRegistry rmiRegistry = new RmiRegistry();
		rmiRegistry.setPort(port);
		return rmiRegistry;
	}

	/**
	 * 重置注册中心
	 * @return
	 */
	public boolean resetRegistry() {
		destroy();
		return checkRegistry();
	}
	
	/**
	 * 检查或创建注册中心
	 * @return
	 */
	public boolean checkRegistry() {
		// Creates a registry as a side effect when none answers.
		if(getRegistry() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取已有注册中心或创建新注册中心
	 * @return
	 */
	public Registry getRegistry() {
		if(registry != null) {
			return registry;
		}
		try {
			synchronized (LocateRegistry.class) {
				if(registry != null) {
					return registry;
				}
				destroy();
				Registry reg = null;
				try {
					reg = LocateRegistry.getRegistry(port);
					// list() makes a real remote call, so a registry that cannot be reached throws
					// RemoteException here instead of handing back a dead reference.
					reg.list(); //List the names bound in the registry 检测这个端口是否能提供Rmi服务
					// A found registry is returned but not stored, so later calls probe again and
					// destroy does not unexport it.
					return reg;
				} catch (RemoteException ex) { //异常就建立
					// If creation fails as well, for example because the port is taken, the outer
					// catch returns null.
					reg = LocateRegistry.createRegistry(port);
					registry = reg;
					return reg;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 销毁现有注册中心
	 * @return
	 */
	public boolean destroy() {
		try {
			synchronized (LocateRegistry.class) {
				if(registry == null) {
					return false;
				}
				// Unexports even while calls are in progress; returns false when nothing was
				// stored.
				return UnicastRemoteObject.unexportObject(registry, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The field is cleared in every case, even when unexport fails or throws.
			registry = null;
		}
	}
	
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
}
