package com.heytap.nearx.track.internal.upload.net

import android.net.SSLCertificateSocketFactory
import android.net.SSLSessionCache
import java.security.KeyStore
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** The TLS setup of the SDK's requests: the platform's trust manager and a socket factory that caches sessions. */
internal object SslConfigHelper {

    fun x509TrustManager(): X509TrustManager? = try {
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
            init(null as KeyStore?)
            trustManagers.firstOrNull { it is X509TrustManager } as X509TrustManager?
        }
    } catch (e: Exception) {
        null
    }

    /** Null when the platform can't make one; the callers then use the plain TLS factory. */
    fun socketFactory(trustManager: X509TrustManager, cache: SSLSessionCache?): SSLSocketFactory? = try {
        @Suppress("DEPRECATION")
        (SSLCertificateSocketFactory.getDefault(HANDSHAKE_TIMEOUT_MS, cache) as SSLCertificateSocketFactory).apply {
            setTrustManagers(arrayOf(trustManager))
        }
    } catch (e: Exception) {
        null
    }

    private const val HANDSHAKE_TIMEOUT_MS = 30 * 1000
}
