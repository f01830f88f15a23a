/*
 * Builds signed request headers and JSON request bodies, then sends two kinds of request through
 * one lazily created Retrofit ApiService. Each fetch method calls its build method, which
 * serializes the body with Gson and passes that JSON to buildSignedHeaders. The header map and
 * body then go to the ApiService call, which runs synchronously on the caller's thread. All fetch
 * methods share the ApiService instance and, through it, the OkHttpClient from ApiFactory. Any
 * exception, including one thrown while building the request, is logged and turned into a null
 * result.
 */
package feedbackapi

import android.content.Context
import android.os.Build
import api.ApiService
import com.google.gson.Gson
import com.oplus.questionnaire.core.SpaceCache
import com.oplus.questionnaire.data.AppDatabase
import com.oplus.questionnaire.data.bean.AntiFatigueRequestBody
import com.oplus.questionnaire.data.bean.AntiFatigueResponse
import com.oplus.questionnaire.data.bean.SpaceDataRequestBody
import com.oplus.questionnaire.data.bean.SpaceDataResponse
import com.oplus.questionnaire.utils.AppInfoUtil
import com.oplus.questionnaire.utils.StdIdUtil
import config.ServerConfig
import retrofit2.converter.gson.GsonConverterFactory
import feedbackdevice.DeviceInfo
import welmedex.ApiFactory
import java.security.MessageDigest
import java.util.Locale
import com.velvatra.common.utils.Logger
import retrofit2.Retrofit

object HttpService {
    
