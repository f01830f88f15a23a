/*
 * Stand-in for the vendor UI library's page lifecycle helper (package pagelifecycle; no registry
 * serves it). On the phone it tells a resumed page that the user asked to go back to the top (a tap
 * on the status bar); that signal comes from the phone's system UI, which this host has not, so
 * the helper only follows the page's resumed state and never asks to go back to the top.
 */
package pagelifecycle

import android.app.Activity

class PageLifecycleHelper(private val activity: Activity) {

    interface Listener {
        fun onBackToTop()
    }

    private var listener: Listener? = null

    var isResumed = false
        private set

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun onResume() {
        isResumed = true
    }

    fun onPause() {
        isResumed = false
    }
}
