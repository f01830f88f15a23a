/*
 * Holds the settings for one request: a path, headers, query parameters, cacheable and secure
 * flags, plus two callbacks that are set after construction. Parameters can still be added later
 * through addParam, which writes into the same map that getParams returns.
 */
package app.dns.client

class RequestOptions (
    private val path: String, 
    private val cacheable: Boolean = false, 
    private val header: Map<String, String> = LinkedHashMap(), 
    private val param: MutableMap<String, String> = LinkedHashMap(),
    private val secure: Boolean = false
) {
    /** Turns the server's answer into the caller's result. */
    private var onSuccess: ((Any?) -> Any?)? = null
    /** True when the result is good enough to stop trying further server hosts. */
    private var onError: ((Any?) -> Boolean)? = null

    fun addParam(name: String, value: String) {
        param[name] = value
    }

    fun setOnError(onError: (Any?) -> Boolean) {
        this.onError = onError
    }

    fun setOnSuccess(onSuccess: (Any?) -> Any?): RequestOptions {
        this.onSuccess = onSuccess
        // Returns this so it can be chained, while setOnError returns nothing.
        return this
    }

    fun getOnError(): ((Any?) -> Boolean)? {
        return onError
    }

    fun getOnSuccess(): ((Any?) -> Any?)? {
        return onSuccess
    }

    fun getPath(): String {
        return path
    }

    /**
     * Hands out the backing map itself, so changes made by the caller change these options.
     */
    fun getParams(): MutableMap<String, String> = param

    fun getHeaders(): Map<String, String> {
        return header
    }


    fun isCacheable(): Boolean = cacheable

    fun isSecure(): Boolean = secure
}
