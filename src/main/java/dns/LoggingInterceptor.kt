package dns

import app.dns2.DnsResponse
import netcore.Logger2

/** Logs each lookup and what the rest of the chain answered. */
class LoggingInterceptor(private val logger: Logger2) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): DnsResponse {
        val request = chain.request()
        logger.debug("DnsLookup", "lookup $request")
        return chain.proceed(request).also {
            logger.debug("DnsLookup", "${request.dnsIndex.host} -> code ${it.code}, ${it.ips}")
        }
    }
}
