/*
 * Keeps three string keys in a companion object, so they can be read without an instance.
 */
package net.torranor

/**
 * ClassName: DnsConstants
 *
 */
abstract class DnsConstants {
    companion object {
        val hostNotInWhiteListCode = "CODE_HOST_NOT_IN_WHITE_LIST"
        val forceLocalCode = "CODE_FORCE_LOCAL"
        val domainUnitSet = "DOMAIN_UNIT_SET"
    }
}
