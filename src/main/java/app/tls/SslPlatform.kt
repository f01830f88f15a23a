/*
 * Declares what a TLS platform adapter offers: an availability flag, a per-socket support check, a
 * hook taking hostname and protocol list, and a nullable protocol string per socket. Factory
 * support defaults to false and trust manager lookup defaults to null.
 */
package app.tls

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Platform hooks for configuring TLS on an [SSLSocket].
 */
interface SslPlatform {
    val isSupported: Boolean

    fun supportsSocket(sslSocket: SSLSocket): Boolean

    fun getSelectedProtocol(sslSocket: SSLSocket): String?

    fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<*>)

    fun supportsFactory(sslSocketFactory: SSLSocketFactory): Boolean = false

    @Throws(IllegalAccessException::class)
    fun getTrustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? = null
}
