/*
 * Public layout type for native ads that adds no behaviour of its own. Each override calls the
 * BaseNativeAdLayout method of the same name, and only registerClickView logs its argument first.
 * The ad and its headline, body, advertiser, call-to-action, media and AdChoices views are handed
 * to the base class setters unchanged, so whatever rules govern them come from the base class.
 */
package com.ixtavio.overseas.ad.entry.nv.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavio.overseas.ad.api.INativeAd;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.entry.nv.interapi.BaseNativeAdLayout;

import java.util.List;

/**
 * The Layout class used for native ads.
 * <p>
 * Call {@link #setNativeAd(INativeAd)} to link it with the native ad object being rendered.
 */

// This class delegates all methods to its superclass
public class NativeAdLayout extends BaseNativeAdLayout {

    /**
     * Log tag used for the debug line in registerClickView.
     */
    private static final String TAG = "NativeAdLayout";

    /**
     * Creates a NativeAdLayout
     *
     * @param context The context used to create this NativeAdLayout
     */
    public NativeAdLayout(Context context) {
        super(context);
    }

    /**
     * Takes the ad view at construction instead of through a later setAdView call; both forms
     * reach the base class.
     */
    public NativeAdLayout(Context context, View adView) {
        super(context, adView);
    }

    @Override
    public void registerClickView(List<View> clickViews) {
        // The list is joined to the message through string concatenation, so a null list logs as
        // "null" instead of throwing.
        AdLogUtils.d(TAG, "registerClickView..." + clickViews);
        super.registerClickView(clickViews);
    }

    @Override
    public View getAdView() {
        return super.getAdView();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void setAdChoicesView(ViewGroup adChoicesView) {
        super.setAdChoicesView(adChoicesView);
    }

    @Override
    public void setAdView(View adView) {
        super.setAdView(adView);
    }

    @Override
    public void setAdvertiserView(View advertiserView) {
        super.setAdvertiserView(advertiserView);
    }

    @Override
    public void setBodyView(View bodyView) {
        super.setBodyView(bodyView);
    }

    @Override
    public void setCallToActionView(View callToActionView) {
        super.setCallToActionView(callToActionView);
    }

    @Override
    public void setHeadlineView(View headlineView) {
        super.setHeadlineView(headlineView);
    }

    /**
     * Unlike the other view setters, this one takes a ViewGroup meant to contain the media.
     */
    @Override
    public void setMediaView(ViewGroup mediaViewContainer) {
        super.setMediaView(mediaViewContainer);
    }

    @Override
    public void setNativeAd(INativeAd nativeAd) {
        super.setNativeAd(nativeAd);
    }

    @Override
    public View getNativeAdLayout() {
        return super.getNativeAdLayout();
    }
}
