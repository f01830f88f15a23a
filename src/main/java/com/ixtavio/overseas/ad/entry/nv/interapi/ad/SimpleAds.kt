package com.ixtavio.overseas.ad.entry.nv.interapi.ad

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.api.IAppOpenAd
import com.ixtavio.overseas.ad.api.IFloatAd
import com.ixtavio.overseas.ad.api.INativeAd
import com.ixtavio.overseas.ad.api.IVastAd
import com.ixtavio.overseas.ad.api.delegate.IMixAdActionTemplateDelegate
import com.ixtavio.overseas.ad.biz.mix.api.MixVastAdActivity
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData

/** An app-open ad: shown like an interstitial over the opening activity. */
class AppOpenAdImpl(adData: AdData, adType: Int, requestType: AdRequestType) :
    InterstitialAdImpl(adData, adType, requestType), IAppOpenAd {
    private val delegates = mutableListOf<IMixAdActionTemplateDelegate>()

    override fun addMixAdActionTemplateDelegate(delegate: IMixAdActionTemplateDelegate?) {
        delegate?.let { delegates.add(it) }
    }

    override fun isLoaded(): Boolean = isAdValid()

    override fun destroy() {
        delegates.forEach { it.onDestroy() }
        delegates.clear()
        super.destroy()
    }
}

/** A native ad whose views the host lays out. */
class NativeAdImpl(adData: AdData, adType: Int, requestType: AdRequestType) :
    AdDataBaseAd(adData, adType, requestType), INativeAd, IFloatAd {
    override fun getTitle(): String? = adData.title
    override fun getBody(): String? = adData.adDesc
    override fun getCallToAction(): String? = adData.btnText
    override fun getImageUrl(): String? = adData.picUrl
    override fun getAdvertiser(): String? = adData.advertiser
    override fun onClick(context: Context) = notifyClick()
    override fun onExpose() = notifyExpose()
}

/** A VAST video ad: [show] plays the ad's VAST document in MixVastAdActivity. */
class VastAdImpl(adData: AdData, adType: Int, requestType: AdRequestType) :
    AdDataBaseAd(adData, adType, requestType), IVastAd {
    override fun show(activity: Activity) {
        notifyExpose()
        activity.startActivity(Intent(activity, MixVastAdActivity::class.java).putExtra(MixVastAdActivity.VAST_DATA_KEY, adData.adm))
    }
}
