package com.ixtavio.overseas.ad.entry.nv.interapi

import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.api.ITemplateIconListAdsListener
import com.ixtavio.overseas.ad.biz.mix.api.MixAdManager
import com.ixtavio.overseas.ad.biz.mix.api.MixAdRequest
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams

/** Asks the ad server, through the mix request, for the icon-list ads of [posId]; the answer goes to [listener]. */
class TemplateAdLoaderImpl(private val posId: String?, private val listener: ITemplateIconListAdsListener?) : TemplateAdLoader {
    @Suppress("DEPRECATION")
    override fun loadIconListAds(reqNativeAdParams: ReqNativeAdParams?) {
        val request = MixAdRequest.Builder()
            .setPosId(posId)
            .setChainId(reqNativeAdParams?.chainId)
            .setReqId(reqNativeAdParams?.reqId ?: "")
            .setCustomReqId(reqNativeAdParams?.customReqId ?: "")
            .setDataMap(reqNativeAdParams?.dataMap)
            .setAdRequestType(reqNativeAdParams?.adRequestType ?: AdRequestType.REQUEST_NORMAL)
            .build()
        MixAdManager.getInstance().requestMixAdList(null, TIMEOUT_SECONDS, request, listener)
    }

    private companion object {
        const val TIMEOUT_SECONDS = 10L
    }
}
