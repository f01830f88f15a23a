package com.heytap.httpdns.domainUnit

/**
 * The domain unit set that the DNS server gave a host, with the unit (aug) and device group (adg)
 * it was asked for and its expiry time.
 */
class DomainUnitEntity @JvmOverloads constructor(
    var dnUnitSet: String = "",
    var expiredTime: Long = 0L,
    var host: String = ""
) {
    var aug: String = ""
    var adg: String = ""
}
