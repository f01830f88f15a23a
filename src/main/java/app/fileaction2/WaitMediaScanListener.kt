/*
 * Lets a background thread block until a given number of media-scan completion callbacks arrive,
 * or until a timeout passes. waitScan records the expected count. It returns at once on the main
 * thread or when enough scans are already counted. Otherwise it sets the waiting flag and waits on
 * the shared lock. onScanCompleted counts every callback and releases that lock for a flagged
 * waiter.
 */
package app.fileaction2

import android.media.MediaScannerConnection
import android.net.Uri
import app.thread.CoroutineUtils
import app.thread.LockUtils
import com.velvatra.common.utils.FileLogger
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class WaitMediaScanListener : MediaScannerConnection.OnScanCompletedListener {
    companion object {
        private const val TAG = "WaitMediaScanListener"
    }

    val scanCount: AtomicInteger = AtomicInteger(0)
    val lock = Any()
    val waiting = AtomicBoolean(false)
    val expectedCount = AtomicInteger(0)

    fun waitScan(count: Int, timeout: Long = 2000) {
        expectedCount.set(count)
        if(CoroutineUtils.isMainThread()) {
            waiting.set(false)
            FileLogger.errorWithTag(TAG, "waitScan main thread can't interrupt")
            return
        }
        val currCount = scanCount.get()
        if (currCount >= count) {
            FileLogger.warnWithTag(TAG, "waitScan has scan $currCount / $count files")
            return
        }
        waiting.set(true)
        FileLogger.warnWithTag(TAG, "waitScan $count files, wait $timeout ms")
        LockUtils.waitLock(lock, timeout)
        FileLogger.warnWithTag(TAG, "waitScan scan timeout or finish")
    }

    override fun onScanCompleted(path: String?, uri: Uri?) {
        val c = scanCount.incrementAndGet()
        FileLogger.debugWithTag(TAG, "onScanCompleted $c/$expectedCount, waiting:" + waiting)
        if(!waiting.get()) {
            return
        }
        // The lock is released only on the callback whose count equals the expected count exactly.
        // With 3 expected, only the third callback releases it.
        if(expectedCount.get() == scanCount.get()) {
            FileLogger.debugWithTag(TAG, "onScanCompleted done")
            LockUtils.releaseLock(lock)
        }
    }
}
