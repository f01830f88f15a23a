package com.ixtavio.overseas.ad.entry.api;

import com.ixtavio.overseas.ad.api.IMultipleAd;
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams;

/** Loads the ads of one position. */
public interface IMultiAdLoader {
    void loadAd(ReqNativeAdParams reqNativeAdParams);

    void preLoadAd(ReqNativeAdParams reqNativeAdParams);

    IMultipleAd loadCacheAd();

    void release();
}
