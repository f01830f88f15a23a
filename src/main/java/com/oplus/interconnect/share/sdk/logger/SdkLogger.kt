package com.oplus.interconnect.share.sdk.logger

internal class SdkLogger private constructor(
    private val tag: String,
    private val logger: Logger
) {
    companion object {
        /**
         * Returns a logger with default logger.
         *
         * @param tag logging tag
         * @param logger actual logger
         * @return [SdkLogger]
         */
        @JvmStatic
        fun getDefault(tag: String, logger: Logger = AndroidLogger()) =
            SdkLogger(tag = "INTER_SHARE.SDK." + tag, logger = logger)
    }

    private fun logger(msg: String?, level: Logger.Level) {
        // A null message is logged as "empty", so the Logger never receives null.
        logger.log(level, tag, msg ?: "empty")
    }

    /**
     * Logs `msg` as DEBUG
     *
     * @param msg debugging message
     */
    fun debug(msg: String?) {
        logger(msg, Logger.Level.DEBUG)
    }

    /**
     * Logs `msg` as INFO
     *
     * @param msg debugging message
     */
    fun info(msg: String?) {
        logger(msg, Logger.Level.INFO)
    }

    /**
     * Logs `msg` as WARNING
     *
     * @param msg debugging message
     */
    fun warning(msg: String?) {
        logger(msg, Logger.Level.WARNING)
    }

    /**
     * Logs `msg` as ERROR
     *
     * @param msg debugging message
     */
    fun error(msg: String?) {
        logger(msg, Logger.Level.ERROR)
    }

    /**
     * Logs `msg` as WARNING with addition `throwable` message
     *
     * @param msg debugging message
     * @param throwable exception to log
     */
    fun warning(msg: String?, throwable: Throwable?) {
        // Plain concatenation with no separator: a null msg or a null message becomes the text
        // "null", e.g. "failed" + null gives "failednull".
        val throwableMessage = throwable?.message
        logger(msg + throwableMessage, Logger.Level.WARNING)
    }

    /**
     * Logs `msg` as ERROR with addition `throwable` message
     *
     * @param msg debugging message
     * @param throwable exception to log
     */
    fun error(msg: String?, throwable: Throwable?) {
        // Same concatenation as warning: a null msg or a null throwable message is printed as
        // "null".
        val throwableMessage = throwable?.message
        logger(msg + throwableMessage, Logger.Level.ERROR)
    }
}
