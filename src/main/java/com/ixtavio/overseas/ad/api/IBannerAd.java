/*
 * Banner ad that exposes its View and height, and binds to an Activity's lifecycle.
 */
package com.ixtavio.overseas.ad.api;

import android.app.Activity;
import android.view.View;

public interface IBannerAd extends IMultipleAd {

    View getAdView();

    int getBannerHeight();

    void bindActivityLifeCycle(Activity activity);

}
