package com.heytap.nearx.tangramconfig

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.anotation.Config
import com.heytap.nearx.tangramconfig.anotation.FieldIndex
import com.heytap.nearx.tangramconfig.anotation.Key
import com.heytap.nearx.tangramconfig.api.ConfigParser
import com.heytap.nearx.tangramconfig.api.ExceptionHandler
import com.heytap.nearx.tangramconfig.api.FileService
import com.heytap.nearx.tangramconfig.api.StatisticHandler
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.net.INetworkCallback
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.retry.CustomRetryPolicy
import netcore.Logger2
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/*
 * Stand-in for the cloud-config SDK's controller (vendor SDK, not served by a registry). It keeps
 * each config of a product (its version and its rows or file) under the app's files dir, serves it
 * to the service interfaces that create() implements, and fetches newer versions from the config
 * server named by DynamicAreaHost. The server is not rebuilt: GET <host>/config/<productId>/<code>
 * answers {"version":n,"data":[{"1":..,"2":..},..]} for row configs (type 1) or
 * {"version":n,"content":".."} for file configs (type 2).
 */
class TangramConfigCtrl private constructor(
    private val context: Context,
    private val productId: String,
    private val areaHost: DynamicAreaHost,
    private val retryPolicy: CustomRetryPolicy?,
    private val defaultCodes: List<String>,
    private val networkCallback: INetworkCallback? = null,
    private val logHook: Logger2.LogHandler? = null,
    private val parser: ConfigParser? = null,
    private val exceptionHandler: ExceptionHandler? = null
) {
    private class ConfigData(val version: Int, val rows: List<JSONObject>, val file: File?)

    private val dir = File(context.filesDir, "tangram_config/$productId").apply { mkdirs() }
    private val configs = ConcurrentHashMap<String, ConfigData>()
    private val observers = ConcurrentHashMap<String, CopyOnWriteArrayList<(ConfigData) -> Unit>>()
    private val knownCodes = CopyOnWriteArrayList<String>(defaultCodes)
    @Volatile
    private var productVersion = 0

    init {
        dir.listFiles { f -> f.name.endsWith(".json") }?.forEach { f ->
            runCatching { apply(f.name.removeSuffix(".json"), JSONObject(f.readText()), false) }
        }
    }

    /** Fetches every known config from the server; true when at least one newer version arrived. */
    fun checkUpdate(): Boolean {
        val host = areaHost.host() ?: return false
        if (networkCallback?.isNetworkAvailable() == false) return false
        var updated = false
        for (code in knownCodes) {
            val json = fetch("$host/config/$productId/$code") ?: continue
            if (apply(code, json, true)) {
                updated = true
                logHook?.info(TAG, "[%s] %s updated to version %s", null, productId, code, json.optInt("version"))
            }
        }
        return updated
    }

    fun notifyProductUpdated(version: Int) {
        if (version > productVersion) {
            productVersion = version
            executor.execute { update() }
        }
    }

    /** An update run; what it throws goes to the host's exception handler. */
    private fun update() {
        try {
            checkUpdate()
        } catch (e: Exception) {
            exceptionHandler?.onUnexpectedException("[$productId] config update failed", e) ?: throw e
        }
    }

    /** A service's config code: the host's config parser's, else its @Config annotation's. */
    private fun codeOf(service: Class<*>): String =
        parser?.configInfo(service)?.first?.takeIf { it.isNotEmpty() }
            ?: service.getAnnotation(Config::class.java)?.configCode.orEmpty()

    fun productVersion(): Pair<String, Int> = Pair(productId, productVersion)

    fun <T> create(service: Class<T>): T = create(service, codeOf(service), 1)

    /** A service whose config code is given here instead of in a @Config annotation. */
    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>, configCode: String, type: Int): T {
        configCode.takeIf { it.isNotEmpty() && it !in knownCodes }?.let { knownCodes.add(it) }
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            when {
                method.declaringClass == Any::class.java -> when (method.name) {
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> "${service.name}@$productId"
                }
                method.getAnnotation(Key::class.java) != null -> method.getAnnotation(Key::class.java).configId
                service == FileService::class.java -> observe(args!![0] as String, File::class.java, false)
                method.returnType == Observable::class.java -> {
                    val arg = (method.genericReturnType as ParameterizedType).actualTypeArguments[0]
                    if (arg is ParameterizedType && arg.rawType == List::class.java) {
                        observe(configCode, arg.actualTypeArguments[0] as Class<*>, true)
                    } else {
                        observe(configCode, arg as Class<*>, false)
                    }
                }
                else -> args?.firstOrNull()
            }
        } as T
    }

    private fun observe(code: String, type: Class<*>, asList: Boolean): Observable<Any> = Observable.create { emitter ->
        var sent = Int.MIN_VALUE
        // The stored config, read as the subscriber comes, and an update landing meanwhile may reach it in either
        // order: one older than what it was sent is dropped.
        val listener: (ConfigData) -> Unit = { data ->
            synchronized(emitter) {
                if (data.version > sent) {
                    sent = data.version
                    val value: Any? = when {
                        type == File::class.java -> data.file
                        asList -> data.rows.map { toBean(it, type) }
                        else -> data.rows.firstOrNull()?.let { toBean(it, type) }
                    }
                    if (value != null) emitter.onNext(value)
                }
            }
        }
        val list = observers.getOrPut(code) { CopyOnWriteArrayList() }
        list.add(listener)
        emitter.setOnDispose { list.remove(listener) }
        configs[code]?.let(listener)
    }

    private fun apply(code: String, json: JSONObject, save: Boolean): Boolean {
        val version = json.optInt("version", 0)
        val old = configs[code]
        if (old != null && old.version >= version) return false
        val rows = json.optJSONArray("data")?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
            ?: emptyList()
        val file = if (json.has("content")) {
            File(dir, "$code.content").apply { writeText(json.getString("content")) }
        } else null
        if (save) File(dir, "$code.json").writeText(json.toString())
        val data = ConfigData(version, rows, file)
        configs[code] = data
        observers[code]?.forEach { it(data) }
        return true
    }

    private fun fetch(url: String): JSONObject? {
        repeat((retryPolicy?.retryTimes ?: 0) + 1) {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = TIMEOUT_MS
                    connection.readTimeout = TIMEOUT_MS
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
                    return JSONObject(connection.inputStream.bufferedReader().readText())
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                // the next try follows at once: the backoff only spaces a busy server's answers
            }
        }
        return null
    }

    private fun toBean(row: JSONObject, type: Class<*>): Any {
        val bean = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for (field in type.declaredFields) {
            val index = field.getAnnotation(FieldIndex::class.java)?.index ?: continue
            val raw = row.opt(index.toString()) ?: continue
            val text = raw.toString()
            val value: Any? = when (field.type) {
                String::class.java -> text
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> text.toIntOrNull()
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> text.toLongOrNull()
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> text == "true" || text == "1"
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> text.toDoubleOrNull()
                else -> null
            }
            if (value != null) {
                field.isAccessible = true
                field.set(bean, value)
            }
        }
        return bean
    }

    class Builder {
        private var env = Env.RELEASE
        private var productId = ""
        private var assetConfigs: Array<out String> = emptyArray()
        private var logLevel = LogLevel.LEVEL_NONE
        private var classes: Array<out Class<*>> = emptyArray()
        private var areaHost = DynamicAreaHost()
        private var buildInfo: ApkBuildInfo? = null
        private var retryPolicy: CustomRetryPolicy? = null
        private var defaultCodes: List<String> = emptyList()
        private var networkCallback: INetworkCallback? = null
        private var logHook: Logger2.LogHandler? = null
        private var parser: ConfigParser? = null
        private var exceptionHandler: ExceptionHandler? = null

        fun apiEnv(env: Env) = apply { this.env = env }
        fun productId(productId: String) = apply { this.productId = productId }
        fun localAssetConfigs(vararg paths: String) = apply { assetConfigs = paths }
        fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }
        fun defaultConfigs(vararg classes: Class<*>) = apply { this.classes = classes }
        /** The services fetched from the start, their codes given by [parser] (else by their @Config). */
        fun defaultConfigs(parser: ConfigParser, vararg classes: Class<*>) = apply {
            this.parser = parser
            this.classes = classes
        }
        fun exceptionHandler(handler: ExceptionHandler) = apply { exceptionHandler = handler }
        /** The real SDK reports its own fetches through the handler; this client sends none. */
        fun statisticHandler(handler: StatisticHandler, sampleRatio: Int) = this
        fun areaHost(areaHost: DynamicAreaHost) = apply { this.areaHost = areaHost }
        fun setBuildInfo(buildInfo: ApkBuildInfo) = apply { this.buildInfo = buildInfo }
        fun setRetryPolicy(policy: CustomRetryPolicy) = apply { retryPolicy = policy }
        /** Config codes fetched from the start, besides those the services created later name. */
        fun setDefaultConfigs(codes: List<String>) = apply { defaultCodes = codes }
        fun networkCallback(callback: INetworkCallback) = apply { networkCallback = callback }
        fun logHook(hook: Logger2.LogHandler) = apply { logHook = hook }
        /** The real SDK spreads its clients' first requests over time; this client asks at once. */
        fun enableRandomTimeRequest(enable: Boolean) = this
        /** The SDK version the real SDK sends with its requests; this client's server does not ask for it. */
        fun setVersion(version: Int) = this
        fun setVersionName(versionName: String) = this
        /** Newer versions also arrive in the gateway's response headers (CloudCtrlUpdateInterceptor calls notifyProductUpdated). */
        fun setGatewayUpdate() = this

        fun build(context: Context): TangramConfigCtrl {
            val codes = classes.mapNotNull { service ->
                parser?.configInfo(service)?.first?.takeIf { it.isNotEmpty() } ?: service.getAnnotation(Config::class.java)?.configCode
            }
            val ctrl = TangramConfigCtrl(context.applicationContext ?: context, productId, areaHost, retryPolicy,
                (codes + defaultCodes).distinct(), networkCallback, logHook, parser, exceptionHandler)
            // a packaged config "<dir>/<code>_<version>" answers until the server sends a newer one
            for (path in assetConfigs) {
                val name = path.substringAfterLast('/')
                val code = name.substringBeforeLast('_')
                runCatching {
                    val json = JSONObject(context.assets.open(path).bufferedReader().readText())
                    if (!json.has("version")) json.put("version", name.substringAfterLast('_').toLongOrNull()?.toInt() ?: 0)
                    ctrl.apply(code, json, false)
                }
            }
            executor.execute { ctrl.update() }
            return ctrl
        }
    }

    companion object {
        private const val TAG = "TangramConfigCtrl"
        private const val TIMEOUT_MS = 10_000
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "tangram-update").apply { isDaemon = true } }
    }
}
