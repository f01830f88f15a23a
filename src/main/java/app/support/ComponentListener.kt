package app.support

import java.util.regex.Pattern

/** The network SDK's address patterns: a dotted IPv4 address, and an IPv6 address in full or "::" form. */
object ComponentListener {
    private const val IPV4_PART = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)"
    private const val IPV6_GROUPS = "([0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4}){0,6})"

    private val IPV4 = Pattern.compile("^($IPV4_PART\\.){3}$IPV4_PART$")
    private val IPV6 = Pattern.compile("^(([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}|$IPV6_GROUPS?::$IPV6_GROUPS?)$")

    fun ipv4Pattern(): Pattern = IPV4

    fun ipv6Pattern(): Pattern = IPV6
}
