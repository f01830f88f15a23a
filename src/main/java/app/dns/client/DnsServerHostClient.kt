/*
 * Sends a request to DNS servers, trying one endpoint after another until the caller's callbacks
 * accept a result. executeRequest tries each weighted server host once in random order. Then it
 * tries one selected hostname, then each retry IP addressed by the hostname's scheme with its host
 * in the Host header. Each attempt goes through requestServer, which builds the URL and GSLB
 * headers and runs the call through performRequest. It stores any returned TAP-GSLB-KEY in the
 * device resource and wraps the response or exception in a DnsServerResult.
 */
package app.dns.client

import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.nearx.tangramconfig.net.IRequest
import com.heytap.nearx.tangramconfig.net.IResponse
import app.dns2.UrlInfo
import app.network.NetworkClient
import app.net.plugin.ConfigInfo
import app.net.plugin.IpResolver
import app.net.plugin.RequestExecutor
import app.net.plugin.WeightedItem
import app.support.RandomUtil
import app.trace.TraceInterceptor
import netcore.Logger2
import net.torranor.DeviceResource
import net.torranor.HttpDnsConfig2
import net.norvilor.UrlBuilder

internal class DnsServerHostClient(
    private val env: HttpDnsConfig2,
    private val logger: Logger2?,
    private val httpExecutor: TraceInterceptor?,
    private val hostContainer: ServerHostResolver,
    private val deviceResource: DeviceResource
) {

    fun executeRequest(request: RequestOptions): Any? {
        // The list is copied, so removing picked hosts leaves the resolver's own list unchanged.
        val availableHosts = hostContainer.hostList().toMutableList<WeightedItem>()
        if (availableHosts.isNotEmpty()) {
            // 每一个ServerHost都尝试一次
            while (availableHosts.size > 0) {
                val selectedHostInfo = RandomUtil.INSTANCE.pickWeighted(availableHosts)!! as ServerHostInfo
                // Removing each pick means every entry is tried at most once, and the loop ends
                // once the copy is empty.
                availableHosts.remove(selectedHostInfo)

                val hostIpInfo = hostContainer.resolveHostPair(selectedHostInfo)
                if (hostIpInfo != null) {
                    // The pair's first value is the base of the URL; the second, when non-null, is
                    // sent as the Host header.
                    val httpResult = requestServer(hostIpInfo.first, hostIpInfo.second, request)

                    val result = request.getOnSuccess()?.invoke(httpResult)
                    // An attempt ends the search only when the error callback returns true for the
                    // success callback's output; a missing callback counts as not accepted.
                    if (request.getOnError()?.invoke(result) == true) {
                        return result
                    }
                }
            }
        }

        var result: Any? = null
        // Reached when no host-list entry resolved or none was accepted; an empty hostname skips
        // this attempt.
        val hostname = hostContainer.selectHost()
        if (hostname.isNotEmpty()) {
            logger?.log(TAG, "get $hostname ip info is null and retry use domain ")

            val httpResult = requestServer(hostname, null, request)
            result = request.getOnSuccess()?.invoke(httpResult)
            if (request.getOnError()?.invoke(result) == true) {
                return result
            }

        }

        // 使用ip的形式retry
        val retryIpList = hostContainer.retryIpList()
        if (retryIpList.isNotEmpty()) {

            for (ip in retryIpList) {
                if (!ip.isNullOrEmpty()) {
                    val ipResolver = NetworkClient.getService(IpResolver::class.java)
                    val info: UrlInfo? = ipResolver?.parse(hostname)
                    if (info != null) {
                        val url = "${info.scheme}://$ip"
                        val httpResult = requestServer(url, info.host, request)
                        result = request.getOnSuccess()?.invoke(httpResult)
                        if (request.getOnError()?.invoke(result) == true) {
                            return result
                        }
                    }
                }
            }
        }
        // Returns the last rejected fallback result, or null when neither the hostname nor any
        // retry IP was attempted.
        return result
    }

    private fun requestServer(
        host: String,
        hostInHeader: String?,
        request: RequestOptions
    ): DnsServerResult {
        // make url
        val url = "$host${request.getPath()}"
        val uBuilder: UrlBuilder = UrlBuilder(url)
        request.getParams().forEach {
            uBuilder.addParam(it.key, it.value)
        }

        val url2 = uBuilder.build()

        val build = IRequest.Builder().url(url2)
        if (hostInHeader != null) {
            build.addHeader("Host", hostInHeader)
        }
        build.addHeader("Connection", "Close")

        // 设置指令
        val cmd = ServerHostConstants.GslbHeader.DEFAULT
        build.addHeader(cmd.headerName(), cmd.headerValue())

        // 设置packageName
        val config = NetworkClient.getService(ConfigInfo::class.java)!!
        build.addHeader("Package-Name", config.endpoint)

        // 设置key
        if (request.isSecure()) {
            build.addHeader("TAP-GSLB", deviceResource.gslbValue(host))
        } else {
            build.addHeader("TAP-GSLB-KEY", deviceResource.gslbKey())
        }

        // 所有配置的header信息
        for ((key, value) in request.getHeaders()) {
            build.addHeader(key, value)
        }
        // 设置超时时间
        build.setTimeOut(2000, 2000, 2000)

        logger?.log(
            TAG,
            "request dns server: ${uBuilder.build()} ,header:${build.getHeader()}, " +
                "hostInHeader:$hostInHeader, fast:true"
        )


        // 发送同步请求
        try {
            val response = performRequest(build.build())
            // 更新key
            deviceResource.updateGslbKey(response?.getHeader()?.get("TAP-GSLB-KEY"))

            return DnsServerResult.Companion.create(
                TAG,
                url2, response, request.isCacheable(), env, logger
            )
        } catch (e: Exception) {

            logger?.log(TAG, "dns server failed $e")
            // A failure becomes a result holding only the exception text, so the caller's
            // callbacks still decide whether to try the next endpoint.
            return DnsServerResult(
                null,
                false,
                null,
                e.toString()
            )
        }
    }

    fun performRequest(request: IRequest): IResponse? {
        // The cast throws if no RequestExecutor service is registered.
        val requestExecutor = NetworkClient.getService(RequestExecutor::class.java) as RequestExecutor
        // Runs doRequest directly when there is no trace interceptor.
        return httpExecutor?.intercept(request, "GET") { requestExecutor.doRequest(request) }
            ?: requestExecutor.doRequest(request)
    }


    companion object {
        private const val TAG = "DnsServerHost.Client"
    }
}
