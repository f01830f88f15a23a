/*
 * Loads template ads for one position and hands them to a list listener. transformAd turns a
 * multiple-ad result into typed ads through AdResultHelper. It sends a null or empty list to the
 * error path and anything else to onAdTransformed. The untyped onAdLoaded override narrows its
 * result to a list of template ads and passes it, with its type, to the listener.
 */
package com.ixtavio.overseas.ad.entry.api

import android.content.Context
import com.ixtavio.overseas.ad.api.AdCallbackThreadType
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.template.ITemplateAd
import com.ixtavio.overseas.ad.api.template.ITemplateAdsListListener
import com.ixtavio.overseas.ad.api.template.TemplateAdType
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.entry.nv.interapi.helper.AdResultHelper
import com.ixtavio.overseas.ad.entry.nv.interapi.BaseAdLoader

class TemplateAdsListLoader(
    context: Context,
    posId: String,
    listener: ITemplateAdsListListener
) : BaseAdLoader<Any>(context, posId, listener) {

    override var tag: String = "TemplateAdsListLoader"

    override fun onAdLoaded(
        result: Any,
        templateAdType: TemplateAdType
    ) {
        onAdLoaded(result as List<ITemplateAd>, templateAdType)
    }

    fun onAdLoaded(
        result: List<ITemplateAd>,
        templateAdType: TemplateAdType
    ) {
        // The nullable cast makes delivery a no-op when no listener is set.
        val tListener = listener as ITemplateAdsListListener?
        tListener?.onTemplateAdLoaded(result, templateAdType)
    }

    override fun transformAd(
        multipleAd: IMultipleAd,
        adCallbackThreadOn: AdCallbackThreadType,
        reqAdParams: ReqNativeAdParams
    ) {
        val adResultInfo: AdResultHelper.AdResultInfo =
            AdResultHelper.transform(context, multipleAd)
        val adType = adResultInfo.adType
        val error = adResultInfo.error
        val ads = adResultInfo.ads
        // A null list and an empty list both count as failure, so the helper's error is reported.
        if (ads.isNullOrEmpty()) {
            onAdError(error, adCallbackThreadOn)
        } else {
            onAdTransformed(ads, adCallbackThreadOn, adType)
        }
    }
}
