package com.heytap.okhttp.extension.util

import app.dns2.RequestAttachInfo
import okhttp3.Headers
import okhttp3.Request

internal fun Request.getAttachInfo(): RequestAttachInfo? {
    // Returns null when the request carries no RequestAttachInfo tag.
    return this.tag<RequestAttachInfo>(RequestAttachInfo::class.java)
}

internal fun Map<String, String>.toHeaders(): Headers {
    return Headers.Builder().apply {
        for ((k, v) in this@toHeaders) {
            add(k, v)
        }
    }.build()
}

internal fun Headers.toMap(): Map<String, String> {
    return mutableMapOf<String, String>().apply {
        for (name in this@toMap.names()) {
            // Names whose lookup returns null are left out, so the map can hold fewer names than
            // the headers.
            this@toMap.get(name)?.let {
                put(name, it)
            }
        }
    }
}

/** The request's attach info (null when it carries none). */
internal val Request.attachInfo: RequestAttachInfo?
    @JvmName("requestAttachInfo") get() = getAttachInfo()

/** The host of the url (the vendor okhttp build's HttpUrl.j()). */
internal fun okhttp3.HttpUrl.j(): String = host

/** The domain a request stands for (the vendor okhttp build's Request.Builder.d()): sent as its Host header. */
internal fun Request.Builder.d(host: String?): Request.Builder = apply {
    if (!host.isNullOrEmpty()) header("Host", host)
}

/** The IP a request is sent to (the vendor okhttp build's Request.Builder.i()): kept as the attach info's targetIp. */
internal fun Request.Builder.i(ip: String?): Request.Builder = apply {
    if (ip == null) return@apply
    RequestExtFunc.buildAttachInfo(this)
    build().attachInfo?.targetIp = ip
}
