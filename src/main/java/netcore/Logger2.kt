package netcore

import android.util.Log
import com.heytap.common.LogLevel
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The network SDK's logger: lines at or above [logLevel] go to logcat and to every added hook.
 */
class Logger2(var logLevel: LogLevel = LogLevel.LEVEL_WARNING) {

    /** Receives each logged line, e.g. to write it to the app's own log. */
    fun interface LogHook {
        fun onLog(level: LogLevel, tag: String, message: String)
    }

    /**
     * The host's log handler: it sees each line (format, throwable, arguments) first, and a line
     * it handles (returns true) goes no further.
     */
    interface LogHandler {
        fun verbose(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean
        fun debug(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean
        fun info(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean
        fun warning(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean
        fun error(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean
    }

    var hook: LogHandler? = null

    private val hooks = CopyOnWriteArrayList<LogHook>()

    fun addHook(hook: LogHook) {
        hooks.addIfAbsent(hook)
    }

    fun log(tag: String, message: String) = debug(tag, message)

    fun d(tag: String, message: String) = debug(tag, message)

    fun verbose(tag: String, message: String) = write(LogLevel.LEVEL_VERBOSE, tag, message)

    fun debug(tag: String, message: String) = write(LogLevel.LEVEL_DEBUG, tag, message)

    fun info(tag: String, message: String) = write(LogLevel.LEVEL_INFO, tag, message)

    fun warn(tag: String, message: String) = write(LogLevel.LEVEL_WARNING, tag, message)

    fun error(tag: String, message: String) = write(LogLevel.LEVEL_ERROR, tag, message)

    private fun write(level: LogLevel, tag: String, message: String) {
        if (level == LogLevel.LEVEL_NONE || level.ordinal < logLevel.ordinal) return
        val handled = hook?.let {
            when (level) {
                LogLevel.LEVEL_VERBOSE -> it.verbose(tag, message, null)
                LogLevel.LEVEL_DEBUG -> it.debug(tag, message, null)
                LogLevel.LEVEL_INFO -> it.info(tag, message, null)
                LogLevel.LEVEL_WARNING -> it.warning(tag, message, null)
                else -> it.error(tag, message, null)
            }
        } ?: false
        if (handled) return
        when (level) {
            LogLevel.LEVEL_VERBOSE -> Log.v(tag, message)
            LogLevel.LEVEL_DEBUG -> Log.d(tag, message)
            LogLevel.LEVEL_INFO -> Log.i(tag, message)
            LogLevel.LEVEL_WARNING -> Log.w(tag, message)
            else -> Log.e(tag, message)
        }
        hooks.forEach { it.onLog(level, tag, message) }
    }
}
