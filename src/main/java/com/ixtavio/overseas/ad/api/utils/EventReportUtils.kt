/*
 * Turns ad lifecycle moments (close, fetch success or failure, exposure, show, click, play,
 * interception and third-party SDK init failure) into flat string maps and passes each one to
 * OverseasEventDelegate.onEvent. Most reports check that reporting is enabled and that their main
 * input is non-null. The work then runs in a fire-and-forget coroutine on Dispatchers.IO, so the
 * caller returns before the map is built or sent. Most maps start from getCmnEventMap, which seeds
 * appId, and then add a dataType tag, request identifiers and per-position AdConfigDelegate
 * lookups. Show success and failure share recordAdShowEvent, and no state is kept between calls.
 */
package com.ixtavio.overseas.ad.api.utils

import android.Manifest
import android.content.Context
import android.util.ArrayMap

import codec.ReportEncoder
import com.ixtavio.ad.overseas.base.delegate.OverseasEventDelegate
import com.ixtavio.ad.overseas.base.utils.AdLog
import com.ixtavio.ad.overseas.base.utils.DeepLinkLauncher
import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.api.FeedbackReason
import com.ixtavio.overseas.ad.api.IAdData
import com.ixtavio.overseas.ad.api.IBaseAd
import com.ixtavio.overseas.ad.api.IErrorResult
import com.ixtavio.overseas.ad.cmn.base.OverseasAdSdk
import com.ixtavio.overseas.ad.cmn.base.delegate.AdConfigDelegate
import com.ixtavio.overseas.ad.cmn.base.manager.AdErrorFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import permission.PermissionUtils as PermissionUtil

object EventReportUtils {
    /**
     * 广告关闭上报
     *
     * @param baseAd
     */
    @JvmStatic
    fun reportClose(baseAd: IBaseAd?) {
        // Passes FeedbackReason.NONE.code, which the two-argument overload treats as no feedback,
        // so this close event never carries a feedback key.
        reportClose(baseAd, FeedbackReason.NONE.code)
    }

