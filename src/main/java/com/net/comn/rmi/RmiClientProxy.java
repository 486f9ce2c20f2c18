/*
 * Wraps a Spring RmiProxyFactoryBean behind two JDK dynamic proxies of the service interface so
 * the remote address can change at run time. Calls on the synchronous proxy go through
 * invocationHandler. It reconnects when there is no stub, or when the URL built from hostname,
 * port and serviceName differs from connectedServiceUrl, and then invokes the stub. Calls on the
 * asynchronous proxy are queued in peacekeepMember and later replayed through the same handler
 * with a null proxy argument. Failures go to an optional RemoteListener, and _connectLock
 * serializes connect. The address setters only update fields and the factory URL, so the real
 * reconnect waits for the next call.
 */
package com.net.comn.rmi;

import com.java.comn.thread.PeacekeepMember;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteConnectFailureException;
import org.springframework.remoting.RemoteLookupFailureException;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

/**
 * 适用于支持动态ip的客户端代理
 */
@SuppressWarnings("unchecked")
public class RmiClientProxy<T> {

    /**
     * Serializes connect so concurrent callers cannot reconfigure the factory bean and run
     * afterPropertiesSet at the same time.
     */
    private ReentrantLock _connectLock = new ReentrantLock();
    /** rmi 客户端代理工厂 */
    private RmiProxyFactoryBean rmiProxyFactoryBean = new RmiProxyFactoryBean();
    private String hostname;
    private int port;
    private String serviceName;
    private Class<T> serviceInterface;

    /* 是否在连接失败后重新查找stub(桩) */
    private boolean refreshStubOnConnectFailure = true;
    /* 是否连接远程服务 */
    private boolean lookupStubOnStartup = true;

    /** 连接是否正常 */
    private boolean isConnected;
    /** 最后一次连接的时间 */
    private long lastConnectedTime;
    /** 最后一次连接所用的地址 */
    private volatile String connectedServiceUrl;

    /**
     * Proxy whose calls are queued and answered with a default value instead of the remote result;
     * see asynInvocationHandler.
     */
    private T asynProxyServiceObj;
    /**
     * Proxy whose calls wait on the remote stub and throw its failures back to the caller.
     */
    private T proxyServiceObj;

    /**
     * Optional; when null, failures from queued calls are printed and failures from direct calls
     * are only rethrown.
     */
    private RemoteListener remoteListener;

    /**
     * Holds one intercepted call, its method and arguments, until the queue replays it.
     */
    private class ProxySwopEntity {
        private Method method;
        private Object[] args;

        public ProxySwopEntity(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }
    }

