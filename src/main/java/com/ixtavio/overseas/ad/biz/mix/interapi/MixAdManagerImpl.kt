package com.ixtavio.overseas.ad.biz.mix.interapi

import android.content.Context
import com.heytap.ad.show.gateway.overseas.Ad
import com.heytap.ad.show.gateway.overseas.Request
import com.heytap.ad.show.gateway.overseas.RequestBody
import com.heytap.ad.show.gateway.overseas.RequestHeader
import com.heytap.ad.show.gateway.overseas.Response
import com.ixtavio.ad.overseas.base.utils.AdLogger
import com.ixtavio.ad.overseas.base.utils.AppContext
import com.ixtavio.ad.overseas.base.utils.DeepLinkLauncher
import com.ixtavio.cmn.biz.ststrategyenv.api.EnvConfig
import com.ixtavio.overseas.ad.api.AdCallbackThreadType
import com.ixtavio.overseas.ad.api.IAdEntity
import com.ixtavio.overseas.ad.api.ITemplateIconListAdsListener
import com.ixtavio.overseas.ad.api.utils.AdNetUtil
import com.ixtavio.overseas.ad.biz.mix.api.IMixAdListListener
import com.ixtavio.overseas.ad.biz.mix.api.IMixAdManager
import com.ixtavio.overseas.ad.biz.mix.api.IMixBidAdDataListener
import com.ixtavio.overseas.ad.biz.mix.api.MixAdRequest
import com.ixtavio.overseas.ad.biz.mix.api.MixAdResponse
import com.ixtavio.overseas.ad.biz.mix.api.MixInitParam
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.MixAdData
import com.ixtavio.overseas.ad.biz.mix.interapi.interdata.CostTimeRecord
import com.ixtavio.overseas.ad.biz.mix.interapi.interdata.InnerMixAdResponse
import com.ixtavio.overseas.ad.cmn.base.AdError
import android.os.Handler
import android.os.Looper
import brand.BrandUtils
import device.DeviceInfoUtils
import device.SystemInfoUtils
import net.HttpRequest
import region.RegionHelper
import threading.ThreadUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Asks the ad server (the gateway at the address the SDK's strategy config gives, see
 * [EnvConfig.getSTConfigUrl]) for the ads of a position, with the gateway protobuf messages.
 * The last good answer of each position is kept as its disk-cache ad.
 */
class MixAdManagerImpl : IMixAdManager {
    private val tag = "MixAdManagerImpl"
    private var initParam: MixInitParam? = null
    private val lastResponses = ConcurrentHashMap<String, InnerMixAdResponse>()

    override fun init(initConfig: MixInitParam?) {
        initParam = initConfig
    }

    override fun enableDebugLog() {
        AdLogger.enableDebug()
    }

    override fun requestMixDiskCacheAd(request: MixAdRequest): InnerMixAdResponse {
        return lastResponses[request.posId] ?: errorResponse(request, ERR_NO_CACHE, "no cached ad", CostTimeRecord(System.currentTimeMillis()))
    }

    override fun requestMixOnlineAndDisk(materialCode: String?, timeoutSecond: Long, request: MixAdRequest): InnerMixAdResponse {
        val cost = CostTimeRecord(System.currentTimeMillis())
        val context = initParam?.getContext() ?: AppContext.get()
            ?: return errorResponse(request, ERR_NOT_INIT, "sdk not init", cost)
        val base = EnvConfig.getSTConfigUrl(context)
        if (base.isNullOrEmpty()) {
            return errorResponse(request, ERR_NO_SERVER, "no ad server configured", cost)
        }
        val body = Request(buildHeader(context, request), buildBody(request)).encode()
        val httpRequest = HttpRequest.Builder().url(base.trimEnd('/') + AD_PATH).method("POST")
            .headers(mapOf("Content-Type" to "application/x-protobuf")).body(body).build()
        val httpResponse = try {
            AdNetUtil.execSyncMixAd(context, request.posId, false, httpRequest)
        } catch (e: Exception) {
            null
        }
        if (httpResponse == null || !httpResponse.isSuccessful) {
            AdLogger.w(tag, "requestMixOnlineAndDisk ===> net error $httpResponse")
            return lastResponses[request.posId] ?: errorResponse(request, ERR_NET, "network error", cost)
        }
        val response = try {
            Response.ADAPTER.decode(httpResponse.body)
        } catch (e: Exception) {
            return errorResponse(request, ERR_PARSE, "bad response", cost)
        }
        cost.endTime = System.currentTimeMillis()
        val result = InnerMixAdResponse(response.ret, response.msg, toMixAdData(request, response), request.posId,
            request.chainId, request.placementIdList, request.adRequestType, cost)
        if (result.ret == 0 && request.posId != null) {
            lastResponses[request.posId] = result
        }
        AdLogger.d(tag, "requestMixOnlineAndDisk ===> $result")
        return result
    }

    override fun requestMixBidAd(materialCode: String?, timeoutSecond: Long, request: MixAdRequest, callback: IMixBidAdDataListener?) {
        ThreadUtils.runOnWorker {
            val response = requestMixOnlineAndDisk(materialCode, timeoutSecond, request)
            deliver(request.adCallbackThreadOn) { callback?.onBidAdData(MixAdResponse(response)) }
        }
    }

