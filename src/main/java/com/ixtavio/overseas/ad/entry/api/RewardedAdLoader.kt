/*
 * Plugs rewarded ads into BaseAdLoader. transformAd parses the IMultipleAd with
 * AdResultHelper.parseRewardedAdResult into an IRewardedAd and routes a null ad to onAdError and a
 * real one to onAdTransformed, keeping the caller's callback thread type. onAdLoaded forwards the
 * finished ad to IRewardedAdListener.onRewardedAdLoaded.
 */
package com.ixtavio.overseas.ad.entry.api

import android.content.Context
import com.ixtavio.overseas.ad.api.AdCallbackThreadType
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.IRewardedAd
import com.ixtavio.overseas.ad.api.IRewardedAdListener
import com.ixtavio.overseas.ad.api.template.TemplateAdType
import com.ixtavio.overseas.ad.cmn.base.manager.AdErrorFactory
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.entry.nv.interapi.BaseAdLoader
import com.ixtavio.overseas.ad.entry.nv.interapi.helper.AdResultHelper

class RewardedAdLoader(context: Context?, posId: String?, listener: IRewardedAdListener?) : BaseAdLoader<IRewardedAd>(context, posId, listener) {

    override var tag: String = "RewardedAdLoader"

    override fun transformAd(
        multipleAd: IMultipleAd,
        adCallbackThreadOn: AdCallbackThreadType,
        reqAdParams: ReqNativeAdParams
    ) {
        val adResp = AdResultHelper.parseRewardedAdResult(multipleAd)
        val adError = adResp.adError
        val rewardedAd: IRewardedAd? = adResp.ad
        // Failure is decided solely by a null ad. The reported error is rebuilt through
        // AdErrorFactory from the parsed error's posId and reqId.
        if (rewardedAd == null) {
            onAdError(AdErrorFactory.createAdError(adError.posId, adError.reqId, adError), adCallbackThreadOn)
        } else {
            // Rewarded results are always reported as a single template.
            onAdTransformed(rewardedAd, adCallbackThreadOn, TemplateAdType.TEMPLATE_TYPE_SINGLE)
        }
    }

    override fun onAdLoaded(result: IRewardedAd, templateAdType: TemplateAdType) {
        (listener as IRewardedAdListener?)?.let {
            // Delivery is skipped when no listener was supplied.
            it.onRewardedAdLoaded(result)
        }
    }
}
