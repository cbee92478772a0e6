// Stand-in for AnyThink's request info of one ad network.
package com.anythink.core.api;

public abstract class ATMediationRequestInfo {
    public int networkFirmId;
    public String adSourceId;

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }
}
