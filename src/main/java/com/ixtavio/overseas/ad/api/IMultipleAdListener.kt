package com.ixtavio.overseas.ad.api

import com.ixtavio.overseas.ad.api.utils.AdLogUtils

/** Result of a multiple-ad request: one ad of any form, or an error. */
interface IMultipleAdListener : IBaseAdListener {
    fun onAdSuccess(multipleAd: IMultipleAd)

    override fun onError(errorResult: IErrorResult)

    companion object {
        @JvmField
        val NONE: IMultipleAdListener = object : IMultipleAdListener {
            override fun onAdSuccess(multipleAd: IMultipleAd) {
                AdLogUtils.d("IMultipleAdListener", "onAdSuccess...")
            }

            override fun onError(errorResult: IErrorResult) {
                AdLogUtils.w("IMultipleAdListener", "onError...")
            }
        }
    }
}
