// Stand-in for the brand ad SDK core's float ad loader (brand ads are an ad service, not rebuilt):
// no brand ad is served, so a load gives no ad and the loader listener hears no-fill.
package com.ixtavio.acs.splash.core.apiimpl;

import android.content.Context;

import com.ixtavio.acs.splash.ad.api.IFloatAd;
import com.ixtavio.acs.splash.ad.api.listener.IFloatAdActionListener;
import com.ixtavio.acs.splash.ad.api.params.FloatAdLoaderOptions;
import com.ixtavio.acs.splash.ad.api.params.FloatAdParams;
import com.ixtavio.acs.splash.core.api.listener.IFloatAdLoaderListener;
import com.ixtavio.overseas.ad.entry.nv.interapi.NativeAdManager;

public class FloatAdLoaderImpl implements IBrandAdLoader<IFloatAd, FloatAdParams, IFloatAdActionListener, IFloatAdLoaderListener> {
    public FloatAdLoaderImpl(Context context, FloatAdLoaderOptions options) {
    }

    @Override
    public IFloatAd loadAd(String posId, FloatAdParams param, IFloatAdActionListener actionListener) {
        return null;
    }

    @Override
    public void loadAd(String posId, FloatAdParams param, IFloatAdActionListener actionListener, IFloatAdLoaderListener loaderListener) {
        if (loaderListener != null) {
            loaderListener.onAdLoadFailed(NativeAdManager.ERR_NO_AD, "no brand ad for " + posId);
        }
    }
}
