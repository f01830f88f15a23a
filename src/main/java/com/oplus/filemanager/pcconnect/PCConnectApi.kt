/*
 * Exposes multi-screen connect features as static exported entry points, each delegating to
 * PCConnectController. Most calls first check support for PC connect, pad connect or either, and
 * when support is missing they return false, null or true, or do nothing, so callers need not
 * check. A single lazily created touch interceptor backs both the long-press check and the item
 * touch listener.
 */
package com.oplus.filemanager.pcconnect

import android.net.Uri
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import api.ExportedApi

object PCConnectApi {

    private val TAG = "PCConnectApi"
    @JvmStatic
    @ExportedApi("isMultiScreenConnectSupport")
    fun isMultiScreenConnectSupport(): Boolean {
        // Either PC or pad support counts.
        return PCConnectController.isPCConnectSupport() || PCConnectController.isPadConnectSupport()
    }

    @JvmStatic
    @ExportedApi("isMultiScreenDirExist")
    fun isMultiScreenDirExist(): Boolean {
        return PCConnectController.hasPCConnectDirectory()
    }

    @JvmStatic
    @ExportedApi("isScreenCast")
    fun isScreenCast(): Boolean {
        // False without PC support even if the controller reports a connection; pad casting is
        // answered separately by isPadScreenCast.
        return PCConnectController.isPCConnectSupport() &&
            PCConnectController.controller.isConnected()
    }

    @JvmStatic
    @ExportedApi("isPadScreenCast")
    fun isPadScreenCast(): Boolean {
        return PCConnectController.isPadConnectSupport() &&
            PCConnectController.controller.isPadScreenCast()
    }

    @JvmStatic
    @ExportedApi("isTouchFromPC")
    fun isTouchFromPC(event: MotionEvent?): Boolean {
        return PCConnectDataHelper.isTouchEventFromPC(event)
    }

    @JvmStatic
    @ExportedApi("openFileOnRemote")
    fun openFileOnRemote(file: BaseFileBean, event: MotionEvent?): Boolean =
        if (PCConnectController.isPCConnectSupport()) {
            PCConnectController.controller.openFileOnRemote(file, event)
        } else {
            false
        }

    @JvmStatic
    @ExportedApi("attachToLifecycle")
    fun attachToLifecycle(owner: LifecycleOwner) {
        if (isMultiScreenConnectSupport()) {
            PCConnectController.controller.attachToLifecycle(owner)
        }
    }

    @JvmStatic
    @ExportedApi("onFragmentHiddenChanged")
    fun onFragmentHiddenChanged(owner: LifecycleOwner, hidden: Boolean) {
        if (isMultiScreenConnectSupport()) {
            PCConnectController.controller.setLifecycleActive(owner, !hidden)
        }
    }

    @JvmStatic
    @ExportedApi("onActivityResume")
    fun onActivityResume() {
        // PC support takes precedence: the pad check runs only when PC connect is unsupported.
        if (PCConnectController.isPCConnectSupport()) {
            PCConnectController.controller.connectIfSupported()
        } else if (PCConnectController.isPadConnectSupport()) {
            PCConnectController.controller.checkPadConnect()
        }
    }

    /**
     * Created on first access; one instance serves both checkViewCanLongPress and
     * getItemTouchInterceptor.
     */
    val sharedInterceptor: PCConnectItemTouchInterceptor by lazy {
        PCConnectItemTouchInterceptor()
    }

    @JvmStatic
    @ExportedApi("getMultiScreenConnectDirList")
    fun getMultiScreenConnectDirList(): Array<String> {
        // Relative paths ending in a slash; a new array is built on each call.
        return arrayOf("Download/Multi-Screen Connect/", "Download/PC Connect/")
    }

    @JvmStatic
    @ExportedApi("grantUriPermissionForPad")
    fun grantUriPermissionForPad(uriList: ArrayList<Uri?>) {
        // Nulls are dropped and the rest copied into a new list; no support check is made here.
        PCConnectController.controller.addPendingUris(ArrayList(uriList.filterNotNull()))
    }

    /**
     * Exported under the key checkItemCanLongPress, which differs from the Kotlin name.
     */
    @JvmStatic
    @ExportedApi("checkItemCanLongPress")
    fun checkViewCanLongPress(mode: Boolean): Boolean {
        if (isMultiScreenConnectSupport()) {
            return sharedInterceptor.checkViewCanLongPress(mode)
        }
        // Without support, long press is not restricted.
        return true
    }

    @JvmStatic
    @ExportedApi("getItemTouchInterceptor")
    fun getItemTouchInterceptor(): RecyclerView.OnItemTouchListener? {
        if (isMultiScreenConnectSupport()) {
            return sharedInterceptor
        }
        // Null tells callers there is no interceptor to add.
        return null
    }
}
