/*
 * Loads template ads through BaseAdLoader and adds a synchronous cache lookup. loadCacheAd reads
 * AdCacheManager for this position once initialisation has completed. transformAd parses the
 * IMultipleAd, with the loader's context, through AdResultHelper.parseTemplateAdResult and reports
 * either the error or the ad. onAdLoaded delivers the result to
 * ITemplateAdListener.onTemplateAdLoaded.
 */
package com.ixtavio.overseas.ad.entry.api

import android.content.Context
import com.ixtavio.overseas.ad.api.AdCallbackThreadType
import com.ixtavio.overseas.ad.api.AdInitCallbacks
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.template.ITemplateAd
import com.ixtavio.overseas.ad.api.template.ITemplateAdListener
import com.ixtavio.overseas.ad.api.template.TemplateAdType
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.entry.nv.interapi.AdCacheManager
import com.ixtavio.overseas.ad.entry.nv.interapi.BaseAdLoader
import com.ixtavio.overseas.ad.entry.nv.interapi.helper.AdResultHelper

class TemplateAdLoader(context: Context?, private val mPosId: String?, listener: ITemplateAdListener?)
    : BaseAdLoader<ITemplateAd>(context, mPosId, listener) {

    override var tag: String = "TemplateAdLoader"

    /**
     * The position id is kept in its own field so that this method can query the cache with it.
     */
    fun loadCacheAd(): ITemplateAd? {
        // Before initialisation completes, the method returns null without touching the cache.
        if(!AdInitCallbacks.getHasInitComplete()){
            return null
        }
        // A null position id is queried as the empty string.
        return AdCacheManager.getInstance().queryCacheAd(mPosId ?: "")
    }

    override fun transformAd(
        multipleAd: IMultipleAd,
        adCallbackThreadOn: AdCallbackThreadType,
        reqAdParams: ReqNativeAdParams
    ) {
        val adResp = AdResultHelper.parseTemplateAdResult(context , multipleAd)
        val templateAd: ITemplateAd? = adResp.ad
        val adError = adResp.adError
        if (templateAd == null) {
            // Unlike the other loaders, this one passes the parsed error on as-is, without
            // rebuilding it through AdErrorFactory.
            onAdError(adError, adCallbackThreadOn)
        } else {
            onAdTransformed(templateAd, adCallbackThreadOn, TemplateAdType.TEMPLATE_TYPE_SINGLE)
        }
    }

    override fun onAdLoaded(result: ITemplateAd, templateAdType: TemplateAdType) {
        (listener as ITemplateAdListener?)?.let {
            // A null listener makes this call a no-op.
            it.onTemplateAdLoaded(result)
        }
    }

}
