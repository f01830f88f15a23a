// Stand-in for the brand ad SDK core's splash ad loader (brand ads are an ad service, not rebuilt):
// no brand ad is served, so a load gives no ad and the loader listener hears no-fill.
package com.ixtavio.acs.splash.core.apiimpl;

import android.content.Context;

import com.ixtavio.acs.splash.ad.api.ISplashAd;
import com.ixtavio.acs.splash.ad.api.listener.ISplashAdActionListener;
import com.ixtavio.acs.splash.ad.api.params.SplashAdLoaderOptions;
import com.ixtavio.acs.splash.ad.api.params.SplashAdParams;
import com.ixtavio.acs.splash.core.api.listener.ISplashAdLoaderListener;
import com.ixtavio.overseas.ad.entry.nv.interapi.NativeAdManager;

public class SplashAdLoaderImpl implements IBrandAdLoader<ISplashAd, SplashAdParams, ISplashAdActionListener, ISplashAdLoaderListener> {
    public SplashAdLoaderImpl(Context context, SplashAdLoaderOptions options) {
    }

    @Override
    public ISplashAd loadAd(String posId, SplashAdParams param, ISplashAdActionListener actionListener) {
        return null;
    }

    @Override
    public void loadAd(String posId, SplashAdParams param, ISplashAdActionListener actionListener, ISplashAdLoaderListener loaderListener) {
        if (loaderListener != null) {
            loaderListener.onAdLoadFailed(NativeAdManager.ERR_NO_AD, "no brand ad for " + posId);
        }
    }
}
