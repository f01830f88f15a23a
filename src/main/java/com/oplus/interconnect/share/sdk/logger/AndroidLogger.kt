package com.oplus.interconnect.share.sdk.logger

import android.util.Log

/**
 * Implementation of [Logger] that uses framework [android.util.Log] backed by logcat.
 */
internal class AndroidLogger : Logger {

    /**
     * Map [lvl] to [Log] priority.
     */
    private fun getPriority(lvl: Logger.Level): Int {
        // This when has no else branch, so it must cover every Logger.Level; a new level will not
        // compile until it is mapped here.
        return when (lvl) {
            Logger.Level.DEBUG -> Log.DEBUG
            Logger.Level.INFO -> Log.INFO
            Logger.Level.WARNING -> Log.WARN
            Logger.Level.ERROR -> Log.ERROR
        }
    }

    override fun log(level: Logger.Level, tag: String, msg: String) {
        Log.println(getPriority(level), tag, msg)
    }
}
