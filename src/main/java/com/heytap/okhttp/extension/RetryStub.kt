/*
 * Static helpers that take retry, eviction and redirect decisions for okhttp calls. The two
 * eviction helpers clear the client's whole connection pool after failures or 5xx replies.
 * buildRetryRequest turns a 389 or 399 reply into a retry request; for 399 it puts one chosen IP
 * into the TAP-RETRY-IP header, which changeRouteForRetry later reads to point the retry's routes
 * at that IP. canRecover decides whether an I/O failure while connecting may be retried, and three
 * flag helpers let per-request attach info override the client's retry and redirect settings.
 * State between calls lives on the request itself: counters on its RequestAttachInfo tag and the
 * retry-time bookkeeping in RequestExtFunc.
 */
package com.heytap.okhttp.extension

import com.heytap.common.bean.BoolConfig
import com.heytap.okhttp.extension.retry.RetryLogic
import com.heytap.okhttp.extension.util.RequestExtFunc
import com.heytap.okhttp.extension.util.getAttachInfo
import okhttp3.Connection
import okhttp3.internal.connection.RealConnection
import okhttp3.internal.connection.RouteSelector
import app.dns2.RequestAttachInfo
import netcore.Logger2
import app.network.NetworkClient
import okhttp3.Address
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.internal.connection.RouteException
import app.net.plugin.StatisticsReporter
import app.support.IpAddressUtils
import app.support.NullSafe
import app.support.RandomUtil
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException
import kotlin.math.max

class RetryStub {

