/*
 * Adapts the PC and pad connection controller to the PCConnectDragCallback interface, so list
 * screens can ask whether a drag belongs to a connected computer, forward touched or dragged
 * files, and bind the controller to lifecycles. Almost every method passes straight through to
 * PCConnectController or PCConnectDataHelper. Long-press decisions go instead to a single lazily
 * created touch interceptor. As an object, it shares that interceptor and its touch state across
 * the whole process.
 */
package com.oplus.filemanager.pcconnect

import android.net.Uri
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import callback.PCConnectDragCallback

object PCConnectDragCallbackImpl : PCConnectDragCallback {

    /**
     * Created on first use and then returned to every caller of getItemTouchListener, so the touch
     * points it records are the same ones canLongPress reads.
     */
    private val interceptor by lazy {
        PCConnectItemTouchInterceptor()
    }

    /**
     * Requires both PC connection support and enabled synergy; isPcActive is looser and accepts
     * either PC or pad support.
     */
    override fun isPcDragMode(): Boolean {
        return PCConnectController.isPCConnectSupport() && PCConnectController.controller.isSynergyEnabled()
    }

    override fun isPcDragEvent(event: MotionEvent?): Boolean {
        return PCConnectDataHelper.isTouchEventFromPC(event)
    }

    /**
     * Once a drag ends, reconnects if supported and then checks the pad link, but only when pad
     * connection is supported.
     */
    override fun stopDragging() {
        PCConnectController.controller.connectIfSupported()
        if (PCConnectController.isPadConnectSupport()) {
            PCConnectController.controller.checkPadConnect()
        }
    }

    override fun isConnected(): Boolean {
        return PCConnectController.hasPCConnectDirectory()
    }

    override fun isPcTouchEvent(event: MotionEvent?): Boolean {
        return PCConnectDataHelper.isSynergyEvent(event)
    }

    override fun onFileTouch(file: BaseFileBean, event: MotionEvent?): Boolean {
        return PCConnectController.controller.openFileOnRemote(file, event)
    }

    override fun startDrag(uriList: ArrayList<Uri?>) {
        // Null entries are dropped and the rest copied into a fresh ArrayList before being queued.
        PCConnectController.controller.addPendingUris(ArrayList(uriList.filterNotNull()))
    }

    override fun getItemTouchListener(): RecyclerView.OnItemTouchListener {
        return interceptor
    }

    override fun getDownloadPaths(): Array<String?> {
        return arrayOf(
            "Download/Multi-Screen Connect/",
            "Download/PC Connect/"
        )
    }

    override fun isPcActive(): Boolean {
        return PCConnectController.isPCConnectSupport() || PCConnectController.isPadConnectSupport()
    }

    override fun attachOwner(owner: LifecycleOwner) {
        PCConnectController.controller.attachToLifecycle(owner)
    }

    /**
     * With neither PC nor pad support, long press is always allowed; otherwise the interceptor
     * decides from the gesture it last recorded.
     */
    override fun canLongPress(isViewClickable: Boolean): Boolean {
        return if (isPcActive()) {
            interceptor.checkViewCanLongPress(isViewClickable)
        } else {
            true
        }
    }

    override fun setOwnerActive(owner: LifecycleOwner, active: Boolean) {
        PCConnectController.controller.setLifecycleActive(owner, active)
    }


}
