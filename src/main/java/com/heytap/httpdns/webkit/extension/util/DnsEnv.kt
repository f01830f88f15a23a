package com.heytap.httpdns.webkit.extension.util

/** The server environment an HTTP DNS set-up asks for. */
enum class DnsEnv { RELEASE, TEST, DEV }
