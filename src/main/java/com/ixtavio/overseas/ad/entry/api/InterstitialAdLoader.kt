/*
 * Connects BaseAdLoader's generic load pipeline to interstitial ads. transformAd turns the
 * IMultipleAd into an IInterstitialAd with AdResultHelper.parseInterstitialAdResult and branches
 * on whether an ad came back: a null ad goes to onAdError, anything else to onAdTransformed.
 * onAdLoaded finally hands the typed ad to IInterstitialAdListener.onInterstitialAdLoaded.
 */
package com.ixtavio.overseas.ad.entry.api

import android.content.Context
import com.ixtavio.overseas.ad.api.AdCallbackThreadType
import com.ixtavio.overseas.ad.api.IInterstitialAd
import com.ixtavio.overseas.ad.api.IInterstitialAdListener
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.template.TemplateAdType
import com.ixtavio.overseas.ad.cmn.base.manager.AdErrorFactory
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.entry.nv.interapi.BaseAdLoader
import com.ixtavio.overseas.ad.entry.nv.interapi.helper.AdResultHelper

class InterstitialAdLoader(context: Context?, posId: String?, listener: IInterstitialAdListener?) : BaseAdLoader<IInterstitialAd>(context, posId, listener) {

    override var tag: String = "InterstitialAdLoader"

    override fun transformAd(
        multipleAd: IMultipleAd,
        adCallbackThreadOn: AdCallbackThreadType,
        reqAdParams: ReqNativeAdParams
    ) {
        val adResp = AdResultHelper.parseInterstitialAdResult(multipleAd)
        val adError = adResp.adError
        val interstitialAd: IInterstitialAd? = adResp.ad
        // A missing ad is treated as failure. The error is reconstructed through AdErrorFactory
        // from the posId and reqId of the parsed error.
        if (interstitialAd == null) {
            onAdError(AdErrorFactory.createAdError(adError.posId, adError.reqId, adError), adCallbackThreadOn)
        } else {
            // Each result maps to a single ad, hence the fixed single template type.
            onAdTransformed(interstitialAd, adCallbackThreadOn, TemplateAdType.TEMPLATE_TYPE_SINGLE)
        }
    }

    override fun onAdLoaded(result: IInterstitialAd, templateAdType: TemplateAdType) {
        (listener as IInterstitialAdListener?)?.let {
            // A null listener makes this call a no-op.
            it.onInterstitialAdLoaded(result)
        }
    }
}
