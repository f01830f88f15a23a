package com.heytap.httpdns.webkit.extension.util

/** The log level an HTTP DNS set-up asks for. */
enum class DnsLogLevel { LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR, LEVEL_NONE }
