package okhttp3.httpdns

import java.net.InetAddress

/*
 * Stand-in for the vendor OkHttp extension's resolved-address record (not served by a registry):
 * one IP of a host, how it was resolved (dnsType), its lifetime and failure record, and the
 * InetAddresses it stands for.
 */
class IpInfo @JvmOverloads constructor(
    var host: String = "",
    var dnsType: Int = 0,
    var ttl: Long = 0,
    var carrier: String = "",
    var ip: String = "",
    var port: Int = 0,
    var weight: Int = 0,
    var dnUnitSet: String = "",
    var failCount: Int = 0,
    var failTime: Long = 0,
    var failMsg: String = "",
    var expire: Long = 0,
    var inetAddress: InetAddress? = null,
    var inetAddressList: MutableList<InetAddress>? = null
) {
    /** Clears the failure record; true when there was one to clear. */
    fun markSuccess(): Boolean {
        if (failCount == 0) return false
        failCount = 0
        failTime = 0
        failMsg = ""
        return true
    }

    fun markFailed(count: Int, time: Long, msg: String) {
        failCount += count
        failTime = time
        failMsg = msg
    }

    override fun toString() = "IpInfo(host=$host, dnsType=$dnsType, ip=$ip, port=$port, weight=$weight)"
}
