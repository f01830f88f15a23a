package com.ixtavio.overseas.ad.entry.nv.interapi

import com.ixtavio.ad.overseas.base.utils.AppContext
import com.ixtavio.overseas.ad.api.template.ITemplateAd
import com.ixtavio.overseas.ad.entry.nv.interapi.helper.AdResultHelper

/** Ads loaded before, still valid, by position. */
class AdCacheManager private constructor() {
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
