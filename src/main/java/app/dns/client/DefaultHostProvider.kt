package app.dns.client

import net.torranor.HttpDnsConfig2

/**
 * Where the HTTP DNS server is: the address the system property [SERVER_PROPERTY] gives, this
 * machine unless set (the server is another program; a test runs a local one).
 */
object DefaultHostProvider {
    const val SERVER_PROPERTY = "httpdns.server"
    const val RETRY_IPS_PROPERTY = "httpdns.server.ips"

    fun defaultHost(): String = System.getProperty(SERVER_PROPERTY)?.trimEnd('/')?.takeIf { it.isNotEmpty() } ?: "http://localhost"

    fun envHost(env: HttpDnsConfig2): String = defaultHost()

    fun envIp(env: HttpDnsConfig2): String = defaultHost()

    /** IPs to retry the server on, comma-separated in [RETRY_IPS_PROPERTY]; none unless set. */
    fun envHostList(env: HttpDnsConfig2): List<String> =
        System.getProperty(RETRY_IPS_PROPERTY).orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
}
