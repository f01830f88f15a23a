package com.ixtavio.overseas.ad.entry.nv.interapi.iconads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixtavio.ad.overseas.base.utils.AppContext;
import com.ixtavio.overseas.ad.api.IErrorResult;
import com.ixtavio.overseas.ad.api.IIconAdsListener;
import com.ixtavio.overseas.ad.api.IMultipleAd;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams;
import com.ixtavio.overseas.ad.entry.nv.interapi.NativeAdManager;

/**
 * Loads the icon ads of a position through the native ad manager (SDK start and frequency checks,
 * the ad server's answer, its cache) and hands the ad on with the view of the request's icon layout.
 */
public final class IconAdsManager {
    private final String posId;
    private final IIconAdsListener listener;

    public IconAdsManager(String posId, IIconAdsListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public CachedIconAds loadCache() {
        IMultipleAd ad = NativeAdManager.getInstance().getCacheAd(posId);
        return ad == null ? null : new CachedIconAds(ad);
    }

    public void load(ReqNativeAdParams params) {
        load(params, listener);
    }

    public void load(ReqNativeAdParams params, IIconAdsListener target) {
        Context context = AppContext.get();
        NativeAdManager.getInstance().loadAd(context, posId, params, new IMultipleAdListener() {
            @Override
            public void onAdSuccess(IMultipleAd multipleAd) {
                if (target != null) {
                    target.onAdLoaded(multipleAd, iconView(context, params));
                }
            }

            @Override
            public void onError(IErrorResult errorResult) {
                if (target != null) {
                    target.onAdsLoadError(errorResult);
                }
            }
        });
    }

    private static View iconView(Context context, ReqNativeAdParams params) {
        if (context == null || params == null || params.iconAdsTempLayoutRes == 0) {
            return null;
        }
        return LayoutInflater.from(context).inflate(params.iconAdsTempLayoutRes, null);
    }
}
