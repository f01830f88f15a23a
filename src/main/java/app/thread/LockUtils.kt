package app.thread

import com.velvatra.common.utils.FileLogger

object LockUtils {
    @JvmStatic
    fun releaseLock(lock: Any) {
        kotlin.runCatching {
            // Wakes one waiter only. Without the monitor, notify throws
            // IllegalMonitorStateException.
            synchronized(lock) { (lock as Object).notify() }
        }.onFailure {  FileLogger.errorWithTagAndThrowable("LockUtils", "releaseLock exception", it) }

    }

    @JvmStatic
    fun waitLock(lock: Any, timeout: Long) {
        // Returns at once if already interrupted. An interrupt during wait is caught and logged,
        // and the flag is set again.
        if (Thread.currentThread().isInterrupted) return
        kotlin.runCatching {
            synchronized(lock) { (lock as Object).wait(timeout) }
        }.onFailure {  if (it is InterruptedException) Thread.currentThread().interrupt(); FileLogger.errorWithTagAndThrowable("LockUtils", "waitLock exception", it) }
    }
}
