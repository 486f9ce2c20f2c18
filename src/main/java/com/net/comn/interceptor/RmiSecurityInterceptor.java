/*
 * Guards remote method calls by the caller's host as an AOP Alliance interceptor. invoke reads the
 * current RMI client host and proceeds only when the shared allowed set contains it, otherwise
 * throwing SecurityException. A null set turns checking off. removeAllowed therefore disables the
 * check, while clearAllowed keeps it on with no host permitted.
 */
package com.net.comn.interceptor;

import com.java.comn.util.SmallTool;

import java.rmi.server.RemoteServer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Rmi安全控制——只监听ip控制，若检查过后发现当前ip未被允许访问，
 * 这里抛出了SecurityException错误，可以在客户端捕获进行相应的处理。<br>
 * Spring Ioc数据配置：<br>
 * rmiSecurityInterceptor<br>
 * 
 * &lt;bean id="rmiSecurityInterceptor" class="com.net.comn.interceptor.RmiSecurityInterceptor">
 * &nbsp;&nbsp;	&lt;!-- 限制使用rmi登陆的ip --&gt;<br>
 * &nbsp;&nbsp;   &lt;property  name="allowed"&gt;&lt;set&gt;&lt;value&gt;127.0.0.1&lt;/value&gt;&lt;/set&gt;&lt;/property&gt;<br>
 * &lt;/bean&gt;
 * 
 */
public class RmiSecurityInterceptor implements MethodInterceptor
{
    private Set<String> allowedSet;
    
    /***
     * 方法代理处理方式
     * 
     */
    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable
    {
        // getClientHost throws ServerNotActiveException outside an RMI-dispatched call, and it
        // runs before the null check, so this fails even with checking off.
        String clientHost = RemoteServer.getClientHost();
        if(allowedSet !=null)
        {
        	if (allowedSet.contains(clientHost))
            {
                return methodInvocation.proceed();
            }
            System.err.println("RMI Security Illegal Access(非法访问：" + clientHost + ")");
            throw new SecurityException("非法访问：" + clientHost);
        }
        
        return methodInvocation.proceed();
    }
    
    /**
     * 批量设置允许请求的ip
     * 
     * @param set
     */
    public void setAllowed(Set<String> set)
    {
        if (set == null) return;
        // The first non-null set is kept by reference, so later add or remove calls also change
        // the caller's collection; later sets are merged into it.
        if(allowedSet !=null) allowedSet.addAll(set);
        else  allowedSet = set;
    }
    
    /**
     * 单一设置允许请求的ip
     * 
     * @param host
     */
    public void setAllowedSingle(String host)
    {
        if(SmallTool.isEmpty(host)) return;
        
        // Creating the set here also switches checking on, so only the added host is accepted
        // afterward.
        if(allowedSet ==null) allowedSet = new HashSet<String>();
        allowedSet.add(host);
    }
    
    /**
     * 移除允许访问的ip
     * 
     * @param host
     */
    public void removeHost(String host)
    {
        if(SmallTool.isEmpty(host)) return;
        
        if(allowedSet != null) allowedSet.remove(host);
    }
    
    /**
     * 移除允许访问的ip组
     */
    public void removeAllowed()
    {
        allowedSet = null;
    }
    
    /**
     * 清空允许访问的ip组
     */
    public void clearAllowed()
    {
    	if(allowedSet != null) allowedSet.clear();
    }
    
    public List<String> getAllowedList()
    {
        if (allowedSet == null) return new ArrayList<String>();
        // Returns a copy, so changing the list does not change the allowed hosts.
        return new ArrayList<String>(allowedSet);
    }
    
    /**
     * 是否启用权限允许控制
     * 
     * @return
     */
    public boolean isEnabledAllowed()
    {
    	if(allowedSet == null) return false;
        
        return true;
    }

}
