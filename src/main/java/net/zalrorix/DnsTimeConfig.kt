package net.zalrorix

/**
 * Timeout for the HTTP DNS client's own requests, in milliseconds (connect, read and write alike).
 */
class DnsTimeConfig(val globalTimeOut: Long)
