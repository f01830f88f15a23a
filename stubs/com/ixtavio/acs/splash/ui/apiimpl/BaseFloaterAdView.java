// Stand-in for the brand ad SDK core's floater ad view (brand ads are an ad service, not rebuilt): a plain
// frame that holds the ad it was made for.
package com.ixtavio.acs.splash.ui.apiimpl;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixtavio.acs.splash.ad.api.IFloatAd;

public class BaseFloaterAdView extends FrameLayout {
    protected final IFloatAd ad;

    public BaseFloaterAdView(Context context, IFloatAd ad) {
        super(context);
        this.ad = ad;
    }
}
