// Stand-in for AnyThink (TopOn) ad info: the network, ad source and eCPM (yuan) of a shown ad.
package com.anythink.core.api;

public class ATAdInfo {
    final int networkFirmId;
    final String adsourceId;
    final double ecpm;

    public ATAdInfo(int networkFirmId, String adsourceId, double ecpm) {
        this.networkFirmId = networkFirmId;
        this.adsourceId = adsourceId;
        this.ecpm = ecpm;
    }

    public int getNetworkFirmId() { return networkFirmId; }

    public String getAdsourceId() { return adsourceId; }

    public double getEcpm() { return ecpm; }
}
