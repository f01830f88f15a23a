package com.ixtavio.overseas.ad.biz.mix.api;

/** Result of a bid request. */
public interface IMixBidAdDataListener {
    void onBidAdData(MixAdResponse response);
}
