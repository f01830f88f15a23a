package com.heytap.nearx.tangramconfig

/* Stand-in for the cloud-config SDK's server environment. */
enum class Env {
    RELEASE, TEST;

    fun isDebug() = this == TEST
}
