package com.ixtavio.overseas.ad.entry.nv.interapi.ad

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.api.IInterstitialAd
import com.ixtavio.overseas.ad.api.IInterstitialAdAction
import com.ixtavio.overseas.ad.api.IRewardedAd
import com.ixtavio.overseas.ad.biz.mix.api.MixInterstitialAdActivity
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.InterstitialAdEvents
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.cmn.base.widget.AdFrameLayout

/**
 * A full-screen picture ad: [show] opens MixInterstitialAdActivity, whose expose, click and
 * dismiss come back here through InterstitialAdEvents.
 */
open class InterstitialAdImpl(adData: AdData, adType: Int, requestType: AdRequestType) :
    AdDataBaseAd(adData, adType, requestType), IInterstitialAd, IRewardedAd {
    private var action: IInterstitialAdAction? = null

    override fun setInterstitialAdAction(action: IInterstitialAdAction?) {
        this.action = action
    }

    override fun show(activity: Activity) {
        InterstitialAdEvents.bind(object : IInterstitialAdAction {
            override fun onAdDismissed() {
                notifyClose()
                action?.onAdDismissed()
                adListener?.onAdDismissed()
            }

            override fun onAdClick() {
                notifyClick()
                action?.onAdClick()
            }

            override fun onAdExpose(view: AdFrameLayout?) {
                notifyExpose()
                action?.onAdExpose(view)
            }
        })
        val intent = Intent(activity, MixInterstitialAdActivity::class.java)
            .putExtra("interstitial_pic", adData.picUrl)
            .putExtra("interstitial_storeUri", adData.storeUri)
        adData.complianceInfo?.let { intent.putExtra("interstitial_complianceinfo", Gson().toJson(it)) }
        activity.startActivity(intent)
    }
}
