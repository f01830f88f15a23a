/*
 * Callback contract for loading a rewarded ad, reporting either the loaded ad or an error result.
 */
package com.ixtavio.overseas.ad.api

import com.ixtavio.overseas.ad.api.utils.AdLogUtils

interface IRewardedAdListener : IBaseAdListener {
    fun onRewardedAdLoaded(rewardedAd : IRewardedAd)
    override fun onError(result: IErrorResult)

    companion object{
        // Fallback listener whose callbacks only log fixed messages and drop their argument.
        val NONE: IRewardedAdListener = object : IRewardedAdListener{
            override fun onRewardedAdLoaded(rewardedAd: IRewardedAd) {
                AdLogUtils.d("IRewardedAdListener", "onRewardedAdLoaded...")
            }

            override fun onError(result: IErrorResult) {
                AdLogUtils.w("IRewardedAdListener", "onError...")
            }

        }
    }
}
