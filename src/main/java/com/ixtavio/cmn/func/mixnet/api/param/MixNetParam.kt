package com.ixtavio.cmn.func.mixnet.api.param

class MixNetParam private constructor(val logClosed: Boolean, val httpDnsParam: HttpDnsParam?) {
    override fun toString(): String = "MixNetParam(logClosed=$logClosed, httpDnsParam=$httpDnsParam)"

    class Builder {
        private var logClosed = true
        private var httpDnsParam: HttpDnsParam? = null

        fun setLogClosed(closed: Boolean) = apply { logClosed = closed }
        fun setHttpDnsParam(param: HttpDnsParam) = apply { httpDnsParam = param }
        fun build() = MixNetParam(logClosed, httpDnsParam)
    }
}
