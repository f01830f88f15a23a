package com.ixtavio.overseas.ad.api

/** A native ad: the host lays out its title, text, picture and button itself. */
interface INativeAd : IBaseAd {
    fun getTitle(): String?

    fun getBody(): String?

    fun getCallToAction(): String?

    fun getImageUrl(): String?

    fun getAdvertiser(): String?

    fun onClick(context: android.content.Context)

    fun onExpose()
}
