/*
 * Resolves host names through a chain of interceptors that ends in a caller-supplied local DNS
 * lookup, and holds service registries plus sets of request and response header hooks.
 * resolveHostWithOptions builds a fresh chain on every call, runs it from index 0 with a request
 * carrying the host, port, parsed header extras and retry flag, and returns the resolved IPs. Two
 * registries exist: a process-wide one in the companion, and a lazy per-client one. The init block
 * places each client's dispatcher in its own registry as the EventHandler.
 */
package app.network

import android.content.Context
import app.dns2.DnsRequest
import app.net.header.HeaderUtils
import app.net.plugin.EventHandler
import app.net.plugin.HeaderProvider
import app.net.plugin.ResponseHeaderHandler
import dns.DnsInterceptor
import dns.Interceptor
import dns.InterceptorChain
import dns.LoggingInterceptor
import dns2.DnsIndex
import netcore.DispatcherImpl
import netcore.Logger2
import netcore.ServiceRegistry
import okhttp3.httpdns.IpInfo
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class NetworkClient(
    val context: Context,
    val logger: Logger2,
) {
    /**
     * Serves as this client's EventHandler; setDispatcher forwards the given handler into it
     * rather than replacing it.
     */
    val dispatcher = DispatcherImpl(logger)
    private val dnsServiceRegistry: ServiceRegistry by lazy { ServiceRegistry() }
    protected val preInterceptors = mutableListOf<Interceptor>()
    protected val interceptors = mutableListOf<Interceptor>()

    val requestInterceptors = mutableSetOf<HeaderProvider>()

    val responseInterceptors = mutableSetOf<ResponseHeaderHandler>()

    companion object {
        val instanceThreadPool by lazy {
            ThreadPoolExecutor(
                2, 10,
                0L, TimeUnit.MILLISECONDS,
                LinkedBlockingQueue<Runnable>()
            )
        }
        private val instanceServiceRegistry by lazy { ServiceRegistry() }

        fun registerService(clazz: Class<*>, service: Any?) {
            instanceServiceRegistry.register(clazz, service)
        }

        @Suppress("UNCHECKED_CAST")
        fun <T> getService(clazz: Class<T>): T? {
            return instanceServiceRegistry.get(clazz) as T?
        }
    }

    init {
        // Inside the class, the member registerService takes precedence over the companion's, so
        // the dispatcher goes into this client's registry, creating it, and not into the
        // process-wide one.
        registerService(EventHandler::class.java, dispatcher)
    }

    fun addInterceptor(interceptor: Interceptor) {
        // Equal interceptors are ignored, so each one appears at most once in the chain from this
        // list.
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor)
        }
    }

    fun getEventHandler(): EventHandler {
        return dispatcher
    }

    fun setDispatcher(dispatcher: EventHandler) {
        this.dispatcher.setDispatcher(dispatcher)
    }

    fun registerService(clazz: Class<*>, service: Any?) {
        dnsServiceRegistry.register(clazz, service)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(clazz: Class<T>): T? {
        return dnsServiceRegistry.get(clazz) as T?
    }

    fun resolveHost(
        hostName: String,
        port: Int? = null,
        localDns: (String) -> List<IpInfo>
    ): List<IpInfo>? {
        // Plain lookup with no retry flag and no header extras.
        return resolveHostWithOptions(hostName, port, false, null, localDns)
    }

    fun resolveHostWithOptions(
        hostName: String,
        port: Int? = null,
        responseHill: Boolean = false,
        hillHeader: String? = null,
        localDns: (String) -> List<IpInfo>,
    ): List<IpInfo> {
        // Interceptors run in this order; the local DNS lookup is always last.
        val composed = mutableListOf<Interceptor?>().apply {
            // Order: pre-interceptors, the dispatcher's interceptors, logging, added interceptors,
            // and the DNS step last. A step that answers without proceeding stops the steps after
            // it.
            addAll(preInterceptors)
            addAll(dispatcher.getInterceptors())
            add(LoggingInterceptor(logger))
            addAll(interceptors)
            add(DnsInterceptor(localDns, logger))
        }
        val request = DnsRequest(dnsIndex = DnsIndex(hostName, port))
        // Each parsed name/value pair from the header string becomes a string extra on the
        // request.
        HeaderUtils.parseHeaders(hillHeader).forEach { (name, value) -> request.putStringExtra(name, value) }
        request.isHttpRetry = responseHill
        val chain = InterceptorChain(composed, request, 0)
        return chain.proceed(request).ips
    }

    fun addRequestInterceptor(interceptor: HeaderProvider) {
        // Backed by a set, so adding an equal hook twice keeps one copy.
        requestInterceptors.add(interceptor)
    }

    fun addResponseInterceptor(interceptor: ResponseHeaderHandler) {
        responseInterceptors.add(interceptor)
    }
}
