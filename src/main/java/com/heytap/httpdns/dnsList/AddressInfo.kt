package com.heytap.httpdns.dnsList

import okhttp3.httpdns.IpInfo

/**
 * The resolved addresses of one host for one dns type and carrier, stored as a row of the HTTP DNS
 * database; its IPs are kept in the IpInfo table and read back into ipList.
 */
class AddressInfo @JvmOverloads constructor(
    var host: String = "",
    var dnsType: Int = 0,
    var carrier: String = ""
) {
    /** The IPs of this address; not a column. */
    @Transient
    var ipList: MutableList<IpInfo> = mutableListOf()

    /** The IP that last served a call; not a column. */
    @Transient
    var latelyIp: IpInfo? = null

    /** True while some IP of the address has not failed. */
    fun isAddressAvailable(): Boolean = ipList.any { it.failCount == 0 }
}
