package com.heytap.httpdns.env

/** The server environment the HTTPDNS and GSLB requests go to. */
enum class ApiEnv {
    RELEASE,
    DEV,
    TEST
}
