package com.heytap.common

/* Stand-in for the vendor network SDKs' shared log level (vendor SDK, not served by a registry). */
enum class LogLevel {
    LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR, LEVEL_NONE
}
