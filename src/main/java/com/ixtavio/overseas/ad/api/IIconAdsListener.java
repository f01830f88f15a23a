/*
 * Receives icon-ad results: the loaded ad with its View, or an error.
 */
package com.ixtavio.overseas.ad.api;

import android.view.View;

public interface IIconAdsListener {
    void onAdLoaded(IMultipleAd multipleAd, View view);
    void onAdsLoadError(IErrorResult errorResult);

}
