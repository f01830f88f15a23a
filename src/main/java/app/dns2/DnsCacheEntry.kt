/*
 * Pairs a resolved address list with an expired flag; toString reports the list size, treating a
 * null list as zero.
 */
package app.dns2

import okhttp3.httpdns.IpInfo as UrlAddress
import java.util.Locale

class DnsCacheEntry {
    var addresses: List<UrlAddress>? = null

    var expired = false

    override fun toString(): String {
        return String.format(Locale.US, "size:%d, expired:%b", if (addresses == null) 0 else addresses!!.size, expired)
    }
}
