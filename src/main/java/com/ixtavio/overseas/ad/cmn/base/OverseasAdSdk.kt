package com.ixtavio.overseas.ad.cmn.base

import com.ixtavio.overseas.ad.api.params.InitParams

/** The init params of the running SDK; set by AdLoaderManager's init. */
object OverseasAdSdk {
    @Volatile
    private var config: InitParams? = null

    @JvmStatic
    fun setConfig(params: InitParams) {
        config = params
    }

    @JvmStatic
    fun isInit(): Boolean = config != null

    /** Throws IllegalStateException before init; report code catches it. */
    @JvmStatic
    fun getConfig(): InitParams = config ?: throw IllegalStateException("overseas ad sdk not initialised")
}
