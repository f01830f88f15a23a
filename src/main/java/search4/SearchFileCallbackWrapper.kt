/*
 * Turns the remote-control SDK's asynchronous keyword search into a blocking call. search sends
 * the request with itself as the PageListCallback, then waits on a shared monitor until
 * onPageLoaded fills the result list and notifies, or until 20 seconds pass. A flag records that a
 * page arrived, so a callback that lands before the wait skips it. Files are kept only when
 * ModeCodes.isCarMode accepts the code.
 */
package search4

import com.velvatra.common.utils.FileLogger
import com.oplus.remotecontrol.remotecontrolsdk.RemoteControlServiceManager
import com.oplus.remotecontrol.remotecontrolsdk.callback.PageListCallback
import app.state.FileInfo2
import com.oplus.remotecontrol.remotecontrolsdk.bean.RemoteFileInfoInternal
import converter.FileInfoConverter
import remotedevice.ModeCodes
import java.util.concurrent.atomic.AtomicBoolean

class SearchFileCallbackWrapper : PageListCallback {

    private val lock: Object = Object()
    private val results: MutableList<FileInfo2> = mutableListOf()
    private val resultReceived: AtomicBoolean = AtomicBoolean(false)

    fun waitForLock(timeout: Long = 20_000L) {
        FileLogger.d(TAG, "lockWait")
        try {
            synchronized(lock) {
                lock.wait(timeout)
            }
        } catch (e: InterruptedException) {
            FileLogger.e(TAG, "lockWait interrupted", e)
        }
    }

    fun notifyLockReleased() {
        FileLogger.d(TAG, "notifyLockReleased")
        synchronized(lock) { lock.notify() }
    }

    fun search(
        mgr: RemoteControlServiceManager?, deviceId: String, keyword: String, page: Int, pageSize: Int
    ): List<FileInfo2> {
        val start = System.currentTimeMillis()
        FileLogger.d(TAG, "search mgr:${mgr} device:${deviceId} keyword:${keyword} page:${page} start...")
        // With a null mgr no request is sent, and the call waits out the full timeout.
        mgr?.searchKeyWordFileList(deviceId, keyword, pageSize, page, this)
        // notify also needs lock, so a callback arriving after this check cannot notify until wait
        // releases the monitor.
        synchronized(lock) {
            if (!resultReceived.get()) {
                waitForLock()
            }
        }
        val end = System.currentTimeMillis()
        FileLogger.d(TAG, "search page:${page} end result:${results.size}, cost ${end - start} ms")
        // Returns the live list, which a later onPageLoaded clears and refills.
        return results
    }

    override fun onPageLoaded(code: Int, fileListInfo: List<RemoteFileInfoInternal>) {
        FileLogger.d(TAG, "onResult code:${code} list size:${fileListInfo.size}")
        resultReceived.set(true)
        results.clear()
        if (ModeCodes.isCarMode(code)) {
            results.addAll(FileInfoConverter.convert(fileListInfo))
        }
        notifyLockReleased();
    }

    companion object {
        private const val TAG: String = "SearchFileCallbackWrapper"
    }
}
