/*
 * Attaches a client SSL session cache to an SSL context and sets the session cache size and
 * lifetime. One overload hands an Android SSLSessionCache to the platform install call; the others
 * wrap a directory in a Conscrypt FileClientSessionCache, which is set as a persistent cache only
 * when the client session context is a Conscrypt ClientSessionContext. installSSLSessionCache2
 * takes the directory, strategy and timeout from a config object instead of fixed values. Each
 * method returns early on a null argument without touching the context.
 */
package com.heytap.okhttp.extension.util

import android.net.SSLSessionCache
import com.heytap.conscrypt.Strategy
import com.heytap.conscrypt.setStrategy
import com.heytap.okhttp.extension.HeyConfig
import java.io.File
import java.io.IOException
import javax.net.ssl.SSLContext
import com.android.org.conscrypt.ClientSessionContext
import com.android.org.conscrypt.FileClientSessionCache
import com.android.org.conscrypt.OpenSSLContextImpl
import com.android.org.conscrypt.SSLClientSessionCache

object SSLUtils {

    /**
     * 为ssl链接设置 ssl session 缓存
     */
    fun installSSLSessionCache(cache: SSLSessionCache?, context: SSLContext) {

        // A null cache returns before size and timeout are applied, leaving the context's own
        // defaults.
        if (cache == null) return

        // An IllegalArgumentException from install is only printed, and size and timeout below are
        // still set.
        try {
            SSLSessionCache.install(cache, context)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        context.clientSessionContext.setSessionCacheSize(800) // 缓存大小

        context.clientSessionContext.setSessionTimeout(60 * 60 * 24 * 7)// 过期时间，以秒为单位，这里设置的是7天:60 * 60  * 24 * 7
    }

    /**
     * 为ssl链接设置 ssl session 缓存
     */
    fun installSSLSessionCache(cacheDir: File?, context: SSLContext) {

        if (cacheDir == null) return

        try {
            val clientSessionContext = context.clientSessionContext
            // Only Conscrypt's ClientSessionContext accepts a persistent file cache; other
            // implementations still get size and timeout.
            if (clientSessionContext is ClientSessionContext) {
                clientSessionContext.setPersistentCache(FileClientSessionCache.usingDirectory(cacheDir))
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        context.clientSessionContext.setSessionCacheSize(800) // 缓存大小

        context.clientSessionContext.setSessionTimeout(60 * 60 * 24 * 7)// 过期时间，以秒为单位，这里设置的是7天:60 * 60  * 24 * 7
    }

    /**
     * 为ssl链接设置 ssl session 缓存
     */
    fun installSSLSessionCache(cacheDir: File?, sslContext: OpenSSLContextImpl) {

        if (cacheDir == null) return

        var cache: SSLClientSessionCache? = null

        try {
            // If the directory cannot be opened, cache stays null and only the in-memory size and
            // timeout are set.
            cache = FileClientSessionCache.usingDirectory(cacheDir)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val clientSessionContext = sslContext.engineGetClientSessionContext()

        if (clientSessionContext is ClientSessionContext && cache != null) {
            clientSessionContext.setPersistentCache(cache)
        }

        //缓存大小
        sslContext.engineGetClientSessionContext().setSessionCacheSize(800)

        //过期时间，以秒为单位，这里设置的是7天:60*60*24*7
        sslContext.engineGetClientSessionContext().setSessionTimeout(60 * 60 * 24 * 7)
    }

    /**
     * 为ssl链接设置 ssl session 缓存
     */
    fun installSSLSessionCache2(config: HeyConfig?, sslContext: OpenSSLContextImpl) {

        if (config == null) return

        //策略
        val strategy = config.sslStrategy
        val cacheDir = config.sslSessionCachePath

        var cache: SSLClientSessionCache? = null

        // A null path, or one that fails with IOException, leaves cache null so no persistent
        // cache is installed.
        if (cacheDir != null) {
            cache = try {
                FileClientSessionCache.usingDirectory(cacheDir)
            } catch (e: IOException) {
                null
            }
        }

        val clientSession = sslContext.engineGetClientSessionContext()

        // When the context is null nothing is configured; otherwise the lifetime comes from
        // config.sessionTimeoutSecond rather than the fixed seven days used by the other
        // overloads.
        if (clientSession != null) {
            //缓存大小
            clientSession.setSessionCacheSize(800)
            //过期时间，以秒为单位
            clientSession.setSessionTimeout(config.sessionTimeoutSecond)

            if (clientSession is ClientSessionContext) {

                // Only strategy 1 selects OPEN; 0 or any other value, e.g. 2, selects
                // GOOGLE_RECOMMEND. Any Throwable from setStrategy is dropped, so the persistent
                // cache below is still installed.
                try {
                    if (strategy == 1) {//0 结合Google推荐，1平台兼容
                        clientSession.setStrategy(Strategy.OPEN)
                    } else {
                        clientSession.setStrategy(Strategy.GOOGLE_RECOMMEND)
                    }
                } catch (e: Throwable) {

                }
                //设置SSLSessionCache(SSLSession缓存)
                if (cache != null) {
                    clientSession.setPersistentCache(cache)
                }
            }
        }
    }
}
