/*
 * Callback contract for loading an interstitial ad: the loaded ad or an error result is handed
 * back.
 */
package com.ixtavio.overseas.ad.api

import com.ixtavio.overseas.ad.api.utils.AdLogUtils

interface IInterstitialAdListener : IBaseAdListener {

    fun onInterstitialAdLoaded(interstitialAd: IInterstitialAd)
    override fun onError(result: IErrorResult)
    companion object {
        // No-op fallback; both callbacks only log a fixed message and ignore their argument.
        val NONE: IInterstitialAdListener = object : IInterstitialAdListener {
            override fun onInterstitialAdLoaded(interstitialAd: IInterstitialAd) {
                AdLogUtils.d("IInterstitialAdListener", "onInterstitialAdLoaded...")
            }
            override fun onError(result: IErrorResult) {
                AdLogUtils.w("IInterstitialAdListener", "onError...")
            }
        }
    }


}
