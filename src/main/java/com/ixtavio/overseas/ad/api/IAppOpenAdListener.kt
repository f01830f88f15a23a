/*
 * Callback contract for loading an app-open ad: success hands over the loaded ad, failure an error
 * result.
 */
package com.ixtavio.overseas.ad.api

import com.ixtavio.overseas.ad.api.utils.AdLogUtils

interface IAppOpenAdListener : IBaseAdListener {
    fun onAppOpenAdLoaded(appOpenAd: IAppOpenAd)
    override fun onError(errorResult: IErrorResult)
    companion object {
        // No-op fallback listener; each callback only writes a log line, dropping the ad or error.
        val NONE: IAppOpenAdListener = object : IAppOpenAdListener{
            override fun onAppOpenAdLoaded(appOpenAd: IAppOpenAd) {
                AdLogUtils.d("IAppOpenAdListener", "onAppOpenAdLoaded...")
            }

            override fun onError(errorResult: IErrorResult) {
                AdLogUtils.w("IAppOpenAdListener", "onError...")
            }
        }
    }
}
