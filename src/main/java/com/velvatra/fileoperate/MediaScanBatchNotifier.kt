/*
 * Collects file paths and hands them to MediaScanHelper.sendMultiDirMediaScanner in batches,
 * flushing once a batch reaches batchSize paths or 20000 accumulated characters. seenPaths keeps
 * every path ever added for counting, while pendingPaths and pendingChars describe only the
 * current unflushed batch. Batches go to the listener from setScanListener if one is set,
 * otherwise to the internal WaitMediaScanListener, and a final flush() then calls scheduleScan
 * with the total seen count. Callers call flush() after the last addPath so the remainder is sent.
 */
package com.velvatra.fileoperate

import android.media.MediaScannerConnection

import com.velvatra.common.utils.FileLogger

import java.util.ArrayList
import java.util.HashSet

import app.compat2.MediaScanHelper
import app.fileaction2.WaitMediaScanListener

class MediaScanBatchNotifier(
    private val scanScene: String,
    private val batchSize: Int = 50,
) {
    val seenPaths = HashSet<String>()

    val pendingPaths = ArrayList<String>()

    private var pendingChars = 0

    private val scanScheduler = WaitMediaScanListener()

    private var scanListener: MediaScannerConnection.OnScanCompletedListener? = null

    fun addPath(path: String) {
        FileLogger.debugWithTag(TAG, "add path: $path")
        seenPaths.add(path)
        // Duplicates are only checked within the pending batch, so a path added again after a
        // flush is sent again but counted once in seenPaths.
        if (!pendingPaths.contains(path)) {
            pendingPaths.add(path)
            pendingChars += path.length
            if (pendingPaths.size >= batchSize || pendingChars >= 20000) {
                FileLogger.debugWithTag(TAG, "ready to flush: ${pendingPaths.size}, ${pendingChars}")
                // Passes false so intermediate flushes never schedule the wait; only the closing
                // flush() does.
                flush(false)
            }
        }
    }

    fun flush(end: Boolean = true) {
        FileLogger.debugWithTag(TAG, "start to flush: ${pendingPaths.size}, end:${end}")
        if (pendingPaths.isEmpty()) return
        val listener = scanListener
        if (listener != null) {
            MediaScanHelper.sendMultiDirMediaScanner(pendingPaths, scanScene, listener)
        } else {
            MediaScanHelper.sendMultiDirMediaScanner(pendingPaths, scanScene, scanScheduler)
            if (end) {
                scheduleScan()
            }
        }
        pendingPaths.clear()
        pendingChars = 0
    }

    fun scheduleScan() {
        scanScheduler.waitScan(getSeenCount())
    }

    fun getSeenCount(): Int = seenPaths.size

    fun setScanListener(listener: MediaScannerConnection.OnScanCompletedListener?) {
        scanListener = listener
    }

    companion object {
        private const val TAG = "NotifyMediaScannerBatchAction"
    }
}
