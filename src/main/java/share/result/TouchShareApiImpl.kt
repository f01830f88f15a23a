/*
 * Adapts TouchShareController to TouchShareManager, which holds the tap-share state. setCallback
 * and reset launch registration and unregistration in GlobalScope on IO and return at once,
 * discarding the manager's boolean result. startShare and awaitResult run on the caller's thread
 * and block on the SDK future inside TouchShareManager.share. Sharing works only after a
 * registered callback has found an agent.
 */
package share.result

import android.content.Intent
import app.base.BaseFileBean
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.interfaze.touchshare.TouchShareController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import share.ShareCardUIParams
import share2.ShareFileCheckUtils
import java.util.concurrent.ExecutionException
import java.util.function.Consumer

class TouchShareApiImpl : TouchShareController {

    companion object {
        private const val TAG = "TouchShareApi"
    }

    override fun parseShareIntent(intent: Intent): Pair<Int, List<String>?> {
        return TouchShareManager.parseSharedData(intent)
    }

    override fun setCallback(consumer: Consumer<Boolean>) {
        GlobalScope.launch(Dispatchers.IO) {
            TouchShareManager.registerTapShareEvent(consumer)
        }
    }

    override fun reset() {
        GlobalScope.launch(Dispatchers.IO) {
            TouchShareManager.unregisterTapShareEvent()
        }
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun startShare(source: Int, shareFiles: List<*>): Boolean {
        // Elements that are not BaseFileBean are silently dropped. A list holding only other types
        // is treated as empty.
        val files = shareFiles.filterIsInstance<BaseFileBean>()
        if (files.isEmpty()) {
            FileLogger.errorWithTag(TAG, "share files must not empty!!!")
            return false
        }
        if (!TouchShareManager.isConnected()) {
            FileLogger.errorWithTag(TAG, "share agent is not connect!!!")
            return false
        }
        // On an unsupported file set, the rejection code 2 is sent to the agent. The method still
        // returns false whatever that send returns.
        if (!ShareFileCheckUtils.isSupported(source, files)) {
            FileLogger.errorWithTag(TAG, "share file not support!!!")
            awaitResult(2)
            return false
        }
        return TouchShareManager.share(source, files, ShareCardUIParams.fromFiles(files))
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun awaitResult(result: Int): Boolean {
        if (!TouchShareManager.isConnected()) {
            FileLogger.errorWithTag(TAG, "rejectShare agent is not connect!!!")
            return false
        }
        FileLogger.warnWithTag(TAG, "rejectShare $result")
        return TouchShareManager.share(result, emptyList(), ShareCardUIParams.fromFiles(emptyList()))
    }

    override fun release() {
        TouchShareManager.release()
    }

}
