package app.support2

import android.util.Log
import com.heytap.common.LogLevel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import netcore.Logger2 as SdkLogger

/**
 * The tracking SDK's log manager: one logger for the SDK's lines, a formatting front for callers
 * that pass a format, a throwable and arguments, and one background thread for the small jobs
 * (config saves, id lookups) that the SDK hands off.
 */
object LogManager {
    private val sdkLogger = SdkLogger(LogLevel.LEVEL_DEBUG)
    private val worker: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "track_log_worker").apply { isDaemon = true }
    }

    /** The SDK's logger. */
    val logger: SdkLogger
        @JvmName("currentLogger") get() = sdkLogger

    @JvmStatic
    fun logger(): SdkLogger = sdkLogger

    @JvmStatic
    fun getLogger(): SdkLogger = sdkLogger

    @JvmStatic
    fun getInstance(): LogManager = this

    @JvmStatic
    fun getStackTrace(throwable: Throwable?): String = Log.getStackTraceString(throwable)

    /** Runs [block] on the SDK's worker thread. */
    @JvmStatic
    fun post(block: () -> Unit) {
        worker.execute(block)
    }

    @JvmStatic
    fun execute(block: () -> Unit) {
        worker.execute(block)
    }

    fun verbose(tag: String, format: String, throwable: Throwable?, vararg args: Any?) =
        sdkLogger.verbose(tag, text(format, throwable, args))

    fun debug(tag: String, format: String, throwable: Throwable?, vararg args: Any?) =
        sdkLogger.debug(tag, text(format, throwable, args))

    fun info(tag: String, format: String, throwable: Throwable?, vararg args: Any?) =
        sdkLogger.info(tag, text(format, throwable, args))

    fun warn(tag: String, format: String, throwable: Throwable?, vararg args: Any?) =
        sdkLogger.warn(tag, text(format, throwable, args))

    fun error(tag: String, format: String, throwable: Throwable?, vararg args: Any?) =
        sdkLogger.error(tag, text(format, throwable, args))

    private fun text(format: String, throwable: Throwable?, args: Array<out Any?>): String {
        val message = if (args.isEmpty()) format else runCatching { String.format(format, *args) }.getOrDefault(format)
        return if (throwable == null) message else message + "\n" + getStackTrace(throwable)
    }
}
