package com.heytap.nearx.tangramconfig

/*
 * Stand-in for the cloud-config SDK's host lookup. The config server is not rebuilt: its address
 * is the setting "tangramconfig.host" (a system property, e.g. http://localhost:8080); without it
 * no request is made and only stored or packaged configs are served.
 */
open class DynamicAreaHost {
    open fun host(): String? = System.getProperty(HOST_PROPERTY)?.trimEnd('/')?.takeIf { it.isNotEmpty() }

    companion object {
        const val HOST_PROPERTY = "tangramconfig.host"
    }
}
