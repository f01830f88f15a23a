// Stand-in for the brand ad SDK core's card ad view (brand ads are an ad service, not rebuilt): a plain
// frame that holds the ad it was made for.
package com.ixtavio.acs.splash.ui.apiimpl;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixtavio.acs.splash.ad.api.IBrandAd;

public class BaseHLCardAdView extends FrameLayout {
    protected final IBrandAd ad;

    public BaseHLCardAdView(Context context, IBrandAd ad) {
        super(context);
        this.ad = ad;
    }
}
