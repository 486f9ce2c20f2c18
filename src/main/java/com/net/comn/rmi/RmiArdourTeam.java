/*
 * Maintains one optional locally published RMI service plus a set of client proxies keyed by
 * "host:port", all sharing one service interface. init() starts or tears down the local service
 * and registers the configured clients. addRmiClientProxy creates proxies, records client info and
 * sends a hello when a client newly connects. Calls on getServiceObj()'s proxy are fanned out to
 * every client's asynchronous service object. A heartbeat started by the constructor calls
 * heartbeat() and retries recorded clients that lack a proxy, while hello rounds pull peers'
 * client lists and add the matching ones.
 */
package com.net.comn.rmi;

import com.java.comn.dynamic.InterfaceProxy;
import com.java.comn.thread.PeacekeepMember;
import com.java.comn.util.ClassUtil;
import com.java.comn.util.IPUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;
import com.java.comn.util.ThreadUtil;
import com.net.comn.rmi.sync.RmiClientInfo;
import com.net.comn.rmi.sync.RmiServiceInfo;
import com.net.comn.rmi.sync.RmiSyncInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @Description: Rmi团队，拥有一个服务端及多个客户端<br>
 * 		1.用于rmi服务端开发及维护多个客户端的关系<br/>
 * 		2.注意：该服务端的serviceInterface成了强制固定不能重写的，<br/>
 * 			所有客户端必须实现该接口,否则不会添加客户端进RmiArdourTeam中
 * 
 */
public class RmiArdourTeam {
	//对客户端映射集map的对象锁
	private ReentrantLock _clientProxyMapLock=new ReentrantLock();
	
	//心跳间隔时间（秒）
	private int idleTime=5;

	//服务配置
	private RmiServiceConfig rmiServiceConfig;
	
	//客户端配置集合，用Set去除重复的配置，只能用add新增
	private Set<RmiClientConfig> rmiClientConfig=new HashSet<RmiClientConfig>();

	//rmi服务代理对象
	private RmiServiceProxy rmiServiceProxy;

	//rmi服务信息
	private RmiServiceInfo rmiServiceInfo;

	//维护各个服务的client代理对象<br/>
	//mapkey为rmiClientProxy.getHostname()+":"+rmiClientProxy.getPort()
	private Map<String, RmiClientProxy<?>> rmiClientProxyMap=new ConcurrentHashMap<String, RmiClientProxy<?>>();

	//客户端信息，用Set去重
	private HashSet<RmiClientInfo> rmiClientInfoSet=new HashSet<RmiClientInfo>();
	
	//服务端与客户端共用的服务接口
	private Class<?> serviceInterface;

	//服务名称
	private String serviceName;
	
	//接口代理对象
	private InterfaceProxy<?> interfaceProxy;
	
