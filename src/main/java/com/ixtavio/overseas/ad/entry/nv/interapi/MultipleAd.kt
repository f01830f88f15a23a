package com.ixtavio.overseas.ad.entry.nv.interapi

import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.api.IAppOpenAd
import com.ixtavio.overseas.ad.api.IBannerAd
import com.ixtavio.overseas.ad.api.IFloatAd
import com.ixtavio.overseas.ad.api.IInterstitialAd
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.INativeAd
import com.ixtavio.overseas.ad.api.IRewardedAd
import com.ixtavio.overseas.ad.api.IVastAd
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.entry.nv.interapi.ad.AdDataBaseAd
import com.ixtavio.overseas.ad.entry.nv.interapi.ad.AppOpenAdImpl
import com.ixtavio.overseas.ad.entry.nv.interapi.ad.InterstitialAdImpl
import com.ixtavio.overseas.ad.entry.nv.interapi.ad.NativeAdImpl
import com.ixtavio.overseas.ad.entry.nv.interapi.ad.VastAdImpl

/**
 * The loaded ad of a position, offered in the form its position type gives (the other forms
 * are null). Ad types are ChannelPlacement.PosType values.
 */
class MultipleAd(adData: AdData, requestType: AdRequestType) :
    AdDataBaseAd(adData, adData.posType, requestType), IMultipleAd {

    private val posType: ChannelPlacement.PosType? get() = ChannelPlacement.PosType.fromValue(adData.posType)

    override fun getFloatAd(): IFloatAd? =
        if (posType == ChannelPlacement.PosType.FLOATER) NativeAdImpl(adData, adData.posType, adRequestType) else null

    override fun getBannerAd(): IBannerAd? = null

    override fun getRewardedAd(): IRewardedAd? =
        if (posType == ChannelPlacement.PosType.REWARDED) InterstitialAdImpl(adData, adData.posType, adRequestType) else null

    override fun getInterstitialAd(): IInterstitialAd? =
        if (posType == ChannelPlacement.PosType.INTERSTITIAL) InterstitialAdImpl(adData, adData.posType, adRequestType) else null

    override fun getNativeAd(): INativeAd? =
        if (posType == ChannelPlacement.PosType.NATIVE || posType == ChannelPlacement.PosType.BANNER) {
            NativeAdImpl(adData, adData.posType, adRequestType)
        } else {
            null
        }

    override fun getVastAd(): IVastAd? = if (adData.isVideo && !adData.adm.isNullOrEmpty()) VastAdImpl(adData, adData.posType, adRequestType) else null

    override fun getAppOpenAd(): IAppOpenAd? =
        if (posType == ChannelPlacement.PosType.APP_OPEN) AppOpenAdImpl(adData, adData.posType, adRequestType) else null

    override fun getAdType(): Int = adData.posType
}
