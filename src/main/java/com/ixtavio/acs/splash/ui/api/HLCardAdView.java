/*
 * A public view for an IBrandAd that adds nothing of its own and hands its context and ad to
 * BaseHLCardAdView.
 */
package com.ixtavio.acs.splash.ui.api;

import android.content.Context;

import com.ixtavio.acs.splash.ad.api.IBrandAd;
import com.ixtavio.acs.splash.ui.apiimpl.BaseHLCardAdView;

/**
 *  HLC类型广告的view
 */
public class HLCardAdView extends BaseHLCardAdView {
    public HLCardAdView(Context context, IBrandAd ad) {
        super(context, ad);
    }

}
