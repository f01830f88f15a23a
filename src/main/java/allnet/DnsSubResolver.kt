package allnet

import app.dns.client.DefaultHostProvider
import app.net.plugin.RequestExecutor
import app.network.NetworkClient
import app.support.IpAddressUtils
import app.support.TimeUtils
import com.heytap.common.bean.DnsType
import com.heytap.nearx.tangramconfig.net.IRequest
import httpdns.HttpDnsDao
import net.norvilor.UrlBuilder
import net.torranor.DeviceResource
import net.torranor.HttpDnsConfig2
import okhttp3.httpdns.IpInfo
import java.security.MessageDigest

/**
 * One host's all-network lookup: asks the all-network DNS service (GET [PATH] on the DNS server,
 * host, app id and the SHA-256 of secret and host; answered as the HTTP DNS server answers, one
 * "ip ttl-seconds" a line) and keeps the answer while it lives.
 */
class DnsSubResolver(
    private val host: String,
    private val env: HttpDnsConfig2,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao
) {
    @Volatile
    private var answer: MutableList<IpInfo>? = null

    /** The host's addresses: the kept ones unless [isForceFlush] or expired, else the service's. */
    fun i(url: String, isForceFlush: Boolean, appId: String, secret: String): MutableList<IpInfo>? {
        if (!isForceFlush && o()) return answer
        val sign = MessageDigest.getInstance("SHA-256").digest((secret + host).toByteArray())
            .joinToString("") { "%02x".format(it) }
        val request = IRequest.Builder().url(
            UrlBuilder(DefaultHostProvider.envHost(env) + PATH).addParam("host", host)
                .addParam("appId", appId).addParam("sign", sign).build()
        ).build()
        val response = try {
            NetworkClient.getService(RequestExecutor::class.java)?.doRequest(request)
        } catch (e: Exception) {
            deviceResource.getLogger().warn(TAG, "allnet lookup of $host failed: $e")
            null
        }
        if (response?.getCode() != 200) return null
        val now = TimeUtils.elapsedMillis()
        answer = response.getBody()?.toString(Charsets.UTF_8).orEmpty().lines()
            .map { it.trim().split(Regex("\\s+")) }.filter { IpAddressUtils.isIpAddress(it[0]) }
            .map {
                val ttl = it.getOrNull(1)?.toLongOrNull() ?: 600L
                IpInfo(host, DnsType.TYPE_HTTP_ALLNET.value(), ttl, ip = it[0], expire = now + ttl * 1000)
            }.toMutableList()
        return answer
    }

    /** True while the kept answer lives, so the resolver keeps this sub-resolver. */
    fun o(): Boolean = answer?.let { ips -> ips.isNotEmpty() && ips.all { it.expire > TimeUtils.elapsedMillis() } } ?: false

    fun q() {
        answer = null
    }

    companion object {
        private const val TAG = "AllnetSubResolver"
        const val PATH = "/allnet"
    }
}
