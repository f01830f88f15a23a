package com.ixtavio.overseas.ad.cmn.base.manager

/** Process-wide settings of the ad views. */
class AdManager private constructor() {
    /** When an ad view counts as exposed: shown on screen for [exposeDelayMs]. */
    class MonitorConfig(val exposeDelayMs: Long)

    @Volatile
    private var monitorConfig = MonitorConfig(DEFAULT_EXPOSE_DELAY_MS)

    fun getMonitorConfig(): MonitorConfig = monitorConfig

    fun setMonitorConfig(config: MonitorConfig) {
        monitorConfig = config
    }

    companion object {
        private const val DEFAULT_EXPOSE_DELAY_MS = 1000L
        private val INSTANCE = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = INSTANCE
    }
}
