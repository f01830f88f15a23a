package com.ixtavio.overseas.ad.entry.nv.interapi.helper

import android.content.Context
import com.ixtavio.overseas.ad.api.IAppOpenAd
import com.ixtavio.overseas.ad.api.IErrorResult
import com.ixtavio.overseas.ad.api.IInterstitialAd
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.IRewardedAd
import com.ixtavio.overseas.ad.api.template.ITemplateAd
import com.ixtavio.overseas.ad.api.template.TemplateAdType
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.cmn.base.AdError
import com.ixtavio.overseas.ad.entry.nv.interapi.ad.NativeTemplateAd

/** Turns a loaded multiple ad into the form a loader asks for, or the error why it can't. */
object AdResultHelper {
    /** One ad of the asked form, or the error. */
    class AdResult<T>(@JvmField val ad: T?, @JvmField val adError: IErrorResult)

    /** The template ads of a result and whether it is a single or a list. */
    class AdResultInfo(@JvmField val adType: TemplateAdType, @JvmField val error: IErrorResult, @JvmField val ads: List<ITemplateAd>?)

    const val ERR_WRONG_FORM = 1108

    private fun noError(ad: IMultipleAd) = AdError(0, "", ad.posId, ad.reqId, ad.chainId)

    private fun wrongForm(ad: IMultipleAd, form: String) =
        AdError(ERR_WRONG_FORM, "the ad of this position is no $form ad", ad.posId, ad.reqId, ad.chainId)

    private fun <T> result(ad: IMultipleAd, value: T?, form: String) =
        AdResult(value, if (value != null) noError(ad) else wrongForm(ad, form))

    @JvmStatic
    fun parseInterstitialAdResult(multipleAd: IMultipleAd): AdResult<IInterstitialAd> =
        result(multipleAd, multipleAd.interstitialAd, "interstitial")

    @JvmStatic
    fun parseRewardedAdResult(multipleAd: IMultipleAd): AdResult<IRewardedAd> =
        result(multipleAd, multipleAd.rewardedAd, "rewarded")

    @JvmStatic
    fun parseAppOpenAdResult(multipleAd: IMultipleAd): AdResult<IAppOpenAd> =
        result(multipleAd, multipleAd.appOpenAd, "app open")

    /** Native and banner positions give a template ad. */
    @JvmStatic
    fun parseTemplateAdResult(context: Context?, multipleAd: IMultipleAd): AdResult<ITemplateAd> {
        val type = ChannelPlacement.PosType.fromValue(multipleAd.adType)
        val templateAd = if (context != null && (type == ChannelPlacement.PosType.NATIVE || type == ChannelPlacement.PosType.BANNER)) {
            templateOf(context, multipleAd)
        } else {
            null
        }
        return result(multipleAd, templateAd, "template")
    }

    @JvmStatic
    fun parseFloatAdResult(context: Context?, multipleAd: IMultipleAd): AdResult<ITemplateAd> {
        val type = ChannelPlacement.PosType.fromValue(multipleAd.adType)
        val templateAd = if (context != null && type == ChannelPlacement.PosType.FLOATER) templateOf(context, multipleAd) else null
        return result(multipleAd, templateAd, "float")
    }

    @JvmStatic
    fun transform(context: Context?, multipleAd: IMultipleAd): AdResultInfo {
        val single = parseTemplateAdResult(context, multipleAd)
        return AdResultInfo(TemplateAdType.TEMPLATE_TYPE_SINGLE, single.adError, single.ad?.let { listOf(it) })
    }

    private fun templateOf(context: Context, multipleAd: IMultipleAd): ITemplateAd? {
        val adData = multipleAd.rawData as? AdData ?: return null
        return NativeTemplateAd(context, adData, multipleAd.adType, multipleAd.adRequestType)
    }
}
