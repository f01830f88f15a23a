/*
 * Front end for icon ads: each loader wraps one IconAdsManager created for a single posId and
 * listener, and forwards cache reads and load requests to it.
 */
package com.ixtavio.overseas.ad.entry.api;

import com.ixtavio.overseas.ad.api.IIconAdsListener;
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams;
import com.ixtavio.overseas.ad.entry.nv.interapi.iconads.CachedIconAds;
import com.ixtavio.overseas.ad.entry.nv.interapi.iconads.IconAdsManager;

public final class IconAdsLoader {
    /**
     * Created once in the constructor and never replaced, so every call on this loader reaches the
     * same manager and posId.
     */
    private IconAdsManager impl;

    public IconAdsLoader(String posId, IIconAdsListener listener) {
        impl = new IconAdsManager(posId, listener);
    }

    /**
     * 根据posId获取缓存的IconAd
     * @return CachedIconAds
     */
    public CachedIconAds loadCacheIconAds() {
        return impl.loadCache();
    }

    /**
     * This overload passes a listener along with the request, while the overload below passes only
     * the request.
     */
    public void loadIconAds(ReqNativeAdParams reqNativeAdParams, IIconAdsListener listener) {
        impl.load(reqNativeAdParams, listener);
    }

    public void loadIconAds(ReqNativeAdParams reqNativeAdParams) {
        impl.load(reqNativeAdParams);
    }

}
