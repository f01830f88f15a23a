package com.heytap.nearx.tangramconfig.api

/* Stand-in for the cloud-config SDK's config parser: the config code (and type, -1 for the default) of a service class. */
interface ConfigParser {
    fun configInfo(service: Class<*>): Pair<String, Int>
}