    /**
     * Lazy initialization of ApiService
     */
    val apiService: Lazy<ApiService> = lazy {
        // The base URL is read once, on the first access to apiService; changes made to
        // ServerConfig after that do not reach the cached service.
        val apiUrl = ServerConfig.getBaseUrl()
        // Reusing ApiFactory's client applies its call timeout and logging interceptor to every
        // ApiService call.
        Retrofit.Builder()
            .baseUrl(apiUrl)
            .client(ApiFactory.okHttpClient.value)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
    
    /**
     * Build signed HTTP headers for API requests
     *
     * @param appContext Android context
     * @param jsonStr JSON string of the request body
     * @param openId OpenID string (nullable)
     * @param appId Application ID
     * @param appSecret Application secret
     * @param contentCategory Content category filter string (nullable)
     * @return HashMap of headers with signature
     */
    
    fun buildSignedHeaders(
        appContext: Context,
        jsonStr: String,
        openId: String?,
        appId: String,
        appSecret: String,
        contentCategory: String?
    ): HashMap<String, String> {
        val header = HashMap<String, String>()
        // Unix time in seconds, for example 12345678 ms becomes "12345". The same string is
        // appended to the signed text, so the signature is bound to this header value.
        header["ts"] = (System.currentTimeMillis() / 1000L).toString()
        header["oplusOSVersion"] = DeviceInfo.osVersion.value
        header["androidVersion"] = DeviceInfo.androidVersion.value
        header["model"] = DeviceInfo.productName.value
        // clientVersionCode and appVersion (set below) both hold the same version code.
        header["clientVersionCode"] = AppInfoUtil.getAppVersionCode(appContext).toString()
        header["clientPackage"] = appContext.packageName
        header["appId"] = appId
        header["openId"] = openId ?: ""
        // The empty placeholder keeps the key in the map until the real signature replaces it
        // after hashing.
        header["sign"] = ""
        header["brand"] = Build.BRAND ?: ""
        header["uLang"] = Locale.getDefault().language
        header["otaVersion"] = DeviceInfo.otaVersion.value
        header["appVersion"] = AppInfoUtil.getAppVersionCode(appContext).toString()
        // The raw secret is sent as a header. The debug log below filters it out, and ApiFactory's
        // logging interceptor redacts it.
        header["secret"] = appSecret
        header["contentCategory"] = contentCategory ?: ""
        header["endNum"] = StdIdUtil.getTrimmedOuid(appContext)

        Logger.debug("BuildHeader", "header -> ${header.filterKeys { it != "secret" }}")
        // Signed text is json&appId=secret&ts; for body {"a":1}, appId "x", secret "y" and ts "5",
        // it becomes {"a":1}&x=y&5.
        val plainText = StringBuffer().append(jsonStr)
            .append("&")
            .append(appId)
            .append("=")
            .append(appSecret)
            .append("&")
            .append(header["ts"])
        
        // Kotlin's toByteArray() without arguments encodes as UTF-8, so the hash does not depend
        // on the platform charset.
        val bytes = plainText.toString().toByteArray()
        val md = MessageDigest.getInstance("SHA-256")
        // SHA-256 yields 32 bytes, which become a 64-character lowercase hex signature.
        val digest = md.digest(bytes)
        var sign = ""
        // %02x formats a negative Byte as its unsigned value, so -1 becomes "ff" and 10 becomes
        // "0a"; every byte adds exactly two characters.
        digest.forEach { sign += ("%02x").format(it) }
        header["sign"] = sign
        
        return header
    }
    
    /**
     * Build the anti-fatigue request body and its signed headers
     */
    private fun buildAntiFatigueRequest(
        context: Context,
        appId: String,
        appSecret: String
    ): Pair<AntiFatigueRequestBody, HashMap<String, String>> {
        // The body timestamp is in milliseconds, while the header ts is in seconds.
        val body = AntiFatigueRequestBody(
            moduleId = "030301",
            appPkgName = context.packageName,
            appName = AppInfoUtil.getAppName(context),
            appVersion = AppInfoUtil.getAppVersionName(context),
            appVersionCode = AppInfoUtil.getAppVersionCode(context),
            timestamp = (System.currentTimeMillis()).toString()
        )
        // The signature covers this Gson text, but the converter serializes the body again when
        // sending, so both serializations must produce identical JSON.
        val jsonStr = Gson().toJson(body)
        
        // With openId and contentCategory passed as null, both headers are sent as empty strings.
        val header = buildSignedHeaders(context, jsonStr, null, appId, appSecret, null)
        return Pair(body, header)
    }
    
    /**
     * Build the space data request body and its signed headers
     */
    fun buildSpaceDataRequest(
        context: Context,
        appId: String,
        appSecret: String,
        openId: String?,
        contentCategory: String?
    ): Pair<HashMap<String, String>, SpaceDataRequestBody> {
        Logger.debug("HttpService", "getQuestionnairesFromServer ouid =" + openId)
        // 获取缓存的 spaceData，以包含 serviceId 和 version
        val localCache = SpaceCache.localCacheList
        // The in-memory cache takes priority; the database is queried only when the cache is null
        // or empty.
        val cachedData = if (!localCache.isNullOrEmpty()) {
            localCache
        } else {
            AppDatabase.db.spaceDataDao().getAllSpaceData()
        }
        
        // With cached entries, each entry adds one ServiceInfo, but moduleId and timestamp come
        // only from the first entry; a timestamp that is not numeric becomes null.
        val body = if (!cachedData.isNullOrEmpty()) {
            // 构建 serviceList
            val serviceList = arrayListOf<SpaceDataRequestBody.ServiceInfo>().also { list ->
                cachedData.forEach { entity ->
                    list.add(SpaceDataRequestBody.ServiceInfo(
                        serviceId = entity.serviceId.toString(),
                        version = entity.version
                    ))
                }
            }
            
            // 获取 moduleId 和 timestamp
            val first = cachedData.first()
            SpaceDataRequestBody(
                moduleId = first.moduleId,
                serviceInfo = serviceList,
                timestamp = first.timestamp?.toLongOrNull()
            )
        } else {
            // With nothing cached, the body sends the fixed moduleId and no service list or
            // timestamp.
            SpaceDataRequestBody(
                moduleId = "030301",
                serviceInfo = null,
                timestamp = null
            )
        }
        val jsonStr = Gson().toJson(body)
        
        val header = buildSignedHeaders(context, jsonStr, openId, appId, appSecret, contentCategory)
        return Pair(header, body)
    }
    
    /**
     * Send anti-fatigue strategy request to server
     */
    fun fetchAntiFatigueStrategy(
        context: Context,
        appId: String,
        appSecret: String
    ): AntiFatigueResponse? {
        // The result is null on any thrown error and also when response.body() is null, as
        // Retrofit returns for unsuccessful responses.
        return runCatching {
            val (body, header) = buildAntiFatigueRequest(context, appId, appSecret)
            
            // execute() blocks until the response arrives or the 6-second call timeout expires, so
            // this must not run on Android's main thread.
            val response = apiService.value.getAntiFatigueStrategy(ServerConfig.getApiPath(), appId, header, body).execute()
            response.body()
        }.onFailure {
            Logger.error("HttpService", "getAntiFatigueStrategy has error -> $it")
        }.getOrNull()
    }
    
    /**
     * Send get questionnaires request to server
     */
    fun fetchSpaceData(
        context: Context,
        appId: String,
        appSecret: String,
        openId: String?,
        contentCategory: String?
    ): SpaceDataResponse? {
        return runCatching {
            // This builder returns the pair as (header, body), the reverse of the anti-fatigue
            // builder's order.
            val (header, body) = buildSpaceDataRequest(context, appId, appSecret, openId, contentCategory)

            val response = apiService.value.getSpaceData(ServerConfig.getApiPath(), appId, header, body).execute()
            response.body()
        }.onFailure {
            Logger.error("HttpService", "getSpaceData has error -> $it")
        }.getOrNull()
    }
}
