package com.ixtavio.overseas.ad.biz.mix.interapi.ad

import com.ixtavio.overseas.ad.api.IInterstitialAdAction
import com.ixtavio.overseas.ad.cmn.base.widget.AdFrameLayout

/** Hands the events of the interstitial activity to the ad being shown. */
object InterstitialAdEvents {
    @Volatile
    private var current: IInterstitialAdAction? = null

    @JvmStatic
    fun bind(action: IInterstitialAdAction?) {
        current = action
    }

    @JvmStatic
    fun onAdExpose(view: AdFrameLayout?) {
        current?.onAdExpose(view)
    }

    @JvmStatic
    fun onAdClick() {
        current?.onAdClick()
    }

    /** The activity is gone: the ad hears of it once and is unbound. */
    @JvmStatic
    fun onAdDismissed() {
        val action = current
        current = null
        action?.onAdDismissed()
    }
}
