package com.ixtavio.overseas.ad.entry.nv.interapi

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixtavio.overseas.ad.api.INativeAd

/**
 * The frame around a native ad's own views: it holds the host's ad view and its parts, counts the
 * ad as exposed when the ad is set, and hands taps on the registered views to the ad.
 */
open class BaseNativeAdLayout @JvmOverloads constructor(context: Context, adView: View? = null) : FrameLayout(context) {
    private var adView: View? = null
    private var nativeAd: INativeAd? = null
    private var clickViews: List<View> = emptyList()
    private var headlineView: View? = null
    private var bodyView: View? = null
    private var callToActionView: View? = null
    private var advertiserView: View? = null
    private var mediaView: ViewGroup? = null
    private var adChoicesView: ViewGroup? = null

    init {
        adView?.let { setAdView(it) }
    }

    open fun setAdView(adView: View?) {
        removeAllViews()
        this.adView = adView
        adView?.let { addView(it) }
    }

    open fun getAdView(): View? = adView

    open fun setHeadlineView(headlineView: View?) {
        this.headlineView = headlineView
    }

    open fun setBodyView(bodyView: View?) {
        this.bodyView = bodyView
    }

    open fun setCallToActionView(callToActionView: View?) {
        this.callToActionView = callToActionView
    }

    open fun setAdvertiserView(advertiserView: View?) {
        this.advertiserView = advertiserView
    }

    open fun setMediaView(mediaViewContainer: ViewGroup?) {
        mediaView = mediaViewContainer
    }

    open fun setAdChoicesView(adChoicesView: ViewGroup?) {
        this.adChoicesView = adChoicesView
    }

    open fun registerClickView(clickViews: MutableList<View>?) {
        this.clickViews.forEach { it.setOnClickListener(null) }
        this.clickViews = clickViews.orEmpty()
        this.clickViews.forEach { view -> view.setOnClickListener { nativeAd?.onClick(it.context) } }
    }

    open fun setNativeAd(nativeAd: INativeAd?) {
        this.nativeAd = nativeAd
        nativeAd?.onExpose()
    }

    open fun getNativeAdLayout(): View = this

    open fun destroy() {
        registerClickView(null)
        nativeAd = null
        removeAllViews()
        adView = null
    }
}
