package com.heytap.nearx.tangramconfig.net

/*
 * Stand-in for the cloud-config SDK's HTTP request (vendor SDK, not served by a registry): the url,
 * headers, query parameters and per-call configs that a RequestExecutor sends, with the timeouts
 * the builder sets. Only the members the network SDK's callers use.
 */
class IRequest private constructor(
    val url: String,
    val header: MutableMap<String, String>,
    val params: Map<String, String?>,
    val configs: MutableMap<String, String>,
    val timeouts: IntArray
) {
    class Builder {
        private var url = ""
        private val header = LinkedHashMap<String, String>()
        private val timeouts = IntArray(3)

        fun url(url: String): Builder = apply { this.url = url }

        fun addHeader(key: String, value: String): Builder = apply { header[key] = value }

        fun getHeader(): Map<String, String> = header

        fun setTimeOut(connect: Int, read: Int, write: Int): Builder = apply {
            timeouts[0] = connect
            timeouts[1] = read
            timeouts[2] = write
        }

        fun build(): IRequest = IRequest(url, LinkedHashMap(header), emptyMap(), HashMap(), timeouts.copyOf())
    }
}
