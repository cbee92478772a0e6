// Stand-in for AnyThink's Pangle (Toutiao) request info; 15 is the network's firm id.
package com.anythink.network.toutiao;

import com.anythink.core.api.ATMediationRequestInfo;

public class TTATRequestInfo extends ATMediationRequestInfo {

    /**
     * The appId, slotId and personalTemplate arguments are ignored here, unlike AnyThink, which
     * passes them to Pangle.
     */
    public TTATRequestInfo(String appId, String slotId, boolean personalTemplate) {
        this.networkFirmId = 15;
    }
}
