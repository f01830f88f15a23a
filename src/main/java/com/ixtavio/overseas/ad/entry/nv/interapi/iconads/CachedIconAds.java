package com.ixtavio.overseas.ad.entry.nv.interapi.iconads;

import com.ixtavio.overseas.ad.api.IMultipleAd;

/** The icon ad a position already holds from an earlier load. */
public final class CachedIconAds {
    public final IMultipleAd multipleAd;

    public CachedIconAds(IMultipleAd multipleAd) {
        this.multipleAd = multipleAd;
    }
}
