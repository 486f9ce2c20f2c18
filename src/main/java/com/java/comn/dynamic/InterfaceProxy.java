/*
 * Builds a JDK dynamic proxy for an interface and hands every call on it, including toString,
 * equals and hashCode from Object, to a caller-supplied InterfaceInvoke along with the owning
 * InterfaceProxy. The handler reads interfaceInvoke at call time, so it can be assigned after the
 * proxy is created.
 */
package com.java.comn.dynamic;

import com.java.comn.util.ObjUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 动态接口实现
 */
public class InterfaceProxy<T> {

	private Class<T> interfaceClass;
	private T proxyObj;
	private InterfaceInvoke interfaceInvoke;
	
	private InterfaceProxy() {}
	public static <M> M getProxyInstance(Class<M> interfaceClass, InterfaceInvoke interfaceInvoke) {
		if (interfaceClass == null || interfaceInvoke == null) {
			return null;
		}
		
		return getInterfaceProxy(interfaceClass, interfaceInvoke).proxyObj;
	}
	public static <M> InterfaceProxy<M> getInterfaceProxy(Class<M> interfaceClass, InterfaceInvoke interfaceInvoke) {
		if (interfaceClass == null || interfaceInvoke == null) {
			return null;
		}
		
		InterfaceProxy<M> interfaceProxy = new InterfaceProxy<>();
		interfaceProxy.interfaceClass = interfaceClass;
		// The invocationHandler field initializer has already run in the constructor, so it is
		// non-null here; Proxy.newProxyInstance throws IllegalArgumentException if interfaceClass
		// is not an interface.
		interfaceProxy.proxyObj = (M)Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class[]{interfaceClass}, interfaceProxy.invocationHandler);
		interfaceProxy.interfaceInvoke = interfaceInvoke;
		return interfaceProxy;
	}
	public Class<T> getInterfaceClass() {
		return interfaceClass;
	}
	public T getProxyObj() {
		return proxyObj;
	}
	
	private InvocationHandler invocationHandler = new InvocationHandler() {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (interfaceInvoke != null) {
				return interfaceInvoke.invokeMethod(InterfaceProxy.this, method, args);	
			}
			// Fallback when no invoker is set: the value ObjUtil.defaultValueConvert gives for the
			// return type with a null default.
			return ObjUtil.defaultValueConvert(method.getReturnType(), null);
		}
	};
	
	public static interface InterfaceInvoke {
		/**
		 * 代理执行
		 * @param interfaceProxy 发起调用的代理对象
		 * @param method 执行的接口方法
		 * @param args 执行参数
		 * @return 根据 {@link Method} 来转换为对应返回
		 */
		public Object invokeMethod(InterfaceProxy<?> interfaceProxy, Method method, Object[] args) throws Throwable;
	}
}