    companion object {


        @JvmStatic
        fun evictWhenException(
            exception: Exception,
            okHttpClient: OkHttpClient,
            address: Address?
        ) {
            // Pooled connections are dropped after a route or I/O failure, so a retry cannot reuse a
            // broken one (okhttp 4's pool evicts its idle connections only all at once). A null
            // address does nothing.
            if ((exception is RouteException || exception is IOException) && address != null) {
                okHttpClient.connectionPool.evictAll()
            }
        }

        @JvmStatic
        fun evictWhenServerError(response: Response?, okHttpClient: OkHttpClient, address: Address?) {
            // Any 5xx response also evicts the pooled connections. A null response or address does
            // nothing.
            if (response != null && response.code >= 500 && address != null) {
                okHttpClient.connectionPool.evictAll()
            }
        }


        @JvmStatic
        fun buildRetryRequest(
            heyCenter: NetworkClient?,
            streamAllocation: Connection?,
            route: Route?,
            userResponse: Response
        ): Request? {
            val track = heyCenter?.logger
            var request = userResponse.request
            val apiKits = heyCenter?.getService(StatisticsReporter::class.java)
            // Only codes 389 and 399 yield a retry request; any other code returns null, meaning
            // no retry.
            return when (userResponse.code) {
                389 -> {
                    val host = request.url.host
                    apiKits?.recordError(host)
                    val attachInfo: RequestAttachInfo? = request.tag(RequestAttachInfo::class.java)
                    val config = attachInfo?.connectionConfig
                    // The connectionConfig count limits a 389 retry to one. The first 389 sets it
                    // to 1 and returns the same request, and a second 389 on that request finds
                    // count 1 and returns null. Without a connectionConfig, every 389 is retried.
                    return if (config != null && NullSafe.intOrZero(config.count()) > 0) {
                        track?.info("RetryStub", "389 retry just only once")
                        null
                    } else {
                        // Setting the count before returning is what makes the next 389 give up.
                        // The connection is also flagged noNewExchanges, so the retried request is
                        // not sent over it again.
                        config?.setCount(1)
                        (streamAllocation as? RealConnection)?.noNewExchanges = true
                        track?.log("RetryStub", "${userResponse.code} code clear the connection")
                        request

                    }
                }
                399 -> {
                    // The header may list several addresses; getRetryIp keeps the valid ones and
                    // picks one at random, or gives null.
                    val retryIp = getRetryIp(userResponse.header("TAP-RETRY-IP"))
                    request = request.newBuilder().apply {
                        // With a retry IP, the request carries the previous route's IP as Last-Ip
                        // and the single chosen IP as TAP-RETRY-IP, which changeRouteForRetry
                        // reads when routing the retry.
                        if (!retryIp.isNullOrEmpty()) {
                            val lastSocketAddress = route?.socketAddress?.address?.hostAddress
                            if(null != lastSocketAddress) {
                                header("Last-Ip",lastSocketAddress)
                            }

                            header("TAP-RETRY-IP", retryIp)
                        }

                        // MAX-RETRY is set on every 399 retry, even when no usable IP was found.
                        header("MAX-RETRY", "TRUE")

                    }.build()

                    (streamAllocation as? RealConnection)?.noNewExchanges = true
                    track?.log("RetryStub", "${userResponse.code} code clear the connection")
                    // A 399 reply is always retried here; the once-only limit for it is enforced
                    // in changeRouteForRetry.
                    request
                }
                else -> null
            }

        }

        private fun getRetryIp(ip: String?): String? {
            if (ip.isNullOrEmpty()) {
                return null
            }
            val tempIps = ip.split(",").filter { IpAddressUtils.isIpAddress(it) && it.trim().isNotEmpty() }.toList()
            if (tempIps.isEmpty()) {
                return null;
            }
            val index = RandomUtil.INSTANCE.nextIndex(tempIps.size)
            return tempIps[index]
        }

        @JvmStatic
        fun canRecover(
            heyCenter: NetworkClient?, streamAllocation: Connection?,
            chain: Interceptor.Chain,exception: IOException
        ): Boolean {
            // Only failures whose message mentions "connect", or unknown hosts, can be retried;
            // any other IOException returns false at once.
            if (exception.message?.contains("connect") != true && exception !is UnknownHostException) {
                return false
            }

            val track: Logger2? = heyCenter?.logger
            val request = chain.request()
            val retryCount = RequestExtFunc.getRetryTime(request)
            val apiKits = heyCenter?.getService(StatisticsReporter::class.java)
            val host = request.url.host
            val errorCount = apiKits?.getStatusCode(host)
            val maxRetryCountByUpper = heyCenter?.getService(RetryLogic::class.java)?.isRetry(host)
            // The allowed retry count is the larger of the reporter's per-host count and
            // RetryLogic's value, or whichever of them exists, else 0. For example, errorCount 2
            // and isRetry 3 give 3; a request already retried once (retryCount 1) is then allowed,
            // and its retry time becomes 2.
            val maxRetryCount = when {
                errorCount != null && maxRetryCountByUpper != null -> max(errorCount, maxRetryCountByUpper)
                errorCount != null -> errorCount
                maxRetryCountByUpper != null -> maxRetryCountByUpper
                else -> 0
            }
            return if (retryCount < maxRetryCount) {
                val tryNumber = retryCount + 1
                RequestExtFunc.setRetryTime(request,tryNumber)
                track?.log(
                    "RetryStub Custom",
                    "enterRetry start ,number $tryNumber of retry times , url is ${chain.request().url}"
                )
                // Before returning true, the request is marked as retrying and the connection is
                // flagged noNewExchanges, so the retry does not reuse it.
                RequestExtFunc.setRetryStatus(request)
                (streamAllocation as? RealConnection)?.noNewExchanges = true
                true
            }else {
                    false
                }

        }

        /**
         * Returns null, leaving routing unchanged, unless the attach info's maxRetry is 399 and
         * the TAP-RETRY-IP header starts with a valid IP. The headerConfig count allows this once:
         * the first call sets it to 1 and a later call throws InterruptedIOException. With no
         * headerConfig nothing is counted.
         */
        @Throws(InterruptedIOException::class, UnknownHostException::class)
        fun changeRouteForRetry(
            request: Request, selection: RouteSelector.Selection?,
            route: Route?
        ): RouteSelector.Selection? {
            val maxRetry = request.tag(RequestAttachInfo::class.java)?.maxRetry
            if(null == maxRetry || maxRetry != 399)
            {
                return null
            }
            val retryIp = request.header("TAP-RETRY-IP")
            val headerConfig = request.tag(RequestAttachInfo::class.java)?.headerConfig
            if(null == headerConfig || headerConfig.count() <= 0)
            {
                headerConfig?.setCount(1)
            } else {
                throw InterruptedIOException("399 cant't retry more than once")
            }
            // Only the first comma-separated entry is used. Every route in the given selection is
            // rewritten to that IP; without a selection, the single given route is rewritten.
            val retryRoutes = if (null != retryIp) {
                val tempIps = retryIp.split(Regex(","))
                val oneIp = tempIps.firstOrNull()
                if(null == oneIp || IpAddressUtils.isIpAddress(oneIp) != true) {
                     null
                }else if(null != selection && null != selection.routes){
                    selection.routes.map { convertRoute(it, oneIp)}
                } else if(route != null) {
                    listOf(convertRoute(route,oneIp))
                } else {
                    null
                }

            }else {
                null
            }

            // An empty rewritten list also yields null.
            return retryRoutes?.let{if(it.isNotEmpty()) RouteSelector.Selection(it) else null}
        }

        /**
         * Only DIRECT routes are rewritten; proxied routes come back unchanged. The new socket
         * address keeps the old port, so a route on port 443 stays on 443.
         */
        @Throws(UnknownHostException::class)
        private fun convertRoute(route : Route,ip : String) : Route{
            return route.let { originRoute ->
                val address = originRoute.address
                val hostName = address.url.host
                val proxy = originRoute.proxy
                val oldSocketAddress = originRoute.socketAddress
                if(proxy.type() == Proxy.Type.DIRECT) {
                    val inetAddress = if(IpAddressUtils.isIpv4(ip)) {
                        // For IPv4, the URL host name is attached to the new address, so the
                        // InetAddress reports the original host while pointing at the given IP.
                        InetAddress.getByAddress(hostName, IpAddressUtils.ipv4ToBytes(ip))
                    }else if(IpAddressUtils.isIpv6(ip)) {
                        // An IPv6 literal is parsed by getByName without a DNS lookup.
                        InetAddress.getByName(ip)
                    } else {
                        null
                    }
                    val socketAdr = InetSocketAddress(inetAddress, oldSocketAddress.port)
                    Route(address,originRoute.proxy,socketAdr)
                }else {
                    originRoute
                }
            }
        }


        @JvmStatic
        fun retryOnConnectionFailure(request: Request, client : OkHttpClient): Boolean {
            val config = request.getAttachInfo()?.http2Config
            // An http2Config of TRUE or FALSE in the attach info decides the result; NONE or a
            // missing value falls back to the client's retryOnConnectionFailure.
            return if (config != null && config != BoolConfig.NONE) config == BoolConfig.TRUE else client.retryOnConnectionFailure
        }



        @JvmStatic
        fun followRedirects(request: Request, client: OkHttpClient): Boolean {
            val attachInfo = request.tag(RequestAttachInfo::class.java)
            // Same override pattern: quicConfig, when not NONE, replaces client.followRedirects.
            return if (attachInfo != null && attachInfo.quicConfig != BoolConfig.NONE) {
                attachInfo.quicConfig == BoolConfig.TRUE
            } else {
                client.followRedirects
            }
        }

        @JvmStatic
        fun followSslRedirects(request: Request, client: OkHttpClient) : Boolean {
            val attachInfo = request.tag(RequestAttachInfo::class.java)
            // sniConfig, when not NONE, replaces client.followSslRedirects the same way.
            return if (attachInfo != null && attachInfo.sniConfig != BoolConfig.NONE) {
                attachInfo.sniConfig == BoolConfig.TRUE
            } else {
                client.followSslRedirects
            }
        }


    }
}
