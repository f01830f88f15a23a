/*
 * Signs every outgoing OkHttp request and attaches the user token before sending it on. intercept
 * reads the encoded path, the query string and the body text, and passes them with the app id to
 * createRequestHeader. That method builds device and timing headers, derives a per-request key
 * from the device id, a random salt and the package name, and adds the salt and sign headers. The
 * token comes from AccountService, and the call then proceeds, retried once on a socket timeout.
 */
package com.oplus.filemanager.melvirex.data.interceptors

import android.content.Context
import account.AccountService
import app.pelnoto.UniqueIdUtils
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import java.net.SocketTimeoutException
import java.security.SecureRandom
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import signing.RequestHeaders
import signing.ServerConfig
import com.oplus.filemanager.melvirex.data.utils.SignInfo
import com.oplus.filemanager.melvirex.data.utils.buildQueryString
import com.oplus.filemanager.melvirex.data.utils.deriveKey
import com.oplus.filemanager.melvirex.data.utils.hmacSignInfo
import com.oplus.filemanager.melvirex.data.utils.toHex

class RequestInterceptor(private val context: Context) : Interceptor {

    companion object {
        private const val TAG = "RequestInterceptor"
      }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val url = request.url
        FileLogger.d(TAG, "interceptor -> request url = $url")

        val path = url.encodedPath

        FileLogger.d(TAG, "interceptor -> path = $path")

        val queryList = buildQueryString(url)
        FileLogger.d(TAG, "interceptor -> request queryList = $queryList")

        val jsonStr = bodyToString(request)
        FileLogger.d(TAG, "interceptor -> bodyToString = $jsonStr")

        // If building the headers throws, header is null and the request still goes out unsigned,
        // carrying only the token header.
        val header = runCatching {
            createRequestHeader(context, getAppId(), getAppSecret(), path, jsonStr, queryList)
        }.getOrNull()

        val builder = request.newBuilder()

        header?.forEach {
            builder.addHeader(it.key, it.value)
        }

        // With no AccountService or no token, a token header with an empty value is still added.
        val token = LazyResolver.injectFactory<AccountService>()?.getAuthToken(MyApplication.getContext()).orEmpty()
        builder.addHeader("token", token)

        return proceedWithRetry(chain, builder.build())
    }

    /**
     * 创建请求头
     *
     * @param context 上下文
     * @param appId appId信息
     * @param appSecret secret信息
     * @param path 相对路径
     * @param jsonStr json的body信息
     * @param queryStr url中的query信息
     *
     * @return 返回所有请求头信息
     */
    fun createRequestHeader(
        context: Context,
        appId: String,
        appSecret: String,
        path: String,
        jsonStr: String,
        queryStr: String?
    ): HashMap<String, String>? {
        val deviceId = UniqueIdUtils.uniqueId
        val headers = RequestHeaders.buildHeaders(
            context, appId
        )
        headers["BIND_DEVICE_ID"] = deviceId
        // Timestamp and nonce are read back from the headers already built, so the signed values
        // match the ones sent.
        val signInfo = SignInfo(
            appId = appId,
            timestamp = headers["timestamp"],
            nonce = headers["nonce"],
            deviceId = deviceId,
            packageName = context.packageName,
            body = jsonStr
        )
        // A fresh 32-byte random salt for each request gives a different key and signature each
        // time. The hex text of the salt, not the raw bytes, feeds the key derivation and goes out
        // in the salt header.
        val saltBytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val saltStr = saltBytes.toHex()
        val signatureKey = deriveKey(deviceId, saltStr.toByteArray(), context.packageName)
        val signatureStr = hmacSignInfo(signInfo, signatureKey)

        FileLogger.d(TAG, "createRequestHeader -> salt = $saltStr ; hmac = $signatureStr")
        headers["salt"] = saltStr
        headers["sign"] = signatureStr

        return headers
    }

    /**
     * 获取appId
     */
    private fun getAppId() = ServerConfig.getInstance().getAppKey()

    /**
     * 获取secret
     */
    private fun getAppSecret() = ServerConfig.getInstance().getSecretKey()

    /**
     * 获取body中的信息
     */
    private fun bodyToString(request: Request): String {
        val requestBody = request.body
        // A request with no body yields an empty string, so such requests are signed over an empty
        // body.
        return requestBody?.run {
            writeToString(requestBody)
        }.orEmpty()
    }

    private fun writeToString(requestBody: RequestBody): String {
        val buffer = Buffer()
        requestBody.writeTo(buffer)
        return buffer.readUtf8()
    }

    /**
     * 获取url中的query参数
     */
    fun buildQueryString(url: HttpUrl): String {
        val keySet = url.queryParameterNames
        val iterator = keySet.iterator()
        val urlParam = HashMap<String, String>()
        // The iterator walks the same set in the same order, so it returns the current key. Each
        // name keeps only its first value, and names with no value are dropped; for example,
        // ?b=2&a=1&a=3 gives {b=2, a=1}.
        keySet.forEach { key ->
            val value = url.queryParameter(iterator.next())
            value?.let {
                urlParam[key] = it
            }
        }
        return buildQueryString(urlParam, encodeValues = true, lowerCaseKeys = false)
    }

    private fun proceedWithRetry(
        chain: Interceptor.Chain,
        request: Request
    ): Response {
        // There is only one retry: a second timeout, or any other exception, reaches the caller.
        return try {
            chain.proceed(request)
        } catch (e: SocketTimeoutException) {
            // 重试请求
            FileLogger.e(TAG, e.toString())
            chain.proceed(request)
        }
    }
}
