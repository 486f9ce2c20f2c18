/*
 * Remote contract: a liveness call and an exchange of sync information.
 */
package com.net.comn.rmi;

import com.net.comn.rmi.sync.RmiSyncInfo;

public interface RmiTeamInterface {

    public void heartbeat();

    public RmiSyncInfo sayHello(RmiSyncInfo otherRmiSyncInfo);

}
