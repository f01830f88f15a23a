/*
 * Collects file paths and hands them to MediaScanHelper in batches for a given scan scene. A batch
 * goes out once it reaches the path count limit or the summed path length limit. Callers must call
 * flush() at the end to send whatever is still pending.
 */
package app.call

import app.compat2.MediaScanHelper
import com.velvatra.common.utils.FileLogger

class MediaScanBatch(private val mScanScene: String, private val batchSize: Int = 50) {

    private val pendingPaths: ArrayList<String> = ArrayList()
    private var pendingSize = 0

    fun addPath(pending: String) {
        FileLogger.d(TAG, "add path: $pending")
        // A path already pending is ignored and adds nothing to the length total.
        if (!pendingPaths.contains(pending)) {
            pendingPaths.add(pending)
            pendingSize += pending.length
            // With the default batchSize of 50, adding the 50th distinct path flushes; fewer but
            // long paths also flush once their lengths reach 20,000 characters in total.
            if(pendingPaths.size >= batchSize || pendingSize >= MAX_SIZE_THRESHOLD) {
                FileLogger.d(TAG, "ready to flush: ${pendingPaths.size}, $pendingSize")
                flush()
            }
        }
    }

    fun flush() {
        FileLogger.d(TAG, "start to flush: ${pendingPaths.size}")
        // Flushing with nothing pending does nothing, so calling flush() repeatedly is harmless.
        if (pendingPaths.isNotEmpty()) {
            MediaScanHelper.sendMultiDirMediaScanner(
                pendingPaths,
                mScanScene,
            )
            pendingPaths.clear()
            pendingSize = 0
        }
    }

    companion object {
        private const val TAG = "NotifyMediaScannerBatchAction"
        private const val MAX_SIZE_THRESHOLD = 20_000
    }
}
