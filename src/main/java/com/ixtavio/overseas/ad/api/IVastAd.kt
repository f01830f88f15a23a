package com.ixtavio.overseas.ad.api

import android.app.Activity

/** A VAST video ad played full screen. */
interface IVastAd : IBaseAd {
    fun show(activity: Activity)
}
