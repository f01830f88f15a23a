package com.ixtavio.overseas.ad.entry.nv.interapi

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ixtavio.overseas.ad.api.AdCallbackThreadType
import com.ixtavio.overseas.ad.api.IBaseAdListener
import com.ixtavio.overseas.ad.api.IErrorResult
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.IMultipleAdListener
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.EventReportUtils
import com.ixtavio.overseas.ad.api.template.TemplateAdType
import com.ixtavio.overseas.ad.cmn.base.AdError
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams

/**
 * Loads the ad of one position and hands it to the subclass, which turns it into the ad form its
 * listener expects ([transformAd]) and reports it ([onAdLoaded]) or the error.
 */
abstract class BaseAdLoader<T>(
    @JvmField protected val context: Context?,
    private val posId: String?,
    @JvmField protected var listener: IBaseAdListener?
) {
    abstract var tag: String

    abstract fun transformAd(multipleAd: IMultipleAd, adCallbackThreadOn: AdCallbackThreadType, reqAdParams: ReqNativeAdParams)

    abstract fun onAdLoaded(result: T, templateAdType: TemplateAdType)

    fun loadAd(reqAdParams: ReqNativeAdParams?) {
        val params = reqAdParams ?: ReqNativeAdParams.Builder().build()
        val thread = params.adCallbackThreadOn ?: AdCallbackThreadType.THREAD_MAIN
        if (posId.isNullOrEmpty()) {
            onAdError(AdError(ERR_PARAM, "posId is empty"), thread)
            return
        }
        AdLogUtils.d(tag, "loadAd posId=$posId params=$params")
        NativeAdManager.getInstance().loadAd(context, posId, params, object : IMultipleAdListener {
            override fun onAdSuccess(multipleAd: IMultipleAd) {
                transformAd(multipleAd, thread, params)
            }

            override fun onError(errorResult: IErrorResult) {
                EventReportUtils.recordAdResEventError(errorResult, false, params.adRequestType)
                onAdError(errorResult, thread)
            }
        })
    }

    fun release() {
        listener = null
    }

    protected fun onAdError(error: IErrorResult, thread: AdCallbackThreadType) {
        run(thread) { listener?.onError(error) }
    }

    @Suppress("UNCHECKED_CAST")
    protected fun onAdTransformed(result: Any, thread: AdCallbackThreadType, templateAdType: TemplateAdType) {
        run(thread) { onAdLoaded(result as T, templateAdType) }
    }

    private fun run(thread: AdCallbackThreadType, block: () -> Unit) {
        if (thread == AdCallbackThreadType.THREAD_MAIN && Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post(block)
        } else {
            block()
        }
    }

    companion object {
        const val ERR_PARAM = 1001
    }
}
