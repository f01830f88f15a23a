package dns

import app.dns2.DnsRequest
import app.dns2.DnsResponse

/** One step of a host lookup: it may answer itself or hand the request down the chain. */
interface Interceptor {
    fun intercept(chain: Chain): DnsResponse

    interface Chain {
        fun request(): DnsRequest
        fun proceed(request: DnsRequest): DnsResponse
    }
}
