package com.ixtavio.overseas.ad.entry.nv.interapi

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ixtavio.ad.overseas.base.utils.AppContext
import com.ixtavio.overseas.ad.api.AdCallbackThreadType
import com.ixtavio.overseas.ad.api.AdInitCallbacks
import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.IMultipleAdListener
import com.ixtavio.overseas.ad.api.params.InitParams
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.EventReportUtils
import com.ixtavio.overseas.ad.biz.mix.api.MixAdManager
import com.ixtavio.overseas.ad.biz.mix.api.MixAdRequest
import com.ixtavio.overseas.ad.cmn.base.AdError
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.strategy.interapi.frequency.AdFrequencyManager
import threading.ThreadUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Loads the ad of a position: checks that the SDK is initialised and that the position's
 * frequency allows another ad, asks the ad server through the mix request, and hands the first
 * valid ad back as an [IMultipleAd].
 */
class NativeAdManager private constructor() {
    private val tag = "NativeAdManager"
    private val cache = ConcurrentHashMap<String, IMultipleAd>()

    fun init(context: Context, initParams: InitParams?) {
        AppContext.init(context)
    }

    fun loadAd(context: Context?, posId: String, params: ReqNativeAdParams?, listener: IMultipleAdListener?) {
        val callbackThread = params?.adCallbackThreadOn ?: AdCallbackThreadType.THREAD_MAIN
        val reqId = params?.reqId
        val target = listener ?: IMultipleAdListener.NONE
        if (!AdInitCallbacks.getHasInitComplete()) {
            deliver(callbackThread) { target.onError(AdError(ERR_NOT_INIT, "ad sdk not init", posId, reqId)) }
            return
        }
        if (!AdFrequencyManager.canRequestAd(context ?: AppContext.get(), posId)) {
            deliver(callbackThread) { target.onError(AdError(ERR_FREQUENCY, "ad frequency limit reached", posId, reqId)) }
            return
        }
        ThreadUtils.runOnWorker {
            val request = MixAdRequest.Builder()
                .setPosId(posId)
                .setChainId(params?.chainId)
                .setReqId(reqId ?: "")
                .setCustomReqId(params?.customReqId ?: "")
                .setDataMap(params?.dataMap)
                .setAdRequestType(params?.adRequestType ?: AdRequestType.REQUEST_NORMAL)
                .build()
            val response = MixAdManager.getInstance().requestMixOnlineAndDisk(null, TIMEOUT_SECONDS, request)
            val adData = response.mixAdData?.posMap?.get(posId)?.ads?.firstOrNull { it.isAdValid }
            if (response.ret != 0 || adData == null) {
                AdLogUtils.w(tag, "loadAd fail posId=$posId ret=${response.ret} msg=${response.msg}")
                val code = if (response.ret != 0) response.ret else ERR_NO_AD
                deliver(callbackThread) { target.onError(AdError(code, response.msg ?: "no ad", posId, reqId, request.chainId)) }
                return@runOnWorker
            }
            val multipleAd = MultipleAd(adData, response.adRequestType)
            cache[posId] = multipleAd
            EventReportUtils.recordAdResEventSuccess(multipleAd, false, response.ret.toString())
            deliver(callbackThread) { target.onAdSuccess(multipleAd) }
        }
    }

    fun getCacheAd(posId: String?): IMultipleAd? {
        val ad = posId?.let { cache[it] } ?: return null
        return if (ad.isAdValid()) ad else null
    }

    private fun deliver(thread: AdCallbackThreadType, block: () -> Unit) {
        if (thread == AdCallbackThreadType.THREAD_MAIN && Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post(block)
        } else {
            block()
        }
    }

    companion object {
        const val ERR_NOT_INIT = 1000
        const val ERR_FREQUENCY = 1010
        const val ERR_NO_AD = 1107
        private const val TIMEOUT_SECONDS = 10L
        private val INSTANCE = NativeAdManager()

        @JvmStatic
        fun getInstance(): NativeAdManager = INSTANCE
    }
}
