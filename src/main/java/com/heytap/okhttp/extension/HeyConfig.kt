package com.heytap.okhttp.extension

import java.io.File

/**
 * The network SDK's client config, which the vendor okhttp build's OkHttpClient.Builder.config takes
 * (fenvenia.CloudOkHttpCreator hands it on).
 */
class HeyConfig(
    /** The TLS session strategy: 1 is the platform-compatible one, any other value Google's recommended one. */
    val sslStrategy: Int = 0,
    /** Where TLS sessions are kept between runs; null keeps none. */
    val sslSessionCachePath: File? = null,
    /** How long a kept TLS session stays valid, in seconds (7 days as SSLUtils' other setters use). */
    val sessionTimeoutSecond: Int = 60 * 60 * 24 * 7,
)
