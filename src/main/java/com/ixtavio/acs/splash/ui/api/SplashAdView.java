/*
 * A public splash-ad view that adds nothing of its own and passes its context and ad to
 * BaseSplashAdView.
 */
package com.ixtavio.acs.splash.ui.api;

import android.content.Context;

import com.ixtavio.acs.splash.ad.api.ISplashAd;
import com.ixtavio.acs.splash.ui.apiimpl.BaseSplashAdView;

/**
 * 开屏广告view类
 */
public class SplashAdView extends BaseSplashAdView {

    public SplashAdView(Context context, ISplashAd ad) {
        super(context, ad);
    }
}
