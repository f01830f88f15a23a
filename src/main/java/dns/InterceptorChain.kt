package dns

import app.dns2.DnsRequest
import app.dns2.DnsResponse

/**
 * Runs [interceptors] from [index] on; each proceed moves one step down, and past the last one the
 * answer is empty. A request marked with the extra [LOCAL_ONLY] is answered by the local lookup alone.
 */
class InterceptorChain(
    private val interceptors: List<Interceptor?>,
    private val request: DnsRequest,
    private val index: Int
) : Interceptor.Chain {

    override fun request() = request

    fun isLocalOnly() = request.getBooleanExtra(LOCAL_ONLY, false)

    override fun proceed(request: DnsRequest): DnsResponse {
        var next = index
        while (next < interceptors.size && interceptors[next] == null) next++
        if (next >= interceptors.size) return DnsResponse.Builder(request).build()
        return interceptors[next]!!.intercept(InterceptorChain(interceptors, request, next + 1))
    }

    companion object {
        const val LOCAL_ONLY = "local_only"
    }
}
