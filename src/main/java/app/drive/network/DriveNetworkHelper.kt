/*
 * Builds Retrofit service clients for cloud documents and forms authorized document URLs.
 * getServiceFor maps a browser type to a share or drive API. Each create call builds a new
 * Retrofit and a new OkHttpClient, so clients are not reused between calls. Every request goes
 * through RequestInterceptor first and then through a body-level logger.
 */
package app.drive.network

import android.content.Context
import android.net.Uri
import app.docs.BaseDocsApi
import app.docs.CalviRoApi
import app.docs.TencentDocsApi
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.melvirex.data.interceptors.RequestInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import signing.ServerConfig
import java.util.concurrent.TimeUnit

/**
 * App网络请求相关帮助类
 */
object DriveNetworkHelper {

    /**
     * Read once, when the object is first used; a later change to ServerConfig's baseUrl never
     * reaches the Retrofit instances built here.
     */
    val baseUrl = ServerConfig.getInstance().baseUrl

    fun buildAuthUrl(token: String, url: String): String {
        // The url is encoded before it is joined, keeping ':', '/', '?' and '=', which a query value
        // may hold. Token "t" and url "u" give "<workDocUrl>?token=t&url=u".
        return "${ServerConfig.getInstance().workDocUrl}?token=$token&url=${Uri.encode(url, ":/?=")}"
    }

    // 2052、2053 为云文档的浏览类型
    fun getServiceFor(browserType: Int): BaseDocsApi? = when (browserType) {
        // Any type other than these two, such as 0, yields null, so callers must handle an absent
        // service.
        2052 -> createShareApi()
        2053 -> createDriveApi()
        else -> null
    }

    fun createDriveApi(): CalviRoApi =
        createRetrofit(MyApplication.getAppContext()).create(CalviRoApi::class.java)

    fun createShareApi(): TencentDocsApi =
        createRetrofit(MyApplication.getAppContext()).create(TencentDocsApi::class.java)

    private fun createRetrofit(
        context: Context
    ): Retrofit =
        Retrofit.Builder()
            .client(createHttpClient(context))
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    private fun createHttpClient(
        context: Context
    ): OkHttpClient {
        // Level BODY sends headers and full request and response bodies to the debug log under a
        // fixed tag.
        val myOkHttpLogInterceptor: HttpLoggingInterceptor =
            HttpLoggingInterceptor { message ->
                Logger2.debugWithTag(
                    "FileDriveNetworkHelper",
                    message
                )
            }.setLevel(HttpLoggingInterceptor.Level.BODY)
        // Application interceptors run in the order they are added, so the logger sees each
        // request after RequestInterceptor has handled it.
        return OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .addInterceptor(
                RequestInterceptor(
                    context
                )
            )
            .addInterceptor(myOkHttpLogInterceptor)
            .build()
    }
}