    /**
     * 广告关闭上报
     *
     * @param baseAd
     * @param feedbackReason
     */
    @JvmStatic
    fun reportClose(baseAd: IBaseAd?, feedbackReason: Int?) {
        // The enabled check comes before the null checks, so when reporting is off a null ad or
        // reason is not even logged.
        if (!OverseasEventDelegate.isEnabled()) {
            return
        }
        if (baseAd == null) {
            AdLog.w(
                "OVERSEAS_AD:REPORT:EventReportUtils",
                "recordAdCloseEvent OVERSEAS_AD:REPORT_AD_CLOSE  ad is null !!!"
            )
            return
        }
        // A null reason aborts the report rather than being treated as NONE; a caller with no
        // reason can use the one-argument overload instead.
        if (feedbackReason == null) {
            AdLog.w(
                "OVERSEAS_AD:REPORT:EventReportUtils",
                "recordAdCloseEvent OVERSEAS_AD:REPORT_AD_CLOSE  feedbackReason  is null !!!"
            )
            return
        }
        // A destroyed ad produces no close event and no log line, so closing an already-destroyed
        // ad is silently ignored.
        if (baseAd.isDestroyed()) {
            return
        }
        // A new CoroutineScope is created per call and is never cancelled or joined. The outer
        // catch only covers failure to launch, while anything thrown while reading the ad or
        // sending is caught inside the coroutine.
        try {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // The ad's getters are read on the IO thread after this method has returned,
                    // so the values reflect the ad's state at that later moment, not at the call.
                    val map = getCmnEventMap()
                    map["dataType"] = "mix_fr_close"
                    map["chainId"] = baseAd.getChainId()
                    // traceId is filled with the same chain id as chainId.
                    map["traceId"] = baseAd.getChainId()
                    map["adPos"] = baseAd.getPosId()
                    map["mdPos"] = baseAd.getPlacementId()
                    // Booleans are encoded as "1" or "0" because the map holds only strings;
                    // isRewardGet, isCache and reqRet follow the same convention.
                    map["isVideoAd"] = if (baseAd.isVideo()) "1" else "0"
                    map["placementId"] = baseAd.placementId
                    map["stgId"] = AdConfigDelegate.getStrategyId(baseAd.getPosId())
                    map["customReqId"] = baseAd.getCustomReqId()
                    map["reqId"] = baseAd.getReqId()
                    map["adId"] = baseAd.getAdId()
                    map["adSpec"] = baseAd.getCreative().toString()
                    map["adSource"] = AdConfigDelegate.getAdSource(baseAd.getChannel())
                    map["isRewardGet"] = if (baseAd.isEarnedReward()) "1" else "0"
                    map["sdkVersion"] = DeepLinkLauncher.getSdkVersion()
                    map["sttype"] = AdConfigDelegate.getStType(baseAd.getPosId()).toString()
                    // The feedback key is present only for a real reason. With NONE.code the map
                    // has no feedback entry at all, not an empty one.
                    if (FeedbackReason.NONE.code != feedbackReason) {
                        map["feedback"] = feedbackReason.toString()
                    }
                    map["posType"] = baseAd.getPosType().toString()
                    map["posStyle"] = baseAd.getPosStyle().toString()
                    // A missing request type is reported as AdRequestType.UNKNOW's value, so
                    // reqType is never null in the map; ad-based reports use the same fallback.
                    map["reqType"] = (baseAd.getAdRequestType()?.value
                        ?: AdRequestType.UNKNOW.value).toString()
                    AdLog.d("OVERSEAS_AD:REPORT:EventReportUtils", "reportClose OVERSEAS_AD:REPORT_AD_CLOSE map=$map")
                    // Sent with the context held by OverseasAdSdk.getConfig(), read on the IO
                    // thread at send time.
                    OverseasEventDelegate.onEvent(OverseasAdSdk.getConfig().context, map)
                } catch (e: Exception) {
                    AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
                }
            }
        } catch (e: Exception) {
            AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
        }
    }

    /**
     * 广告拉取成功上报
     */
    @JvmStatic
    fun recordAdResEventSuccess(baseAd: IBaseAd?, isCache:Boolean?, ret: String?) {
        // Unlike reportClose, the null check runs before the enabled check, so a null ad is logged
        // as a warning even when reporting is off.
        if (baseAd == null) {
            AdLog.w(
                "OVERSEAS_AD:REPORT:EventReportUtils",
                "recordAdResEventSuccess OVERSEAS_AD:REPORT_AD_RES  baseAd is null !!!"
            )
            return
        }
        try {
            if (!OverseasEventDelegate.isEnabled()) {
                return
            }
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Logs the coroutine context and thread name, which shows which thread the
                    // report was built on.
                    AdLog.d("OVERSEAS_AD:REPORT:EventReportUtils", "recordAdResEventSuccess coroutine=$coroutineContext, thread=" + Thread.currentThread().name + " ")
                    val posId = baseAd.getPosId()
                    val channel = baseAd.getChannel()
                    // This report builds its own ArrayMap with capacity 16 and sets appId itself
                    // instead of using getCmnEventMap.
                    val map = ArrayMap<String, String?>(16)
                    map["appId"] = OverseasAdSdk.getConfig().appId
                    map["dataType"] = "mix_fr_res"
                    map["chainId"] = baseAd.chainId
                    // lastChainId gets the same value as chainId here; only the deprecated
                    // overload lets the two differ.
                    map["lastChainId"] = baseAd.chainId
                    map["customReqId"] = baseAd.customReqId
                    map["reqId"] = baseAd.reqId
                    map["mdPos"] = baseAd.placementId
                    map["adPos"] = posId
                    map["placementId"] = baseAd.placementId

                    // A null isCache is reported as "0", the same as false.
                    map["isCache"] = if (isCache == true) "1" else "0"
                    map["stgId"] = AdConfigDelegate.getStrategyId(posId)
                    map["adSource"] = AdConfigDelegate.getAdSource(channel)
                    // reqRet "1" marks a successful fetch. recordAdResEventError sends the same
                    // dataType "mix_fr_res" with reqRet "0" and an errCode, so success and failure
                    // share one event type.
                    map["reqRet"] = "1"
                    map["sdkVersion"] = DeepLinkLauncher.getSdkVersion()
                    map["expIds"] = AdConfigDelegate.getExpIds(posId)
                    map["sttype"] = AdConfigDelegate.getStType(posId).toString()
                    map["adId"] = baseAd.adId
                    // The ret argument and the adServerSource, offlineShow and matSpec keys are
                    // written only when the channel is 5 and rawData is an IAdData. For any other
                    // ad, ret is not reported.
                    if (channel == 5 && baseAd.rawData is IAdData) {
                        val entity = baseAd.rawData as IAdData
                        map["ret"] = ret
                        map["adServerSource"] = entity.admSource.toString()
                        map["offlineShow"] = if (entity.offlineShow) "1" else "0"
                        map["matSpec"] = entity.matSpec.toString()
                    }
                    map["posType"] = baseAd.posType.toString()
                    map["posStyle"] = baseAd.posStyle.toString()
                    map["reqType"] = (baseAd.adRequestType?.value
                        ?: AdRequestType.UNKNOW.value).toString()
                    AdLog.d("OVERSEAS_AD:REPORT:EventReportUtils", "recordAdResEventSuccess   OVERSEAS_AD:REPORT_AD_RES map=$map")
                    OverseasEventDelegate.onEvent(OverseasAdSdk.getConfig().context, map)
                } catch (e: Exception) {
                    AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
                }
            }
        } catch (e: Exception) {
            AdLogUtils.e("OVERSEAS_AD:REPORT:EventReportUtils", e)
        }
    }

    /**
     * 广告拉取成功上报
     *
     * @param customReqId
     * @param reqId
     * @param chainId
     * @param lastChainId
     * @param channel
     * @param posId
     * @param placementId
     * @param adId
     * @param adServerSource
     * @param offlineShow
     * @param posType
     * @param posStyle
     * @param matSpec
     * @param adRequestType
     */
    @Deprecated("Use {@link #recordAdResEventSuccess(BaseAd, boolean, String)} instead")
    @JvmStatic
    fun recordAdResEventSuccess(
        customReqId: String,
        reqId: String,
        chainId: String?,
        lastChainId: String?,
        channel: Int?,
        posId: String?,
        placementId: String?,
        adId: String?,
        adServerSource: String?,
        offlineShow: String?,
        posType: String?,
        posStyle: String?,
        matSpec: String?,
        adRequestType: AdRequestType?
    ) {
        // Deprecated form that takes every field as a separate argument. chainId and lastChainId
        // are passed independently, and cache status is not a parameter but is derived from the
        // request type.
        try {
            if (!OverseasEventDelegate.isEnabled()) {
                return
            }
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    AdLog.d("OVERSEAS_AD:REPORT:EventReportUtils", "recordAdResEventSuccess coroutine=$coroutineContext, thread=" + Thread.currentThread().name + " ")
                    val map = ArrayMap<String, String?>(16)
                    map["appId"] = OverseasAdSdk.getConfig().appId
                    map["dataType"] = "mix_fr_res"
                    map["chainId"] = chainId
                    map["lastChainId"] = lastChainId
                    map["customReqId"] = customReqId
                    map["reqId"] = reqId
                    map["mdPos"] = placementId
                    map["adPos"] = posId
                    map["placementId"] = placementId

                    // Cache status is inferred: "1" only when adRequestType is
                    // REQUEST_ONLY_USE_CACHE, and "0" for any other type or for null.
                    map["isCache"] = if (adRequestType == AdRequestType.REQUEST_ONLY_USE_CACHE) "1" else "0"
                    map["reqType"] = (adRequestType?.value
                        ?: AdRequestType.UNKNOW.value).toString()
                    map["stgId"] =
                        AdConfigDelegate.getStrategyId(posId)
                    // A null channel is looked up as 0.
                    map["adSource"] = AdConfigDelegate.getAdSource(
                        channel ?: 0)
                    map["reqRet"] = "1"
                    map["sdkVersion"] = DeepLinkLauncher.getSdkVersion()
                    map["expIds"] = AdConfigDelegate.getExpIds(posId)
                    map["sttype"] = AdConfigDelegate.getStType(posId).toString()
                    map["adId"] = adId
                    // Only adServerSource and offlineShow depend on channel 5 here. matSpec is
                    // written for every channel, and there is no rawData type check because the
                    // values arrive as arguments.
                    if (channel == 5) {
                        map["adServerSource"] = adServerSource
                        map["offlineShow"] = offlineShow
                    }
                    map["posType"] = posType
                    map["posStyle"] = posStyle
                    map["matSpec"] = matSpec
                    AdLog.d("OVERSEAS_AD:REPORT:EventReportUtils", "recordAdResEventSuccess  OVERSEAS_AD:REPORT_AD_RES map=$map")
                    OverseasEventDelegate.onEvent(OverseasAdSdk.getConfig().context, map)
                } catch (e: Exception) {
                    AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
                }
            }
        } catch (e: Exception) {
            AdLogUtils.e("OVERSEAS_AD:REPORT:EventReportUtils", e)
        }
    }

    /**
     * (发生错误时上报)广告拉取失败上报
     *
     * @param thirdErrorResult
     */
    @JvmStatic
    fun recordAdResEventError(thirdErrorResult: IErrorResult?, isCache:Boolean?, adRequestType: AdRequestType?) {
        // A null result is rejected with a warning before the enabled check.
        if (thirdErrorResult == null) {
            AdLog.w(
                "OVERSEAS_AD:REPORT:EventReportUtils",
                "recordAdResEventError OVERSEAS_AD:REPORT_AD_RES  thirdErrorResult is null !!!"
            )
            return
        }
        try {
            if (!OverseasEventDelegate.isEnabled()) {
                return
            }
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val map = ArrayMap<String, String?>(16)
                    map["appId"] = OverseasAdSdk.getConfig().appId
                    map["dataType"] = "mix_fr_res"
                    // All identifiers come from the error result, and its chainId is written to
                    // both chainId and lastChainId.
                    map["chainId"] = thirdErrorResult.chainId
                    map["lastChainId"] = thirdErrorResult.chainId
                    map["customReqId"] = thirdErrorResult.customReqId
                    map["reqId"] = thirdErrorResult.reqId
                    map["mdPos"] = thirdErrorResult.placementId
                    map["adPos"] = thirdErrorResult.posId
                    map["placementId"] = thirdErrorResult.placementId

                    map["reqType"] = (adRequestType?.value
                        ?: AdRequestType.UNKNOW.value).toString()
                    map["isCache"] = if (isCache == true) "1" else "0"
                    map["stgId"] =
                        AdConfigDelegate.getStrategyId(thirdErrorResult.posId)
                    // adSource is resolved from the failed request's channel, so the failure is
                    // tagged with that source.
                    map["adSource"] = AdConfigDelegate.getAdSource(thirdErrorResult.channel)
                    // reqRet "0" together with errCode separates a failed fetch from the success
                    // reports that share dataType "mix_fr_res".
                    map["reqRet"] = "0"
                    map["errCode"] = thirdErrorResult.errCode.toString()
                    map["sdkVersion"] = DeepLinkLauncher.getSdkVersion()
                    map["expIds"] = AdConfigDelegate.getExpIds(thirdErrorResult.posId)
                    map["sttype"] =
                        AdConfigDelegate.getStType(thirdErrorResult.posId).toString()

                    map["reqType"] = thirdErrorResult.adRequestType.value.toString()
                    AdLog.d(
                        "OVERSEAS_AD:REPORT:EventReportUtils",
                        "recordAdResEventError   OVERSEAS_AD:REPORT_AD_RES map=$map"
                    )
                    OverseasEventDelegate.onEvent(OverseasAdSdk.getConfig().context, map)
                } catch (e: Exception) {
                    AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
                }
            }
        } catch (e: Exception) {
            AdLogUtils.e("OVERSEAS_AD:REPORT:EventReportUtils", e)
        }
    }

    /**
     * (发生错误时上报)广告拉取失败上报
     *
     * @param chainId
     * @param adPos
     * @param isCache
     * @param thirdErrorResult
     */
    @Deprecated("Use {@link #recordAdResEventError(IErrorResult, boolean, AdRequestType} instead")
    @JvmStatic
    fun recordAdResEventError(chainId: String?, adPos: String?, isCache:Boolean?, thirdErrorResult: IErrorResult?) {
        // Deprecated form. chainId and adPos come from the caller while the other identifiers come
        // from the error result, so chainId and lastChainId may differ.
        if (thirdErrorResult == null) {
            AdLog.w(
                "OVERSEAS_AD:REPORT:EventReportUtils",
                "recordAdResEventError OVERSEAS_AD:REPORT_AD_RES  thirdErrorResult is null !!!"
            )
            return
        }
        try {
            if (!OverseasEventDelegate.isEnabled()) {
                return
            }
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val map = ArrayMap<String, String?>(16)
                    map["appId"] = OverseasAdSdk.getConfig().appId
                    map["dataType"] = "mix_fr_res"
                    map["chainId"] = chainId
                    map["lastChainId"] = thirdErrorResult.chainId
                    map["customReqId"] = thirdErrorResult.customReqId
                    map["reqId"] = thirdErrorResult.reqId
                    map["mdPos"] = thirdErrorResult.placementId
                    map["adPos"] = adPos
                    map["placementId"] = thirdErrorResult.placementId

                    map["isCache"] = if (isCache == true) "1" else "0"
                    // The strategy id, expIds and sttype lookups use the caller's adPos, not
                    // thirdErrorResult.posId.
                    map["stgId"] = AdConfigDelegate.getStrategyId(adPos)
                    map["adSource"] = AdConfigDelegate.getAdSource(thirdErrorResult.channel)
                    map["reqRet"] = "0"
                    map["errCode"] = thirdErrorResult.errCode.toString()
                    map["sdkVersion"] = DeepLinkLauncher.getSdkVersion()
                    map["expIds"] = AdConfigDelegate.getExpIds(adPos)
                    map["sttype"] =
                        AdConfigDelegate.getStType(adPos).toString()

                    // The result's request type is null-checked here and falls back to UNKNOW's
                    // value.
                    map["reqType"] = (thirdErrorResult.adRequestType?.value
                        ?: AdRequestType.UNKNOW.value).toString()
                    AdLog.d(
                        "OVERSEAS_AD:REPORT:EventReportUtils",
                        "recordAdResEventError   OVERSEAS_AD:REPORT_AD_RES  map=$map"
                    )
                    OverseasEventDelegate.onEvent(OverseasAdSdk.getConfig().context, map)
                } catch (e: Exception) {
                    AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
                }
            }
        } catch (e: Exception) {
            AdLogUtils.e("OVERSEAS_AD:REPORT:EventReportUtils", e)
        }
    }

    /**
     * Builds a fresh map on every call, seeded with appId from the SDK config, so each coroutine
     * owns its map and nothing is shared. The capacity of 10 is only an initial size; ArrayMap
     * grows as reports such as close or play add more keys.
     */
    private fun getCmnEventMap(): MutableMap<String, String?> {
        val map: MutableMap<String, String?> = ArrayMap(10)
        map["appId"] = OverseasAdSdk.getConfig().appId
        return map
    }

    /**
     * 广告曝光上报
     *
     * @param baseAd
     */
    @JvmStatic
    fun recordAdExpEvent(baseAd: IBaseAd?) {
        // The enabled check comes first, then the null check. A null ad is logged at debug level
        // here rather than as a warning.
        try {
            if (!OverseasEventDelegate.isEnabled()) {
                return
            }
            if (baseAd == null) {
                AdLog.d(
                    "OVERSEAS_AD:REPORT:EventReportUtils",
                    "recordAdExpEvent: OVERSEAS_AD:REPORT_AD_EXPOSE  baseAd == null"
                )
                return
            }
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val map = getCmnEventMap()
                    map["dataType"] = "mix_fr_expose"
                    map["chainId"] = baseAd.getChainId()
                    map["traceId"] = baseAd.getChainId()
                    map["mdPos"] = baseAd.getPlacementId()
                    map["adPos"] = baseAd.getPosId()
                    map["placementId"] = baseAd.getPlacementId()
                    map["stgId"] = AdConfigDelegate.getStrategyId(baseAd.getPosId())
                    map["customReqId"] = baseAd.getCustomReqId()
                    map["reqId"] = baseAd.getReqId()
                    map["adSpec"] = baseAd.getCreative().toString()
                    map["adSource"] = AdConfigDelegate.getAdSource(baseAd.getChannel())
                    map["sdkVersion"] = DeepLinkLauncher.getSdkVersion()
                    map["expIds"] = AdConfigDelegate.getExpIds(baseAd.getPosId())
                    map["sttype"] =
                        AdConfigDelegate.getStType(baseAd.getPosId()).toString()
                    map["adId"] = baseAd.getAdId()
                    map["posType"] = baseAd.getPosType().toString()
                    map["posStyle"] = baseAd.getPosStyle().toString()
                    map["reqType"] = (baseAd.getAdRequestType()?.value
                        ?: AdRequestType.UNKNOW.value).toString()
                    AdLog.d(
                        "OVERSEAS_AD:REPORT:EventReportUtils",
                        "recordAdExpEvent  OVERSEAS_AD:REPORT_AD_EXPOSE map=$map"
                    )
                    // The token is ReportEncoder's encoding of the adId and adSource joined by
                    // "&". The adSource lookup is the same one used for the map's adSource key.
                    val token: String = ReportEncoder.encode(
                        (baseAd.getAdId() + "&"
                                + AdConfigDelegate.getAdSource(baseAd.getChannel()))
                    )
                    // Each "-" in the token is replaced by "$" before it is passed on as the
                    // source argument.
                    val source = token.replace("-", "$");
                    // Exposure is the only report here that uses the four-argument onEvent. It
                    // passes the fixed code "102" and the token alongside the map.
                    OverseasEventDelegate.onEvent(
                        OverseasAdSdk.getConfig().context,
                        map,
                        "102",
                        source
                    )
                } catch (e: Exception) {
                    AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
                }
            }
        } catch (e: Exception) {
            AdLogUtils.e("OVERSEAS_AD:REPORT:EventReportUtils", e)
        }
    }

    /**
     * Shared builder for the "mix_fr_show" event behind reportShowSuccess and reportShowError. It
     * does its own enabled check, so those callers skip it. posId and placementId are non-null,
     * which is why the error path substitutes empty strings.
     */
    private fun recordAdShowEvent(
        chainId: String?,
        customReqId: String?,
        reqId: String?,
        posId: String,
        placementId: String,
        adSource: String?,
        isSuccess: Boolean?,
        errCode: Int?,
        costTime: Long?,
        adId: String?,
        posType: String?,
        posStyle: String?,
        adRequestType: AdRequestType?
    ) {
        try {
            if (!OverseasEventDelegate.isEnabled()) {
                return
            }
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val map = getCmnEventMap()
                    map["dataType"] = "mix_fr_show"
                    map["chainId"] = chainId
                    map["customReqId"] = customReqId
                    map["reqId"] = reqId
                    map["mdPos"] = placementId
                    map["adPos"] = posId
                    map["placementId"] = placementId
                    map["stgId"] = AdConfigDelegate.getStrategyId(posId)
                    map["adSource"] = adSource
                    // reqRet is "1" only when isSuccess is true; false and null both give "0".
                    map["reqRet"] = if (isSuccess == true) "1" else "0"
                    // A null errCode or costTime becomes the text "null" through Kotlin's nullable
                    // toString, not an empty string or a missing key.
                    map["errCode"] = errCode.toString()
                    map["costTime"] = costTime.toString()
                    map["sdkVersion"] = DeepLinkLauncher.getSdkVersion()
                    map["expIds"] = AdConfigDelegate.getExpIds(posId)
                    map["sttype"] = AdConfigDelegate.getStType(posId).toString()
                    map["adId"] = adId
                    // phoneState records whether READ_PHONE_STATE is granted at the moment the
                    // coroutine builds the map.
                    map["phoneState"] = if (PermissionUtil.hasPermission(OverseasAdSdk.getConfig().context, Manifest.permission.READ_PHONE_STATE)) "1" else "0"
                    map["posType"] = posType
                    map["posStyle"] = posStyle
                    map["reqType"] = (adRequestType?.value
                        ?: AdRequestType.UNKNOW.value).toString()
                    AdLog.d(
                        "OVERSEAS_AD:REPORT:EventReportUtils",
                        "recordAdShowEvent   OVERSEAS_AD:REPORT_AD_SHOW map=$map"
                    )
                    OverseasEventDelegate.onEvent(OverseasAdSdk.getConfig().context, map)
                } catch (e: Exception) {
                    // Failures in this builder are logged at warning level together with the
                    // posId.
                    AdLog.w(
                        "OVERSEAS_AD:REPORT:EventReportUtils",
                        "OVERSEAS_AD:REPORT_AD_SHOW Exception!!! posId：$posId",
                        e
                    )
                }
            }
        } catch (e: Exception) {
            AdLogUtils.e("OVERSEAS_AD:REPORT:EventReportUtils", e)
        }
    }

    /**
     * 广告点击上报
     *
     * @param ad
     */
    @JvmStatic
    fun reportClick(ad: IBaseAd?) {
        // The enabled check comes before the null check, as in reportClose, so a null ad is only
        // logged when reporting is on.
        if (!OverseasEventDelegate.isEnabled()) {
            return
        }
        if (ad == null) {
            AdLog.w(
                "OVERSEAS_AD:REPORT:EventReportUtils",
                "recordAdClickEvent OVERSEAS_AD:REPORT_AD_CLICK  ad is null !!!"
            )
            return
        }
        // This debug log runs on the caller's thread before the coroutine starts, so its lookups
        // happen even though the event itself is built later.
        AdLog.d(
            "OVERSEAS_AD:REPORT:EventReportUtils",
            "reportClick channel=${OvAdStyleUtil.getChannelName(ad.getChannel())}, posType and posStyle = ${OvAdStyleUtil.getPosTypeAndStyleName(ad)},chainId=${ad.getChainId()}"
        )
        try {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val map = getCmnEventMap()
                    map["dataType"] = "mix_fr_click"
                    map["chainId"] = ad.getChainId()
                    map["traceId"] = ad.getChainId()
                    map["adPos"] = ad.getPosId()
                    map["mdPos"] = ad.getPlacementId()
                    map["placementId"] = ad.getPlacementId()
                    map["stgId"] = AdConfigDelegate.getStrategyId(ad.getPosId())
                    map["customReqId"] = ad.getCustomReqId()
                    map["reqId"] = ad.getReqId()
                    map["adSpec"] = ad.getCreative().toString()
                    map["adSource"] = AdConfigDelegate.getAdSource(ad.getChannel())
                    // jumpRet is always "1"; this method has no failure path for clicks.
                    map["jumpRet"] = "1"
                    map["sdkVersion"] = DeepLinkLauncher.getSdkVersion()
                    map["expIds"] = AdConfigDelegate.getExpIds(ad.getPosId())
                    map["sttype"] =
                        AdConfigDelegate.getStType(ad.getPosId()).toString()
                    map["posType"] = ad.getPosType().toString()
                    map["posStyle"] = ad.getPosStyle().toString()
                    map["reqType"] = (ad.getAdRequestType()?.value
                        ?: AdRequestType.UNKNOW.value).toString()
                    AdLog.d(
                        "OVERSEAS_AD:REPORT:EventReportUtils",
                        "recordAdClickEvent OVERSEAS_AD:REPORT_AD_CLICK  map=$map"
                    )
                    OverseasEventDelegate.onEvent(OverseasAdSdk.getConfig().context, map)
                } catch (e: Exception) {
                    AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
                }
            }
        } catch (e: Exception) {
            AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
        }
    }

    /**
     * Reports a blocked request that has no ad object. Unlike the other reports it needs a
     * caller-supplied context, returns when that is null, and sends through the context's
     * applicationContext rather than the SDK config context.
     */
    @JvmStatic
    fun reportInterceptError(
        context: Context?,
        adPos: String?,
        chainId: String?,
        customReqId: String?,
        reqId: String?,
        errCode: Int?
    ) {
        try {
            if (!OverseasEventDelegate.isEnabled()) {
                return
            }
            if (context == null) {
                AdLog.d(
                    "OVERSEAS_AD:REPORT:EventReportUtils",
                    "reportInterceptError: context == null "
                )
                return
            }
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val map = getCmnEventMap()
                    map["dataType"] = "mix_fr_intercept"
                    map["sdkVersion"] = DeepLinkLauncher.getSdkVersion()
                    map["adPos"] = adPos
                    map["chainId"] = chainId
                    // A missing customReqId or reqId becomes "". A null errCode becomes "null"
                    // through toString, and a null adPos or chainId is stored as null.
                    map["customReqId"] = customReqId ?: ""
                    map["reqId"] = reqId ?: ""
                    map["errCode"] = errCode.toString()
                    map["expIds"] = AdConfigDelegate.getExpIds(adPos)
                    map["sttype"] = AdConfigDelegate.getStType(adPos).toString()
                    AdLog.d(
                        "OVERSEAS_AD:REPORT:EventReportUtils",
                        "reportInterceptError OVERSEAS_AD:REPORT_AD_INTERCEPT map=$map"
                    )
                    OverseasEventDelegate.onEvent(context.applicationContext, map)
                } catch (e: Exception) {
                    AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
                }
            }
        } catch (e: Exception) {
            AdLogUtils.e("OVERSEAS_AD:REPORT:EventReportUtils", e)
        }
    }

    /**
     * 播放上报
     *
     * @param ad
     */
    @JvmStatic
    fun reportPlay(ad: IBaseAd?, enterId: String?, exposeDur: String?) {
        // enterId and exposeDur are passed through unchanged and may be null. The enabled and null
        // checks match reportClick.
        if (!OverseasEventDelegate.isEnabled()) {
            return
        }
        if (ad == null) {
            AdLog.w(
                "OVERSEAS_AD:REPORT:EventReportUtils",
                "recordAdPlayEvent OVERSEAS_AD:REPORT_AD_PLAY  ad is null !!!"
            )
            return
        }
        try {
            AdLog.d(
                "OVERSEAS_AD:REPORT:EventReportUtils",
                "reportPlay channel=${
                    OvAdStyleUtil.getChannelName(
                        ad.getChannel()
                    )
                } posType and posStyle = ${OvAdStyleUtil.getPosTypeAndStyleName(ad)}"
            )
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val map = getCmnEventMap()
                    map["dataType"] = "mix_fr_play"
                    map["chainId"] = ad.getChainId()
                    map["traceId"] = ad.getChainId()
                    map["adPos"] = ad.getPosId()
                    map["mdPos"] = ad.getPlacementId()
                    map["placementId"] = ad.getPlacementId()
                    map["stgId"] = AdConfigDelegate.getStrategyId(ad.getPosId())
                    map["customReqId"] = ad.getCustomReqId()
                    map["reqId"] = ad.getReqId()
                    map["adSpec"] = ad.getCreative().toString()
                    map["adSource"] = AdConfigDelegate.getAdSource(ad.getChannel())
                    map["sdkVersion"] = DeepLinkLauncher.getSdkVersion()
                    map["sttype"] = AdConfigDelegate.getStType(ad.getPosId()).toString()

                    map["enterId"] = enterId
                    map["adId"] = ad.getAdId();
                    map["exposeDur"] = exposeDur

                    map["posType"] = ad.getPosType().toString()
                    map["posStyle"] = ad.getPosStyle().toString()
                    // matSpec is added only for channel 5 ads whose rawData is an IAdData; it is
                    // the only channel-specific key in the play event.
                    if (ad.channel == 5 && ad.rawData is IAdData) {
                        val entity = ad.rawData as IAdData
                        map["matSpec"] = entity.matSpec.toString()
                    }
                    map["reqType"] = (ad.getAdRequestType()?.value
                        ?: AdRequestType.UNKNOW.value).toString()
                    AdLog.d(
                        "OVERSEAS_AD:REPORT:EventReportUtils",
                        "reportPlay OVERSEAS_AD:REPORT_AD_PLAY map=$map"
                    )
                    OverseasEventDelegate.onEvent(OverseasAdSdk.getConfig().context, map)
                } catch (e: Exception) {
                    AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
                }
            }
        } catch (e: Exception) {
            AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
        }
    }

    /**
     * show失败上报
     *
     * @param thirdErrorResult
     */
    @JvmStatic
    fun reportShowError(thirdErrorResult: IErrorResult?) {
        // This method has no enabled check of its own. The null check always runs, and
        // recordAdShowEvent decides whether the event is sent.
        if (thirdErrorResult == null) {
            AdLog.w(
                "OVERSEAS_AD:REPORT:EventReportUtils",
                "recordAdShowErr OVERSEAS_AD:REPORT_AD_SHOW  thirdErrorResult is null !!!"
            )
            return
        }
        AdLog.d("OVERSEAS_AD:REPORT:EventReportUtils", "notifyOnError $thirdErrorResult")
        // AdErrorFactory.record runs even when reporting is disabled. Its failure is caught
        // separately, so the show event is still attempted.
        try {
            AdErrorFactory.record(thirdErrorResult)
        } catch (e: Exception) {
            AdLogUtils.e("OVERSEAS_AD:REPORT:EventReportUtils", "reportShowError ===> record err", e)
        }

        try {
            // Null identifiers become "" because recordAdShowEvent needs a non-null posId and
            // placementId. adId, posType and posStyle are sent as empty strings because this path
            // has no ad object.
            recordAdShowEvent(
                chainId = if (thirdErrorResult.chainId != null) thirdErrorResult.chainId else "",
                customReqId = if (thirdErrorResult.customReqId != null) thirdErrorResult.customReqId else "",
                reqId = if (thirdErrorResult.reqId != null) thirdErrorResult.reqId else "",
                posId = if (thirdErrorResult.posId != null) thirdErrorResult.posId else "",
                placementId = if (thirdErrorResult.placementId != null) thirdErrorResult.placementId else "",
                adSource = AdConfigDelegate.getAdSource(thirdErrorResult.channel),
                isSuccess = false,
                errCode = thirdErrorResult.errCode,
                costTime = thirdErrorResult.costTime,
                adId = "",
                posType = "",
                posStyle = "",
                adRequestType = thirdErrorResult.adRequestType
            )
        } catch (e: Exception) {
            AdLog.w("OVERSEAS_AD:REPORT:EventReportUtils", "reportShowError", e)
        }
    }


    /**
     * show成功上报
     * @param ad
     */
    @JvmStatic
    fun reportShowSuccess(ad: IBaseAd?) {
        // As in reportShowError, only the null check happens here; the enabled check is inside
        // recordAdShowEvent. errCode 0 and isSuccess true below give reqRet "1" and errCode "0" in
        // the map.
        if (ad == null) {
            AdLog.w(
                "OVERSEAS_AD:REPORT:EventReportUtils",
                "recordAdShowEvent OVERSEAS_AD:REPORT_AD_SHOW  ad is null !!!"
            )
            return
        }
        try {
            AdLog.d(
                "OVERSEAS_AD:REPORT:EventReportUtils",
                "reportShow channel=${OvAdStyleUtil.getChannelName(ad.getChannel())}, posType  and posStyle = ${OvAdStyleUtil.getPosTypeAndStyleName(ad)},chainId=${ad.chainId}"
            )
            // The success map has the same keys as the failure map, but it is filled with the ad's
            // own adId, posType, posStyle and getCostTime values.
            recordAdShowEvent(
                chainId = ad.getChainId(),
                customReqId = ad.getCustomReqId(),
                reqId = ad.getReqId(),
                posId = ad.getPosId(),
                placementId = ad.getPlacementId(),
                adSource = AdConfigDelegate.getAdSource(ad.getChannel()),
                isSuccess = true,
                errCode = 0,
                costTime = ad.getCostTime(),
                adId = ad.getAdId(),
                posType = ad.getPosType().toString(),
                posStyle = ad.getPosStyle().toString(),
                adRequestType = ad.getAdRequestType()
            )
        } catch (e: Exception) {
            AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
        }
    }

    /**
     * Reports a third-party SDK initialization failure with no ad or position attached. Each
     * nullable argument becomes "", so this map never holds nulls for those keys.
     */
    @JvmStatic
    fun reportThirdSdkInitError(
        adSource: String?,
        errCode: String?,
        errMsg: String?
    ) {
        try {
            if (!OverseasEventDelegate.isEnabled()) {
                return
            }
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val map = getCmnEventMap()
                    map["dataType"] = "mix_fr_sdk_init_err"
                    map["sdkVersion"] = DeepLinkLauncher.getSdkVersion()
                    map["adSource"] = adSource ?: ""
                    map["errCode"] = errCode ?: ""
                    map["errMsg"] = errMsg ?: ""
                    AdLog.d(
                        "OVERSEAS_AD:REPORT:EventReportUtils",
                        "reportThirdSdkInit OVERSEAS_AD:REPORT_AD_THIRD_SDK_INIT_ERR  map=$map"
                    )
                    OverseasEventDelegate.onEvent(OverseasAdSdk.getConfig().context, map)
                } catch (e: Exception) {
                    AdLog.e("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
                }
            }
        } catch (e: Exception) {
            AdLogUtils.e("OVERSEAS_AD:REPORT:EventReportUtils", e)
        }
    }
}
