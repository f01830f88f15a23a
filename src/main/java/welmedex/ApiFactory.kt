/*
 * Provides one shared OkHttpClient, created on first use, with a 6-second total call timeout and
 * an interceptor that logs full requests and responses through Logger.
 */
package welmedex

import com.velvatra.common.utils.Logger
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object ApiFactory {
    
    /**
     * Lazy initialization of HttpLoggingInterceptor
     */
    val loggingInterceptor: Lazy<HttpLoggingInterceptor> = lazy {
        HttpLoggingInterceptor { message ->
            Logger.debug("ApiFactory", message)
        }.apply {
            // BODY level logs headers and full bodies, including the signed JSON.
            level = HttpLoggingInterceptor.Level.BODY
            // Replaces the value of the "secret" header in log output.
            redactHeader("secret")
        }
    }
    
    /**
     * Lazy initialization of OkHttpClient with call timeout
     */
    val okHttpClient: Lazy<OkHttpClient> = lazy {
        OkHttpClient.Builder()
            .callTimeout(6, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor.value)
            .build()
    }
}
