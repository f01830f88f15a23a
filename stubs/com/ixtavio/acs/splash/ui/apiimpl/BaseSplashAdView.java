// Stand-in for the brand ad SDK core's splash ad view (brand ads are an ad service, not rebuilt): a plain
// frame that holds the ad it was made for.
package com.ixtavio.acs.splash.ui.apiimpl;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixtavio.acs.splash.ad.api.ISplashAd;

public class BaseSplashAdView extends FrameLayout {
    protected final ISplashAd ad;

    public BaseSplashAdView(Context context, ISplashAd ad) {
        super(context);
        this.ad = ad;
    }
}