    /**
     * Queue behind the asynchronous proxy; doExecute receives a list of queued calls and replays
     * each one through invocationHandler.
     */
    private PeacekeepMember<ProxySwopEntity> peacekeepMember = new PeacekeepMember<ProxySwopEntity>() {
        @Override
        protected void doExecute(List<ProxySwopEntity> list) {
            try {
                ProxySwopEntity proxySwopEntity = null;
                for (int i = 0; i < list.size(); i++) {
                    // The per-entry catch swallows each failure so one failing call does not stop
                    // the rest of the list; the handler has already reported it to the listener or
                    // printed it.
                    try {
                        proxySwopEntity = list.get(i);
                        // Passing null as proxy makes remoteLookupFailure and invocationFailure
                        // treat the call as not synchronous.
                        RmiClientProxy.this.invocationHandler.invoke(null, proxySwopEntity.method, proxySwopEntity.args);
                    } catch (Throwable e) {}
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private InvocationHandler asynInvocationHandler = new InvocationHandler() {
        public Object invoke(Object unuse, Method method, Object[] args) throws Throwable {
            // The call is only handed to the queue; its result is never awaited here.
            RmiClientProxy.this.peacekeepMember.execute(new ProxySwopEntity(method, args));
            // Returns what ObjUtil.defaultValueConvert yields for the return type and null, not
            // the remote result, so callers of methods with results get a placeholder.
            return ObjUtil.defaultValueConvert(method.getReturnType(), null);
        }
    };
    private InvocationHandler invocationHandler = new InvocationHandler() {
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // getObject returns the current stub proxy, or null before the first successful
                // connect.
                Object serviceObj = RmiClientProxy.this.rmiProxyFactoryBean.getObject();
                // 没有可用的stub或地址已变更时重新连接
                if (serviceObj == null || !SmallTool.isEqual(RmiClientProxy.this.connectedServiceUrl, RmiClientProxy.this.getServiceUrl())) {
                    // A setter that changed hostname, port or serviceName leaves
                    // connectedServiceUrl on the old value, so the check above makes the next call
                    // reconnect; e.g. after setPort(1100) the built URL ends in :1100/... and no
                    // longer matches.
                    RmiClientProxy.this.connect();
                    serviceObj = RmiClientProxy.this.rmiProxyFactoryBean.getObject();
                }
                // Reflective invoke wraps any exception thrown by the stub in
                // InvocationTargetException, handled below.
                return method.invoke(serviceObj, args);
            } catch (RemoteLookupFailureException e) {
                // A lookup failure during connect is reported and then rethrown unchanged.
                RmiClientProxy.this.remoteLookupFailure(RmiClientProxy.this, proxy != null, e);
                throw e;
            } catch (InvocationTargetException e) {
                // The unwrapped cause is what callers receive in both branches below, so they see
                // the remote or service exception rather than the reflection wrapper.
                Throwable targetException = e.getTargetException();
                // Spring remote-access failures raised by the stub mean the link is down; clearing
                // isConnected makes the next successful connect log again.
                if (targetException != null && (targetException instanceof RemoteLookupFailureException || targetException instanceof RemoteConnectFailureException
                                || targetException instanceof RemoteAccessException)) {
                    // 标识目标服务断开了
                    RmiClientProxy.this.isConnected = false;
                    RmiClientProxy.this.remoteLookupFailure(RmiClientProxy.this, proxy != null, targetException);
                    throw targetException;
                } else {
                    // Other exceptions from the remote method are reported with the wrapper
                    // attached, while the caller still gets the unwrapped cause.
                    RmiClientProxy.this.invocationFailure(RmiClientProxy.this, proxy != null, e);
                    throw targetException;
                }
            } catch (Throwable e) {
                // Anything else, such as a connect failure not caught above, is reported and
                // rethrown as is.
                RmiClientProxy.this.invocationFailure(RmiClientProxy.this, proxy != null, e);
                throw e;
            }
        }
    };

    /**
     * Private; instances come only from the build factories.
     */
    private RmiClientProxy() {
        super();
    }

    /**
     * Returns null for a null interface. Both proxies implement the interface and share this
     * instance's handlers and factory bean; no connection is attempted here.
     */
    public static <M> RmiClientProxy<M> build(Class<M> serviceInterface) {
        if (serviceInterface == null)
            return null;
        RmiClientProxy<M> rmiProxyServiceManager = new RmiClientProxy<M>();
        rmiProxyServiceManager.serviceInterface = serviceInterface;
        rmiProxyServiceManager.proxyServiceObj = ObjUtil.valueConvert(Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] { serviceInterface },
                        rmiProxyServiceManager.invocationHandler), serviceInterface, null);
        rmiProxyServiceManager.asynProxyServiceObj = ObjUtil.valueConvert(Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] { serviceInterface },
                        rmiProxyServiceManager.asynInvocationHandler), serviceInterface, null);
        return rmiProxyServiceManager;
    }

    public static <M> RmiClientProxy<M> build(Class<M> serviceInterface, String serviceUrl) {
        RmiClientProxy<M> rmiClientManager = build(serviceInterface);
        if (rmiClientManager != null) {
            // The parse result is ignored, so an unparsable URL leaves host, port and name unset.
            rmiClientManager.serviceUrlToConfig(serviceUrl);
        }
        return rmiClientManager;
    }

    /**
     * Values are stored without checks, unlike the setters, which reject empty names and negative
     * ports.
     */
    public static <M> RmiClientProxy<M> build(Class<M> serviceInterface, String hostname, int port, String serviceName) {
        RmiClientProxy<M> rmiClientManager = build(serviceInterface);
        if (rmiClientManager != null) {
            rmiClientManager.hostname = hostname;
            rmiClientManager.port = port;
            rmiClientManager.serviceName = serviceName;
        }
        return rmiClientManager;
    }

    /**
     * isSync true means the caller already receives the exception, so without a listener nothing
     * is printed; queued calls pass false and get a stack trace instead.
     */
    public void remoteLookupFailure(RmiClientProxy<T> serviceManager, boolean isSync, Throwable e) {
        if (this.remoteListener != null) {
            this.remoteListener.remoteLookupFailure(serviceManager, e);
        } else if (!isSync) {
            e.printStackTrace();
        }
    }

    /**
     * Same reporting rule as remoteLookupFailure, for failures other than lookup.
     */
    public void invocationFailure(RmiClientProxy<T> serviceManager, boolean isSync, Throwable e) {
        if (this.remoteListener != null) {
            this.remoteListener.invocationFailure(serviceManager, e);
        } else if (!isSync) {
            e.printStackTrace();
        }
    }

    /**
     * 同步方法的客户端代理  <br>
     * 该对象因为是代理对象所以不同方法可能的出现的返回类型也不同 <br>
     * 在IDE中编码时 可能会出现提示的错误 在运行时 该代理会转换至正确的对象
     */
    public T getServiceObj() {
        return proxyServiceObj;
    }

    /**
     * 异步方法的客户端代理 <br>
     * 该对象因为是代理对象所以不同方法可能的出现的返回类型也不同 <br>
     * 在IDE中编码时 可能会出现提示的错误 在运行时 该代理会转换至正确的对象 运行时异步的无法知道返回值
     */
    public T getAsynServiceObj() {
        return asynProxyServiceObj;
    }

    /**
     * Eager connect that turns failures into a false result and clears isConnected; lookup
     * failures go to the listener as synchronous, and others are printed.
     */
    public final boolean startConnect() {
        try {
            this.connect();
        } catch (RemoteLookupFailureException e) {
            RmiClientProxy.this.remoteLookupFailure(RmiClientProxy.this, true, e);
            this.isConnected = false;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            this.isConnected = false;
            return false;
        }
        return true;
    }

    /**
     * Callers other than startConnect and the handler receive Spring exceptions such as
     * RemoteLookupFailureException directly.
     */
    public final void connect() {
        _connectLock.lock();
        try {
            // Every connect pushes the current settings into the factory bean, so changes made
            // since the last connect take effect here.
            rmiProxyFactoryBean.setRefreshStubOnConnectFailure(this.refreshStubOnConnectFailure);
            rmiProxyFactoryBean.setLookupStubOnStartup(this.lookupStubOnStartup);
            rmiProxyFactoryBean.setServiceInterface(this.serviceInterface);
            rmiProxyFactoryBean.setServiceUrl(this.getServiceUrl());
            // With lookupStubOnStartup set, afterPropertiesSet looks up the stub now and throws if
            // it cannot be reached, which skips the updates below.
            rmiProxyFactoryBean.afterPropertiesSet();
            // Recorded only after a successful lookup; the handler compares it with getServiceUrl
            // to detect address changes.
            this.connectedServiceUrl = rmiProxyFactoryBean.getServiceUrl();
            this.lastConnectedTime = System.currentTimeMillis();
            // Logs only on a change from disconnected to connected.
            if (!this.isConnected) {
                System.out.println(new StringBuilder("connected rmi client -> serviceUrl:").append(rmiProxyFactoryBean.getServiceUrl()).append(";serviceInterface:")
                                .append(serviceInterface).toString());
            }
            this.isConnected = true;
        } finally {
            _connectLock.unlock();
        }
    }

    private final boolean serviceUrlToConfig(String serviceUrl) {
        if (SmallTool.isEmpty(serviceUrl))
            return false;
        try {
            serviceUrl = serviceUrl.replace("\\", "/");
            // The pattern can match an empty run, so it strips slashes only when they lead the
            // string; otherwise the string is unchanged.
            serviceUrl = serviceUrl.replaceFirst("/*", "");
            if (!serviceUrl.startsWith("rmi:") && !serviceUrl.startsWith("RMI:")) {
                serviceUrl = new StringBuilder().append("rmi://").append(serviceUrl).toString();
            }
            URI uri = new URI(serviceUrl);
            String hostname = uri.getHost();
            int port = uri.getPort();
            String serviceName = uri.getPath();
            if (SmallTool.isEmpty(hostname) || SmallTool.isEmpty(serviceName) || port < 0)
                return false;
            serviceName = serviceName.replaceFirst("/*", "");
            // Comparison uses the normalized name, so a URL equal to the current address returns
            // false and changes no fields.
            if (SmallTool.isEqual(this.getServiceUrl(), new StringBuilder().append("rmi://").append(hostname).append(":").append(port).append("/")
                            .append(serviceName).toString()))
                return false;
            this.hostname = hostname;
            this.port = port;
            this.serviceName = serviceName;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Rebuilt from the fields on every call rather than cached.
     */
    public String getServiceUrl() {
        return new StringBuilder().append("rmi://").append(hostname).append(":").append(port).append("/").append(serviceName).toString();
    }

    /**
     * Changes only the factory URL; the live stub is replaced on the next synchronous call through
     * the handler.
     */
    public void setServiceUrl(String serviceUrl) {
        if (SmallTool.isEmpty(serviceUrl))
            return;
        if (SmallTool.isEqual(this.getServiceUrl(), serviceUrl))
            return;
        if (this.serviceUrlToConfig(serviceUrl)) {
            rmiProxyFactoryBean.setServiceUrl(this.getServiceUrl());
        }
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        if (SmallTool.isEmpty(hostname))
            return;
        String oldHostname = this.hostname;
        this.hostname = hostname;
        if (!SmallTool.isEqual(oldHostname, this.hostname)) {
            rmiProxyFactoryBean.setServiceUrl(this.getServiceUrl());
        }
    }

    public int getPort() {
        return port;
    }

    /**
     * Negative ports are ignored; 0 is accepted.
     */
    public void setPort(int port) {
        if (port < 0)
            return;
        int oldPort = this.port;
        this.port = port;
        if (!SmallTool.isEqual(oldPort, this.port)) {
            rmiProxyFactoryBean.setServiceUrl(this.getServiceUrl());
        }
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        if (SmallTool.isEmpty(serviceName))
            return;
        String oldServiceName = this.serviceName;
        this.serviceName = serviceName;
        if (!SmallTool.isEqual(oldServiceName, this.serviceName)) {
            rmiProxyFactoryBean.setServiceUrl(this.getServiceUrl());
        }
    }

    public Class<T> getServiceInterface() {
        return serviceInterface;
    }

    public boolean getRefreshStubOnConnectFailure() {
        return refreshStubOnConnectFailure;
    }

    /**
     * Reaches the factory bean only when the value changes; connect also copies it on every run.
     */
    public void setRefreshStubOnConnectFailure(boolean refreshStubOnConnectFailure) {
        boolean oldRefreshStubOnConnectFailure = this.refreshStubOnConnectFailure;
        this.refreshStubOnConnectFailure = refreshStubOnConnectFailure;
        if (!SmallTool.isEqual(oldRefreshStubOnConnectFailure, this.refreshStubOnConnectFailure)) {
            rmiProxyFactoryBean.setRefreshStubOnConnectFailure(this.refreshStubOnConnectFailure);
        }
    }

    public boolean getIsConnected() {
        return isConnected;
    }

    public long getLastConnectedTime() {
        return lastConnectedTime;
    }

    /**
     * 设置一个可以做远程检查的监听器
     */
    public RmiClientProxy<T> setRemoteListener(RemoteListener remoteLookupCheckListener) {
        this.remoteListener = remoteLookupCheckListener;
        return this;
    }

    public RemoteListener getRemoteListener() {
        return this.remoteListener;
    }

    /**
     * 远程检查的监听器
     */
    public static interface RemoteListener {
        public abstract void remoteLookupFailure(RmiClientProxy<?> serviceManager, Throwable e);

        public abstract void invocationFailure(RmiClientProxy<?> serviceManager, Throwable e);
    }
}
