package com.ixtavio.overseas.ad.cmn.base.widget

import android.view.View
import com.ixtavio.overseas.ad.api.IViewMonitorListener
import com.ixtavio.overseas.ad.cmn.base.manager.AdManager

/**
 * Watches one ad view: once it has been attached, shown and focused for the configured delay,
 * the listener hears of the exposure, once.
 */
class ViewMonitor(
    private val adId: String?,
    private val isVideo: Boolean?,
    private val config: AdManager.MonitorConfig,
    private var listener: IViewMonitorListener?
) {
    private var view: View? = null
    private var exposed = false
    private val check = Runnable { checkExpose() }

    fun onAttached(view: View) {
        this.view = view
        schedule()
    }

    fun onDetached() {
        view?.removeCallbacks(check)
        view = null
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) schedule() else view?.removeCallbacks(check)
    }

    fun release() {
        onDetached()
        listener = null
    }

    private fun schedule() {
        val target = view ?: return
        if (exposed) return
        target.removeCallbacks(check)
        target.postDelayed(check, config.exposeDelayMs)
    }

    private fun checkExpose() {
        val target = view ?: return
        if (!exposed && target.isShown && target.width > 0 && target.height > 0) {
            exposed = true
            listener?.onExpose(adId)
        } else {
            schedule()
        }
    }
}
