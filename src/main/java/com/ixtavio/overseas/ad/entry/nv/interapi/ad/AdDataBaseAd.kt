package com.ixtavio.overseas.ad.entry.nv.interapi.ad

import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.api.IAdListener
import com.ixtavio.overseas.ad.api.IBaseAd
import com.ixtavio.overseas.ad.api.utils.EventReportUtils
import com.ixtavio.overseas.ad.api.utils.TrackingUrlReporter
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.strategy.interapi.frequency.AdFrequencyManager
import com.ixtavio.ad.overseas.base.utils.AppContext
import com.ixtavio.overseas.ad.api.IAdEntity
import com.ixtavio.overseas.ad.api.utils.ActionUtils

/**
 * An ad of the SDK's ad server over its [AdData]: the shared state of every ad form, and what
 * happens on exposure, click and close (reports, tracking URLs, frequency count, landing page).
 */
open class AdDataBaseAd(
    @JvmField val adData: AdData,
    private val adType: Int,
    private val requestType: AdRequestType
) : IBaseAd {
    protected var adListener: IAdListener? = null
    private var destroyed = false
    private var exposed = false

    override fun registerAdListener(iAdListener: IAdListener?) {
        adListener = iAdListener
    }

    override fun unregisterAdListener() {
        adListener = null
    }

    override fun destroy() {
        destroyed = true
        adListener = null
    }

    override fun isDestroyed(): Boolean = destroyed
    override fun getRawData(): Any = adData
    override fun getAdId(): String? = adData.id
    override fun getRankId(): String? = adData.id
    override fun getAdType(): Int = adType
    override fun getChannel(): Int = adData.channel?.toIntOrNull() ?: 0
    override fun getStoreType(): Int = adData.storeType
    override fun getAdRequestType(): AdRequestType = requestType
    override fun getReqId(): String? = adData.reqId
    override fun isAdValid(): Boolean = !destroyed && adData.isAdValid
    override fun isVideo(): Boolean = adData.isVideo
    override fun getChainId(): String? = adData.chainId
    override fun getCustomReqId(): String? = adData.customReqId
    @Deprecated("Deprecated in IBaseAd")
    override fun getCreative(): Int = adData.creative
    override fun setCustomReqId(id: String?) {
        adData.customReqId = id
    }
    override fun setReqId(id: String?) {
        adData.reqId = id
    }
    override fun getCostTime(): Long = adData.costTime
    override fun setAsDestroyed() {
        destroyed = true
    }
    override fun isEarnedReward(): Boolean = false
    override fun getAdSource(): String? = adData.adSource
    override fun getPosId(): String? = adData.posId
    override fun getPosType(): Int = adData.posType
    override fun getPosStyle(): Int = adData.posStyle
    override fun getPlacementId(): String? = adData.placementId

    /** The ad is on screen: counted once for frequency, reported and its expose URLs called. */
    fun notifyExpose() {
        if (exposed || destroyed) return
        exposed = true
        AdFrequencyManager.recordAdExpTime(AppContext.get(), adData.posId)
        EventReportUtils.recordAdExpEvent(this)
        TrackingUrlReporter.report(adData.getEventUrlList(IAdEntity.TRACK_TYPE_EXPOSE_BEGIN))
        adListener?.onAdExpose()
    }

    /** The ad was clicked: reported, click URLs called, and its landing page opened. */
    fun notifyClick() {
        if (destroyed) return
        EventReportUtils.reportClick(this)
        TrackingUrlReporter.report(adData.getEventUrlList(IAdEntity.TRACK_TYPE_CLICK))
        ActionUtils.executeBrowserWeb(adData.targetUrl, adData.h5OpenMethod, null)
        adListener?.onAdClick()
    }

    /** The user closed the ad. */
    fun notifyClose() {
        if (destroyed) return
        EventReportUtils.reportClose(this)
        TrackingUrlReporter.report(adData.getEventUrlList(IAdEntity.TRACK_TYPE_EXPOSE_END))
        adListener?.onAdClose()
    }
}
