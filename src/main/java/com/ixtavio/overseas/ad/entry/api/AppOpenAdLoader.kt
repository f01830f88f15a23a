/*
 * Adapts the shared BaseAdLoader flow to app-open ads. transformAd converts the raw IMultipleAd
 * into an IAppOpenAd through AdResultHelper.parseAppOpenAdResult and sends the outcome to
 * onAdError or onAdTransformed. onAdLoaded then delivers the typed ad to
 * IAppOpenAdListener.onAppOpenAdLoaded. The callback thread type passes through unchanged to both
 * outcomes.
 */
package com.ixtavio.overseas.ad.entry.api

import android.content.Context
import com.ixtavio.overseas.ad.api.AdCallbackThreadType
import com.ixtavio.overseas.ad.api.IAppOpenAd
import com.ixtavio.overseas.ad.api.IAppOpenAdListener
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.template.TemplateAdType
import com.ixtavio.overseas.ad.cmn.base.manager.AdErrorFactory
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.entry.nv.interapi.BaseAdLoader
import com.ixtavio.overseas.ad.entry.nv.interapi.helper.AdResultHelper

class AppOpenAdLoader(context: Context?, posId: String?, listener: IAppOpenAdListener?) : BaseAdLoader<IAppOpenAd>(context, posId, listener) {
    override var tag: String = "AppOpenAdLoader"

    override fun transformAd(
        multipleAd: IMultipleAd,
        adCallbackThreadOn: AdCallbackThreadType,
        reqAdParams: ReqNativeAdParams
    ) {
        val adResp = AdResultHelper.parseAppOpenAdResult(multipleAd)
        val adError = adResp.adError
        val appOpenAd: IAppOpenAd? = adResp.ad
        // A null ad is the only failure test. The parse result's error is rebuilt through
        // AdErrorFactory from its own posId and reqId before it is reported.
        if (appOpenAd == null) {
            onAdError(AdErrorFactory.createAdError(adError.posId, adError.reqId, adError), adCallbackThreadOn)
        } else {
            // One parsed result always yields one ad, so the template type is fixed to single.
            onAdTransformed(appOpenAd, adCallbackThreadOn, TemplateAdType.TEMPLATE_TYPE_SINGLE)
        }
    }

    override fun onAdLoaded(result: IAppOpenAd, templateAdType: TemplateAdType) {
        (listener as IAppOpenAdListener?)?.let {
            // The listener is cast back to the type the constructor accepted, and a null listener
            // turns the delivery into a no-op.
            it.onAppOpenAdLoaded(result)
        }
    }
}
