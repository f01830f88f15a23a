/*
 * Describes one DNS lookup by id, index, URL and HTTP-retry flag, plus a private map of extras.
 * Equality and hashing use only the four constructor values, so extras never affect matching.
 */
package app.dns2

import dns2.DnsIndex

class DnsRequest(val id: String = "", val dnsIndex: DnsIndex, val url: String = "", var isHttpRetry: Boolean = false) {

    private val extras: MutableMap<String, Any> = mutableMapOf()

    fun getBooleanExtra(key: String, default: Boolean): Boolean {
        val value = extras[key]
        // A missing key, or a value stored under the same key by putStringExtra, yields the
        // default.
        return if (value != null && value is Boolean) {
            value
        } else {
            default
        }
    }

    fun putBooleanExtra(key: String, value: Boolean) {
        extras[key] = value
    }

    fun putStringExtra(key: String, value: String) {
        extras[key] = value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DnsRequest) return false
        if (id != other.id) return false
        if (dnsIndex != other.dnsIndex) return false
        if (url != other.url) return false
        if (isHttpRetry != other.isHttpRetry) return false
        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in with multiplier 31, and isHttpRetry contributes 1 or 0.
        var result = id.hashCode()
        result = 31 * result + dnsIndex.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + if (isHttpRetry) 1 else 0
        return result
    }

    override fun toString(): String {
        return "DnsRequest(id=$id, dnsIndex=$dnsIndex, url=$url, isHttpRetry=$isHttpRetry)"
    }
}
