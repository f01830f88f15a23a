package com.ixtavio.overseas.ad.cmn.base

/** Switches of the running SDK taken from its init params. */
class SdkConfig private constructor() {
    fun isTraceEnabled(): Boolean = OverseasAdSdk.isInit() && OverseasAdSdk.getConfig().getEnableTrace() == true

    companion object {
        private val INSTANCE = SdkConfig()

        @JvmStatic
        fun getInstance(): SdkConfig = INSTANCE
    }
}
