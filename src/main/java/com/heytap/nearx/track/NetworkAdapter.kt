package com.heytap.nearx.track

import com.heytap.nearx.track.internal.common.content.AppContext

/** Sends the SDK's requests (health checks, uploads); [NetworkAdapterHelper] holds the default ones. */
interface NetworkAdapter {
    fun sendRequest(trackRequest: NetworkRequest): NetworkResponse
}

/** A request of the SDK; [bodyEncoder] turns the text [body] into the bytes sent. */
class NetworkRequest private constructor(builder: NetworkRequestBuilder) {
    val url: String = builder.url
    val method: String = builder.method
    val header: Map<String, String> = builder.header
    val query: Map<String, String> = builder.query
    val body: String? = builder.body
    val bodyEncoder: ((String) -> ByteArray)? = builder.bodyEncoder
    val configs: Map<String, Any> = builder.configs

    class NetworkRequestBuilder {
        internal var url = ""
        internal var method = "POST"
        internal val header = LinkedHashMap<String, String>()
        internal val query = LinkedHashMap<String, String>()
        internal var body: String? = null
        internal var bodyEncoder: ((String) -> ByteArray)? = null
        internal val configs = LinkedHashMap<String, Any>()

        fun url(url: String) = apply { this.url = url }
        fun method(method: String) = apply { this.method = method }
        fun header(key: String, value: String) = apply { header[key] = value }
        fun headers(headers: Map<String, String>) = apply { header.putAll(headers) }
        fun body(body: String) = apply { this.body = body }
        fun bodyConverter(encoder: (String) -> ByteArray) = apply { bodyEncoder = encoder }

        /** The SDK's timeout (NearxTrackHelper's config) for this request. */
        fun withTimeouts() = apply { configs["timeout"] = AppContext.timeout }

        fun build() = NetworkRequest(this)
    }
}

/** The answer to a [NetworkRequest]; the body is read once, when asked for. */
class NetworkResponse(
    private val code: Int,
    private val message: String,
    val headers: Map<String, String>,
    private val bodyReader: () -> ByteArray?,
    private val lengthReader: () -> Long?,
    val configs: Map<String, Any>
) {
    private val bytes by lazy { bodyReader() }

    fun code(): Int = code
    fun msg(): String = message
    fun body(): ByteArray? = bytes
    fun contentLength(): Long? = lengthReader()
    fun isSuccessful(): Boolean = code in 200..299
}
