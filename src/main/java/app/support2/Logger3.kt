package app.support2

import netcore.Logger2

/** Writes one line through the given SDK logger, when there is one. */
object Logger3 {
    @JvmStatic
    fun log(logger: Logger2?, tag: String, message: String) {
        logger?.log(tag, message)
    }

    @JvmStatic
    fun debug(logger: Logger2?, tag: String, message: String) {
        logger?.debug(tag, message)
    }

    @JvmStatic
    fun warn(logger: Logger2?, tag: String, message: String) {
        logger?.warn(tag, message)
    }

    @JvmStatic
    fun error(logger: Logger2?, tag: String, message: String) {
        logger?.error(tag, message)
    }
}
