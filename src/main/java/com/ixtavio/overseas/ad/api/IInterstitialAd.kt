package com.ixtavio.overseas.ad.api

import android.app.Activity

/** A full-screen ad shown over the given activity. */
interface IInterstitialAd : IBaseAd {
    fun show(activity: Activity)

    fun setInterstitialAdAction(action: IInterstitialAdAction?)
}
