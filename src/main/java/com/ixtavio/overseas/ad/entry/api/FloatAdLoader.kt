/*
 * Specialises BaseAdLoader for floating template ads. transformAd parses the IMultipleAd with
 * AdResultHelper.parseFloatAdResult, which also receives the loader's context, into an
 * ITemplateAd. It then reports either an error or the transformed ad on the requested callback
 * thread. onAdLoaded delivers the result to IFloatAdListener.onFloatAdLoaded.
 */
package com.ixtavio.overseas.ad.entry.api

import android.content.Context
import com.ixtavio.overseas.ad.api.AdCallbackThreadType
import com.ixtavio.overseas.ad.api.IFloatAdListener
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.template.ITemplateAd
import com.ixtavio.overseas.ad.api.template.TemplateAdType
import com.ixtavio.overseas.ad.cmn.base.manager.AdErrorFactory
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.entry.nv.interapi.BaseAdLoader
import com.ixtavio.overseas.ad.entry.nv.interapi.helper.AdResultHelper

class FloatAdLoader(context: Context?, posId: String?, listener: IFloatAdListener?) : BaseAdLoader<ITemplateAd>(context, posId, listener) {

    override var tag: String = "FloatAdLoader"

    override fun transformAd(
        multipleAd: IMultipleAd,
        adCallbackThreadOn: AdCallbackThreadType,
        reqAdParams: ReqNativeAdParams
    ) {
        val adResp = AdResultHelper.parseFloatAdResult(context , multipleAd)
        val adError = adResp.adError
        val floatAd: ITemplateAd? = adResp.ad
        // Only a null ad counts as failure. The error is rebuilt through AdErrorFactory using the
        // posId and reqId carried by the parse result.
        if (floatAd == null) {
            onAdError(AdErrorFactory.createAdError(adError.posId, adError.reqId, adError), adCallbackThreadOn)
        } else {
            // The template type is fixed to single for every float ad.
            onAdTransformed(floatAd, adCallbackThreadOn, TemplateAdType.TEMPLATE_TYPE_SINGLE)
        }
    }

    override fun onAdLoaded(result: ITemplateAd, templateAdType: TemplateAdType) {
        (listener as IFloatAdListener?)?.let {
            // The cast relies on the constructor having handed an IFloatAdListener to the base
            // class; a null listener skips delivery.
            it.onFloatAdLoaded(result)
        }
    }
}
