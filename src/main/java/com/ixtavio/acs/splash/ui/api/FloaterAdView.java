/*
 * A public float-ad view that adds nothing of its own and passes its context and ad to
 * BaseFloaterAdView.
 */
package com.ixtavio.acs.splash.ui.api;

import android.content.Context;

import com.ixtavio.acs.splash.ad.api.IFloatAd;
import com.ixtavio.acs.splash.ui.apiimpl.BaseFloaterAdView;

/**
 * 悬浮广告view类
 */
public class FloaterAdView extends BaseFloaterAdView {

    public FloaterAdView(Context context, IFloatAd ad) {
        super(context, ad);
    }
}
