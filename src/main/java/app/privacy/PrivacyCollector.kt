/*
 * Stores each reported privacy event through CollectPrivacyHelper.saveItem: on the main thread the
 * save runs in a new IO coroutine so the caller is not blocked, while on any other thread it runs
 * directly on the calling thread.
 */
package app.privacy

import android.os.Looper
import com.oplus.filemanager.interfaze.privacy.PrivacyListener
import com.oplus.filemanager.provider.CollectPrivacyHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PrivacyCollector : PrivacyListener {
    override fun onPrivacyEvent(category: String, scene: String?) {
        if (isMainThread()) {
            MainScope().launch(Dispatchers.IO) {
                CollectPrivacyHelper.saveItem(category, scene)
            }
        } else {
            CollectPrivacyHelper.saveItem(category, scene)
        }
    }

    fun isMainThread(): Boolean {
        return Thread.currentThread() == Looper.getMainLooper().thread
    }
}
