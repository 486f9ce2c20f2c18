/*
 * Groups RmiArdourTeam instances by the service interface each one reports. Only teams whose
 * init() succeeds are kept, and lookups and hello broadcasts are routed to them. setRmiArdourTeam
 * must run first; until then getServiceObj returns null and sendSayHello does nothing.
 */
package com.net.comn.rmi;

import com.net.comn.rmi.sync.RmiSyncInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rmi集群管理类
 */
public class RmiArdourCluster {
	/**
	 * Keyed by getServiceInterface(), so a later team with the same interface replaces the earlier
	 * one.
	 */
	private Map<Class<?>, RmiArdourTeam> rmiArdourTeamMap=new HashMap<Class<?>, RmiArdourTeam>();

	/**
	 * 
	 * @Title setRmiArdourTeam
	 * @Description: 初始化各队伍信息,初始化成功的队伍按服务接口保存
	 */
	public void setRmiArdourTeam(List<RmiArdourTeam> rmiArdourTeams){
		if(rmiArdourTeams==null){
			return;
		}
	
		RmiArdourTeam rmiArdourTeam=null;
		for(int i=0;i<rmiArdourTeams.size();i++){
			rmiArdourTeam=rmiArdourTeams.get(i);
			
			// init() runs before getServiceInterface is read, so a team without an interface or
			// service name never enters the map.
			if(rmiArdourTeam!=null&&rmiArdourTeam.init()){
				rmiArdourTeamMap.put(rmiArdourTeam.getServiceInterface(), rmiArdourTeam);
			}
			
		}
	}

	/**
	 * 
	 * @Title: sendSayHello 
	 * @Description: 发送给各个队伍打招呼
	 */
	public void sendSayHello(){
		RmiSyncInfo localRmiSyncInfo=new RmiSyncInfo();
		localRmiSyncInfo.setHostname(RmiServiceProxy.getLocalServiceHostname());
		
		for(RmiArdourTeam rmiArdourTeam:rmiArdourTeamMap.values()){
			if(rmiArdourTeam==null){
				continue;
			}
			
			rmiArdourTeam.sendSayHello();
		}
	}
	
	/**
	 * 
	 * @Title: getServiceObj 
	 * @Description: 获取服务对象
	 */
	public <M> M getServiceObj(Class<M> serviceInterface){
		if(serviceInterface==null){
			return null;
		}
		
		RmiArdourTeam rmiArdourTeam=rmiArdourTeamMap.get(serviceInterface);
		if(rmiArdourTeam==null){
			return null;
		}
		
		Object obj=rmiArdourTeam.getServiceObj();
		// The isInstance check guarantees the cast below cannot throw ClassCastException.
		if(obj==null||!serviceInterface.isInstance(obj)){
			return null;
		}
		
		return serviceInterface.cast(obj);
	}
}