    override fun requestMixAdList(materialCode: String?, timeoutSecond: Long, request: MixAdRequest, callback: IMixAdListListener?) {
        ThreadUtils.runOnWorker {
            val response = requestMixOnlineAndDisk(materialCode, timeoutSecond, request)
            val ads = response.mixAdData?.posMap?.get(request.posId)?.ads.orEmpty()
            deliver(request.adCallbackThreadOn) {
                if (response.ret == 0 && ads.isNotEmpty()) {
                    callback?.onMixAdListLoad(ads)
                } else {
                    callback?.onError(AdError(response.ret, response.msg, request.posId, request.reqId, request.chainId))
                }
            }
        }
    }

    @Deprecated("Use the IMixAdListListener form")
    override fun requestMixAdList(materialCode: String?, timeoutSecond: Long, request: MixAdRequest, callback: ITemplateIconListAdsListener?) {
        ThreadUtils.runOnWorker {
            val response = requestMixOnlineAndDisk(materialCode, timeoutSecond, request)
            deliver(request.adCallbackThreadOn) {
                callback?.onError(AdError(response.ret, response.msg, request.posId, request.reqId, request.chainId))
            }
        }
    }

    private fun deliver(thread: AdCallbackThreadType?, block: () -> Unit) {
        if (thread == AdCallbackThreadType.THREAD_MAIN) Handler(Looper.getMainLooper()).post(block) else block()
    }

    private fun buildHeader(context: Context, request: MixAdRequest): RequestHeader = RequestHeader(
        initParam?.getAppId() ?: "", DeepLinkLauncher.getSdkVersion(), BrandUtils.getBrand(context),
        RegionHelper.getRegion(context), SystemInfoUtils.getModel(), SystemInfoUtils.getOsVersion(),
        DeviceInfoUtils.getLanguage(), request.chainId ?: "", request.reqId ?: ""
    )

    private fun buildBody(request: MixAdRequest): RequestBody = RequestBody(
        request.moduleId ?: "", request.parModuleId ?: "", listOfNotNull(request.posId), false,
        emptyList(), request.dataMap ?: emptyMap(), request.page ?: "", 1
    )

    private fun toMixAdData(request: MixAdRequest, response: Response): MixAdData? {
        val data = response.data ?: return null
        val now = System.currentTimeMillis()
        val posMap = data.posMap.mapValues { (posId, posData) ->
            MixAdData.PosAds(posData.templateId, posData.posType, posData.ads.map { toAdData(request, posId, posData.posType, it, now, data.expireSeconds) })
        }
        return MixAdData(data.id, data.expireSeconds, posMap)
    }

    private fun toAdData(request: MixAdRequest, posId: String, posType: Int, ad: Ad, now: Long, expireSeconds: Int): AdData {
        val adData = AdData()
        adData.id = ad.id
        adData.posId = posId
        adData.reqId = request.reqId
        adData.chainId = request.chainId
        adData.customReqId = request.customReqId
        adData.title = ad.title
        adData.adDesc = ad.desc
        adData.btnText = ad.btnText
        adData.targetUrl = ad.targetUrl
        adData.typeCode = "1"
        adData.styleCode = ad.styleCode
        adData.setAdSource(ad.adSource)
        adData.advertiser = ad.advertiser
        adData.creative = ad.creative
        adData.posType = posType
        adData.posStyle = ad.posStyle
        adData.channel = CHANNEL_AD_SERVER.toString()
        adData.h5OpenMethod = IAdEntity.H5_OPEN_METHOD_WEBVIEW
        adData.picUrl = ad.mats.firstOrNull()?.url
        adData.videoUrl = ad.mats.firstOrNull { it.spec.name.endsWith("_VIDEO") }?.url
        adData.adm = ad.adm?.value
        adData.storeUri = ad.mats.firstOrNull()?.url
        adData.beginTime = now
        adData.endTime = if (expireSeconds > 0) now + expireSeconds * 1000L else 0L
        adData.adRequestType = request.adRequestType?.value
        for (track in ad.tracks) {
            when (track.event) {
                IAdEntity.TRACK_TYPE_EXPOSE_BEGIN -> adData.exposeBeginUrls = track.urls
                IAdEntity.TRACK_TYPE_EXPOSE_END -> adData.exposeEndUrls = track.urls
                IAdEntity.TRACK_TYPE_CLICK -> adData.clickUrls = track.urls
            }
        }
        return adData
    }

    private fun errorResponse(request: MixAdRequest, code: Int, msg: String, cost: CostTimeRecord): InnerMixAdResponse {
        cost.endTime = System.currentTimeMillis()
        return InnerMixAdResponse(code, msg, null, request.posId, request.chainId, request.placementIdList, request.adRequestType, cost)
    }

    companion object {
        const val AD_PATH = "/ad/show"
        const val CHANNEL_AD_SERVER = 5
        const val ERR_NOT_INIT = 1001
        const val ERR_NO_SERVER = 1002
        const val ERR_NET = 1003
        const val ERR_PARSE = 1004
        const val ERR_NO_CACHE = 1107
    }
}