	/**
	 * @Description: 同步集合新增的客户端信息
	 */
	private PeacekeepMember<RmiClientInfo> syncPeacekeepMember=new PeacekeepMember<RmiClientInfo>() {
		// Hello round: sends the local service info plus the given client infos to every client
		// via sayHello and collects the replies. It then adds clients from replies whose interface
		// resolves to this team's interface. Infos that addRmiClientProxy newly records are fed
		// back into execute, so discovery spreads one tier per round. The chain ends once a round
		// records nothing not already in rmiClientInfoSet.
		@Override
		protected void doExecute(List<RmiClientInfo> clientInfoList) {
			// Empty input ends the chain of rounds without any remote calls.
			if(clientInfoList.size() == 0) {
				return;
			}
			
			//服务对象需要实现RmiTeamInterface中的方法
			if (RmiTeamInterface.class.isAssignableFrom(serviceInterface) == true) {
				//同步sayhello信息<br/>
				List<RmiSyncInfo> otherRmiSyncInfoList=new ArrayList<>();
				
				// Built once and sent unchanged to every client; setClientInfoSet receives a
				// HashSet copy of the list.
				RmiSyncInfo localRmiSyncInfo=new RmiSyncInfo();
				localRmiSyncInfo.setHostname(RmiServiceProxy.getLocalServiceHostname());
				localRmiSyncInfo.setServiceInfo(rmiServiceInfo);
				//用HashSet去除重复的RmiClientInfo
				localRmiSyncInfo.setClientInfoSet(new HashSet<>(clientInfoList));
				
				// Iterates the concurrent map without the lock. A failing sayHello on one client
				// is printed and skipped, so the others are still called.
				for (RmiClientProxy<?> rmiClientProxy : rmiClientProxyMap.values()) {
					if(rmiClientProxy == null) {
						continue;
					}
					
					try {
						Object serviceObj = rmiClientProxy.getServiceObj();
						if(serviceObj!=null && RmiTeamInterface.class.isInstance(serviceObj)) {
							// Uses the client's synchronous service object, unlike
							// interfaceInvoke, because the returned RmiSyncInfo is read below.
							RmiSyncInfo tempLocalRmiSyncInfo=((RmiTeamInterface)serviceObj).sayHello(localRmiSyncInfo);
							if(tempLocalRmiSyncInfo!=null) {
								otherRmiSyncInfoList.add(tempLocalRmiSyncInfo);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				//收录新增成功的客户端信息
				Set<RmiClientInfo> addNewRmiClientInfo=new HashSet<>();
				
				RmiServiceInfo otherRmiServiceInfo=null;
				Class<?> otherServiceInterface=null;
				Set<RmiClientInfo> otherRmiClientInfoList=null;
				for(RmiSyncInfo otherRmiSyncInfo:otherRmiSyncInfoList) {
					otherRmiServiceInfo=otherRmiSyncInfo.getServiceInfo();
					if(otherRmiServiceInfo==null) {
						continue;
					}
					
					//获取接口类
					otherServiceInterface=ClassUtil.getClass(otherRmiServiceInfo.getServiceInterfaceName());
					if(otherServiceInterface==null) {
						continue;
					}
					
					//服务接口一致时才添加
					if(otherServiceInterface==serviceInterface) {
						//新增其他服务到当前服务中
						otherRmiClientInfoList=otherRmiSyncInfo.getClientInfoSet();
						if(otherRmiClientInfoList==null) {
							continue;
						}
						
						for(RmiClientInfo otherRmiClientInfo:otherRmiClientInfoList) {
							// Returns true only when the info was newly added to rmiClientInfoSet;
							// a known client still gets its proxy refreshed.
							if(addRmiClientProxy(otherRmiClientInfo)) {
								addNewRmiClientInfo.add(otherRmiClientInfo);
							}
						}
					}
				}
				
				//对新增的客户端信息进行直接发送hello<br/>
				if(addNewRmiClientInfo.size()>0) {
					//同步集合新增的客户信息(下一梯队)
					syncPeacekeepMember.execute(addNewRmiClientInfo);
				}
				
			}
		}
	};
	
	/**
	 * @Description: 客户端掉线重连
	 */
	private PeacekeepMember<Boolean> reconnectPeacekeepMember=new PeacekeepMember<Boolean>(true) {
		// Copies rmiClientInfoSet under the lock so the connectivity probes below neither hold it
		// nor iterate the live set while addRmiClientProxy changes it. Each recorded client that
		// lacks a proxy and is reachable is re-added, which builds and connects a new proxy.
		@Override
		protected void doExecute(List<Boolean> param) {
			List<RmiClientInfo> clientInfoSnapshot;
			_clientProxyMapLock.lock();
			try {
				clientInfoSnapshot=new ArrayList<RmiClientInfo>(rmiClientInfoSet);
			} finally {
				_clientProxyMapLock.unlock();
			}
			Iterator<RmiClientInfo> iter=clientInfoSnapshot.iterator();
			RmiClientInfo rmiClientInfo=null;
			
			String clientKey=null;
			while(iter.hasNext()) {
				rmiClientInfo=iter.next();
				
				if(rmiClientInfo==null) {
					continue;
				}
				
				clientKey=rmiClientInfo.getHostname()+":"+rmiClientInfo.getPort();
				
				//拿着主机地址连接，连接成功，则加入到客户端代理集合中
				if(!rmiClientProxyMap.containsKey(clientKey)){
					// Unreachable clients are skipped here; addRmiClientProxy probes again before
					// storing a proxy.
					if(IPUtil.isHostConnectable(rmiClientInfo.getHostname(), rmiClientInfo.getPort())){
						addRmiClientProxy(rmiClientInfo);
					}
				}
			}
		} 
	}; 

	/**
	 * @Description: 接口执行类，将调用分发给各个客户端
	 */
	private InterfaceProxy.InterfaceInvoke interfaceInvoke=new InterfaceProxy.InterfaceInvoke() {

		// Broadcasts the call to every client's asynchronous service object and ignores each
		// result. One failing client prints its message and the loop continues. The caller gets
		// the return type's default from ObjUtil.defaultValueConvert rather than any remote
		// result.
		@Override
		public Object invokeMethod(InterfaceProxy<?> interfaceProxy,
				Method method, Object[] args) throws Throwable {
			try {
				Iterator<RmiClientProxy<?>> iter=rmiClientProxyMap.values().iterator();
				RmiClientProxy<?> rmiClientProxy=null;
				while(iter.hasNext()){
					rmiClientProxy=iter.next();
					if(rmiClientProxy==null) {
						continue;
					}

					try {
						Object obj=rmiClientProxy.getAsynServiceObj();
						if(obj==null){
							continue;
						}
						
						// method comes from the interface proxy, so the client's object must
						// implement serviceInterface; a mismatch throws and is caught below.
						method.invoke(obj, args);
					} catch (Exception e) {
						System.err.println(e.getMessage());
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return ObjUtil.defaultValueConvert(method.getReturnType(), null);
		}
	};

	
	/**
	 * @Description: 心跳封装<br/>
	 * 	定时发送心跳包并检测客户端断线重连
	 */
	private Runnable heartbeatRunnable=new Runnable() {
		// Each run reschedules itself through ThreadUtil.timeOut after idleTime seconds. idleTime
		// is read on every run, so setIdleTime applies to the next cycle, and 0 or below stops the
		// loop.
		@Override
		public void run() {
			//发送心跳包
			sendHeartbeat();
			
			//检测各个客户端断线重连
			checkReconnect();
			
			//如果设置了心跳间隔
			if(idleTime>0){
				ThreadUtil.timeOut(heartbeatRunnable, idleTime, TimeUnit.SECONDS);
			}
		}
	};

	/**
	 * The heartbeat starts before serviceInterface is set. Until then getServiceObj returns null,
	 * so sendHeartbeat does nothing and reconnect finds no recorded clients.
	 */
	public RmiArdourTeam(){
		//一秒后跑动心跳包，以便发现客户端连接
		ThreadUtil.timeOut(heartbeatRunnable, 1l, TimeUnit.SECONDS);
	}
	
	/**
	 * @Description: 设置服务配置，无效配置将被忽略
	 * @return void
	 */
	public void setRmiService(RmiServiceConfig rmiServiceConfig){
		// An invalid config is ignored without clearing one set earlier.
		if(rmiServiceConfig==null||!rmiServiceConfig.isValid()){
			return;
		}
		
		this.rmiServiceConfig=rmiServiceConfig;
	}

	/**
	 * @Description: 设置客户端配置，逐个新增到客户端配置集合中
	 * @param clientList
	 */
	public void setRmiClient(List<RmiClientConfig> clientList){
		if(clientList==null){
			return;
		}
		
		for(int i=0;i<clientList.size();i++) {
			// The Set collapses equal configs; proxies are built from them only when init() runs.
			this.rmiClientConfig.add(clientList.get(i));
		}
	}
	
	/**
	 * @Description: rmi服务端客户端队伍初始化<br>
	 * 	有有效的服务配置则启动服务，否则停止服务<br>
	 * 	然后根据客户端配置添加所有的客户端开始连接
	 * @return boolean
	 */
	public boolean init(){
		//必须设置了发布服务接口名称和服务名称，否则返回false
		if(serviceInterface==null || SmallTool.isEmpty(serviceName)){
			// Returning false here keeps RmiArdourCluster from registering the team.
			return false;
		}
		
		//如果有服务配置则先自启服务
		if(rmiServiceConfig!=null&&rmiServiceConfig.isValid()&&serviceInterface.isInstance(rmiServiceConfig.getServiceObj())){
			// The local service is published only if the config's object implements
			// serviceInterface; otherwise the else branch tears down any earlier service. The same
			// proxy is reused and reconfigured on repeated init calls.
			if(rmiServiceProxy==null){
				rmiServiceProxy=new RmiServiceProxy();
			}

			//重置服务
			rmiServiceProxy.setServiceName(serviceName);
			rmiServiceProxy.setServicePort(rmiServiceConfig.getServicePort());
			rmiServiceProxy.setServiceInterface(serviceInterface);
			rmiServiceProxy.setServiceObj(rmiServiceConfig.getServiceObj());

			//启动服务
			rmiServiceProxy.startServer();
			
			// Hands the team-aware service implementation a reference to this team.
			if(RmiTeamInterfaceImpl.class.isInstance(rmiServiceProxy.getServiceObj())){
				((RmiTeamInterfaceImpl)rmiServiceProxy.getServiceObj()).setRmiArdourTeam(this);
			}

			if(rmiServiceInfo==null){
				rmiServiceInfo=new RmiServiceInfo();
			}

			//更新服务信息
			rmiServiceInfo.setServiceInterfaceName(serviceInterface.getName());
			rmiServiceInfo.setServiceName(rmiServiceProxy.getServiceName());
			rmiServiceInfo.setServicePort(rmiServiceProxy.getServicePort());
		}
		//否则将当前团队的服务置为无效
		else{
			rmiServiceConfig=null;
			
			rmiServiceInfo=null;
			
			//停止服务
			if(rmiServiceProxy!=null&&rmiServiceProxy.stopServer()){
				rmiServiceProxy=null;
			}
		}

		//开始加载客户端
		Iterator<RmiClientConfig> iter=rmiClientConfig.iterator();
		// Runs even when the local service is disabled; init returns true however many clients
		// were added.
		while(iter.hasNext()){
			addRmiClientProxy(iter.next());
		}
		
		return true;
	}
	
	/**
	 * 
	 * @Title: addRmiClientProxy 
	 * @Description: 根据客户端信息新增或更新客户端服务<br>
	 * 	服务接口与当前队伍一致时才添加
	 */
	public boolean addRmiClientProxy(RmiClientInfo rmiClientInfo){
		// Turns peer-supplied info into an enabled RmiClientConfig and delegates. The name must
		// resolve to exactly this team's interface, so infos for other services are rejected.
		if(rmiClientInfo==null){
			return false;
		}

		Class<?> serviceInterface=null;
		try {
			serviceInterface=ClassUtil.getClass(rmiClientInfo.getServiceInterfaceName());
			if(this.serviceInterface==null || serviceInterface==null || this.serviceInterface!=serviceInterface){
				return false;
			}
		
			RmiClientConfig rmiClientConfig=new RmiClientConfig();
			rmiClientConfig.setHostname(rmiClientInfo.getHostname());
			rmiClientConfig.setIsEnabled(true);
			rmiClientConfig.setPort(rmiClientInfo.getPort());
			
			return addRmiClientProxy(rmiClientConfig);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * @Description: 根据客户端配置新增或更新客户端代理
	 * @param rmiClientConfig
	 * @return boolean 
	 */
	public boolean addRmiClientProxy(RmiClientConfig rmiClientConfig){
		// Returns true only when the client info is newly recorded, not when a proxy is created.
		// The info is recorded even if the host is unreachable now, so checkReconnect can retry it
		// later.
		if(serviceInterface==null||SmallTool.isEmpty(serviceName)||rmiClientConfig==null||!rmiClientConfig.isValid()){
			return false;
		}

		_clientProxyMapLock.lock();
		try {
			//如果是本机，则重置本机主机名称
			if(SmallTool.isEqual(rmiClientConfig.getHostname(), "127.0.0.1")
	        ||"localhost".equalsIgnoreCase(rmiClientConfig.getHostname())){
				// Loopback names are normalised first so the key, self-detection and stored info
				// all use the local hostname; otherwise localhost:p and the real host:p would be
				// two clients. This changes the caller's config object.
				rmiClientConfig.setHostname(RmiServiceProxy.getLocalServiceHostname());
			}

			// Example: a config of localhost with port 1099 yields the key "<local
			// hostname>:1099".
			String clientKey=rmiClientConfig.getHostname()+":"+rmiClientConfig.getPort();
			
			//本机发布的服务不作为客户端添加
			if(rmiServiceProxy!=null
					&&rmiServiceProxy.getServicePort()==rmiClientConfig.getPort()
					&&SmallTool.isEqual(RmiServiceProxy.getLocalServiceHostname(), rmiClientConfig.getHostname())){
				// Rejects this process's own published service, so the team never adds itself as a
				// client; nothing is recorded in that case.
				return false;
			}

			RmiClientProxy<?> rmiClientProxy=rmiClientProxyMap.get(clientKey);
			//如果没有该服务则随即设置一个
			if(rmiClientProxy==null){
				// A lookup failure removes this proxy from the map. Its info stays in
				// rmiClientInfoSet, so the reconnect pass can recreate it.
				rmiClientProxy=RmiClientProxy.build(serviceInterface);

				//查找远程服务失败时移除该客户端代理
				rmiClientProxy.setRemoteListener(new RmiClientProxy.RemoteListener() {
					@Override
					public void remoteLookupFailure(RmiClientProxy<?> rmiClientProxy,Throwable e) {
						removeRmiClientProxy(rmiClientProxy);
					}

					@Override
					public void invocationFailure(RmiClientProxy<?> rmiClientProxy,Throwable e) {
						e.printStackTrace();
					}
				});
				
				// An unreachable client gets no map entry and the new proxy is dropped.
				if(IPUtil.isHostConnectable(rmiClientConfig.getHostname(), rmiClientConfig.getPort())){
					rmiClientProxyMap.put(clientKey, rmiClientProxy);

					System.out.println("team add rmi client -> serviceUrl:"+clientKey
									+";serviceInterface:"+serviceInterface);
				}
			}
			
			//保存客户端信息
			RmiClientInfo rmiClientInfo=new RmiClientInfo();
			rmiClientInfo.setHostname(rmiClientConfig.getHostname());
			rmiClientInfo.setPort(rmiClientConfig.getPort());
			rmiClientInfo.setServiceInterfaceName(serviceInterface.getName());
			
			//返回false说明已存在该对象
			boolean isAdd=rmiClientInfoSet.add(rmiClientInfo);
			
			// Runs for both existing and newly stored proxies: it refreshes address and service
			// name, then connects. The connected state is read before startConnect, so a hello
			// goes out only when the client goes from disconnected to connected.
			if(rmiClientProxyMap.containsKey(clientKey)){
				//更新服务地址、端口与服务名称
				rmiClientProxy.setHostname(rmiClientConfig.getHostname());
				rmiClientProxy.setPort(rmiClientConfig.getPort());
				rmiClientProxy.setServiceName(serviceName);
				//禁止其内部程序自动重连
				rmiClientProxy.setRefreshStubOnConnectFailure(false);
				
				boolean isConnected=rmiClientProxy.getIsConnected();
				//连接成功，且原来已是断开状态，则发送问候
				if(rmiClientProxy.startConnect()&&!isConnected){
					sendSayHello(rmiClientInfo);
				}
			}

			return isAdd;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally{
			// Unlocking in finally also covers the early return and the exception path.
			_clientProxyMapLock.unlock();
		}
	}
	
	/**
	 * @Description: 删除客户端代理
	 * @param rmiClientProxy
	 * @return boolean
	 */
	public boolean removeRmiClientProxy(RmiClientProxy<?> rmiClientProxy){
		// Removes the proxy only if the map still holds this exact instance under its host:port. A
		// late callback from an old proxy therefore cannot drop a replacement under the same key.
		// Returns false otherwise or on any exception.
		if(rmiClientProxy==null){
			return false;
		}
		
		_clientProxyMapLock.lock();
		try {
			String clientKey=rmiClientProxy.getHostname()+":"+rmiClientProxy.getPort();
			
			RmiClientProxy<?> tempRmiClientProxy=rmiClientProxyMap.get(clientKey);
			if(tempRmiClientProxy==null||rmiClientProxy!=tempRmiClientProxy){
				return false;
			}
			
			rmiClientProxyMap.remove(clientKey);
			
			System.out.println("team removed rmi client -> serviceUrl:"+rmiClientProxy.getServiceUrl()
							+";serviceInterface:"+rmiClientProxy.getServiceInterface());
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			_clientProxyMapLock.unlock();
		}
		
		return false;
	}
	
	/**
	 * @Description: 获取服务对象
	 * @return Object 
	 */
	public Object getServiceObj(){
		if(serviceInterface==null){
			return null;
		}
		
		// Created lazily once; calls on the returned object go to interfaceInvoke, which
		// broadcasts them to all clients.
		if(interfaceProxy==null) {
			interfaceProxy=InterfaceProxy.getInterfaceProxy(serviceInterface, interfaceInvoke);
		}
		
		return interfaceProxy.getProxyObj();
	}
	
	public RmiServiceInfo getRmiServiceInfo() {
		return rmiServiceInfo;
	}

	/**
	 * Returns the live set, which sendSayHello passes straight to syncPeacekeepMember.
	 */
	public HashSet<RmiClientInfo> getRmiClientInfo() {
		return rmiClientInfoSet;
	}

	public Class<?> getServiceInterface() {
		return serviceInterface;
	}

	public void setServiceInterface(Class<?> serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * 
	 * @Title sendSayHello
	 * @Description: 发送打声招呼给队伍中的各个客户端
	 */
	public void sendSayHello(){
		// Starts a hello round that advertises every recorded client, including ones without a
		// proxy, to all clients in the map.
		syncPeacekeepMember.execute(getRmiClientInfo());
	}

	/**
	 * 
	 * @Title: sendSayHello 
	 * @Description: 发送打声招呼给队伍中对应客户端
	 */
	public void sendSayHello(RmiClientInfo rmiClientInfo){
		// Advertises just this client; addRmiClientProxy calls it right after that client
		// connects.
		syncPeacekeepMember.execute(new RmiClientInfo[]{rmiClientInfo});
	}

	//-----------------------------------心跳包区------------------------------

	/**
	 * @Description: 发送心跳包<br>
	 * 	通过服务代理对象调用各个客户端的心跳方法
	 * @return void
	 */
	public void sendHeartbeat(){
		// Uses the broadcast proxy, so heartbeat() is forwarded to every client, and only when the
		// proxy object is an RmiTeamInterface.
		Object serviceObj=getServiceObj();
		if(serviceObj==null){
			return;
		}

		if(RmiTeamInterface.class.isInstance(serviceObj)){
			((RmiTeamInterface)serviceObj).heartbeat();
		}
	}

	/**
	 * @Description: 掉线重连
	 */
	public void checkReconnect() {
		// The empty array is never read; reconnectPeacekeepMember's doExecute scans all recorded
		// clients itself.
		reconnectPeacekeepMember.execute(new Boolean[] {});
	}
	
	public int getIdleTime() {
		return idleTime;
	}

	/**
	 * Read on each heartbeat run; 0 or below stops rescheduling after the current run.
	 */
	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}
	
}
