package app.dns.client

import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.ServerHostInfo
import httpdns.HttpDnsDao
import net.torranor.DeviceResource
import net.torranor.HttpDnsConfig2
import statistics.ServiceInfo2

/** The DNS server hosts stored for a preset server host. */
class RouteResolver(
    private val env: HttpDnsConfig2,
    private val config: HttpDnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    private val statistics: ServiceInfo2?
) {
    fun resolve(presetHost: String): List<ServerHostInfo> = dao.queryServerListByHost(presetHost).orEmpty()
}
