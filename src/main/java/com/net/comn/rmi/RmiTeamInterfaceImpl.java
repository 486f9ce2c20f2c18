/*
 * Server side of RmiTeamInterface: heartbeat does nothing, and sayHello swaps membership data with
 * a peer. The caller's own service and each client it reports are handed to the team through
 * addRmiClientProxy. The reply carries this host's name, the team's service info and its client
 * set.
 */
package com.net.comn.rmi;

import com.net.comn.rmi.sync.RmiClientInfo;
import com.net.comn.rmi.sync.RmiServiceInfo;
import com.net.comn.rmi.sync.RmiSyncInfo;

import java.util.Set;

public class RmiTeamInterfaceImpl implements RmiTeamInterface{

    private RmiArdourTeam rmiArdourTeam;

    public RmiTeamInterfaceImpl() {
    }

    /**
     * Empty body; a call that returns normally is the whole signal.
     */
    public void heartbeat() {}

    public final RmiSyncInfo sayHello(RmiSyncInfo rmiSyncInfo) {
        // Without a team, nothing is registered and the caller gets null.
        if (this.rmiArdourTeam == null)
            return null;
        try {
            if (rmiSyncInfo != null) {
                RmiServiceInfo rmiServiceInfo = rmiSyncInfo.getServiceInfo();
                if (rmiServiceInfo != null) {
                    RmiClientInfo rmiClientInfo = new RmiClientInfo();
                    // The peer's service is recorded under the hostname it reported and its
                    // service port.
                    rmiClientInfo.setHostname(rmiSyncInfo.getHostname());
                    rmiClientInfo.setPort(rmiServiceInfo.getServicePort());
                    rmiClientInfo.setServiceInterfaceName(rmiServiceInfo.getServiceInterfaceName());
                    this.rmiArdourTeam.addRmiClientProxy(rmiClientInfo);
                }
                Set<RmiClientInfo> rmiClientInfoList = rmiSyncInfo.getClientInfoSet();
                if (rmiClientInfoList != null) {
                    for(RmiClientInfo info:rmiClientInfoList){
                        this.rmiArdourTeam.addRmiClientProxy(info);
                    }
                }
            }
        } catch (Exception e) {
            // Registration errors are printed, but the reply below is still built and returned.
            e.printStackTrace();
        }
        RmiSyncInfo localRmiSyncInfo = new RmiSyncInfo();
        localRmiSyncInfo.setHostname(RmiServiceProxy.getLocalServiceHostname());
        localRmiSyncInfo.setServiceInfo(this.rmiArdourTeam.getRmiServiceInfo());
        localRmiSyncInfo.setClientInfoSet(this.rmiArdourTeam.getRmiClientInfo());
        return localRmiSyncInfo;
    }

    public RmiArdourTeam getRmiArdourTeam() {
        return rmiArdourTeam;
    }

    public void setRmiArdourTeam(RmiArdourTeam rmiArdourTeam) {
        this.rmiArdourTeam = rmiArdourTeam;
    }
}
