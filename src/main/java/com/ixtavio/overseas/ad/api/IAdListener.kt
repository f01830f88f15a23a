package com.ixtavio.overseas.ad.api

/** What happens to a shown ad. */
interface IAdListener {
    fun onAdClick()

    fun onAdClose()

    fun onAdDismissed()

    fun onAdError(errorCode: Int, errorMsg: String?)

    fun onAdExpose()
}
