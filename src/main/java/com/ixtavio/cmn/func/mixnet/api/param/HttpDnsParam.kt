package com.ixtavio.cmn.func.mixnet.api.param

/** HTTP DNS settings of the mix-net client. */
class HttpDnsParam private constructor(
    val region: String?,
    val enabled: Boolean,
    val ipProvider: (() -> String)?
) {
    override fun toString(): String = "HttpDnsParam(region=$region, enabled=$enabled)"

    class Builder {
        private var region: String? = null
        private var enabled = false
        private var ipProvider: (() -> String)? = null

        fun setRegion(region: String?) = apply { this.region = region }
        fun setEnabled(enabled: Boolean) = apply { this.enabled = enabled }
        fun setIpProvider(provider: () -> String) = apply { this.ipProvider = provider }
        fun build() = HttpDnsParam(region, enabled, ipProvider)
    }
}
