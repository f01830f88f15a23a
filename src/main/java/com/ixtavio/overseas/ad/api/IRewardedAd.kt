package com.ixtavio.overseas.ad.api

import android.app.Activity

interface IRewardedAd : IBaseAd {
    fun show(activity: Activity)
}
