package app.dns

/** Resolves a host name to its addresses. */
interface DnsLookup {
    fun lookup(host: String): List<DnsInfo>
}
