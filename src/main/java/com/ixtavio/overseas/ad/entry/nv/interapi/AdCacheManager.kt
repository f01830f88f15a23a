package com.ixtavio.overseas.ad.entry.nv.interapi

import android.content.Context
import com.ixtavio.ad.overseas.base.utils.AppContext
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.IMultipleAdListener
import com.ixtavio.overseas.ad.api.params.InitParams
import com.ixtavio.overseas.ad.api.template.ITemplateAd
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.entry.nv.interapi.helper.AdResultHelper

/** Ads loaded before, still valid, by position; new ones are loaded through [NativeAdManager], which keeps them. */
class AdCacheManager private constructor() {
    fun init(context: Context, initParams: InitParams?) {
        NativeAdManager.getInstance().init(context, initParams)
    }

    fun loadAd(context: Context?, posId: String, params: ReqNativeAdParams?, listener: IMultipleAdListener?) {
        NativeAdManager.getInstance().loadAd(context, posId, params, listener)
    }

    fun loadCacheAd(posId: String?): IMultipleAd? = NativeAdManager.getInstance().getCacheAd(posId)

    fun queryCacheAd(posId: String): ITemplateAd? {
        val multipleAd = NativeAdManager.getInstance().getCacheAd(posId) ?: return null
        return AdResultHelper.parseTemplateAdResult(AppContext.get(), multipleAd).ad
    }

    companion object {
        private val INSTANCE = AdCacheManager()

        @JvmStatic
        fun getInstance(): AdCacheManager = INSTANCE
    }
}
