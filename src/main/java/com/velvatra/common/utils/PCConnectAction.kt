package com.velvatra.common.utils

import android.net.Uri
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.inno.ostitch.ActionRequest
import com.inno.ostitch.OsStitchHelper
import com.inno.ostitch.StitchManager

/**
 * The router wrapper the common framework reaches the PC-connect component through (PCConnectApi,
 * component "PCConnect"), under the names its callers use. Without the component every call gives
 * the answer of a device that is not connected.
 */
object PCConnectAction {
    private const val COMPONENT = "PCConnect"

    private val hasComponent by lazy { OsStitchHelper.hasComponent(COMPONENT) }

    private fun <T> call(action: String, vararg args: Any?): T? {
        if (!hasComponent) return null
        return StitchManager.execute(ActionRequest(COMPONENT, action, if (args.isEmpty()) null else arrayOf(*args)))
    }

    @JvmStatic
    fun isPcConnected(): Boolean = call<Boolean>("isScreenCast") ?: false

    @JvmStatic
    fun isTouchFromSynergy(event: MotionEvent?): Boolean = call<Boolean>("isTouchFromPC", event) ?: false

    @JvmStatic
    fun isPCTouchEvent(event: MotionEvent?): Boolean = isTouchFromSynergy(event)

    @JvmStatic
    fun interceptFileClick(file: Any?, event: MotionEvent?): Boolean = call<Boolean>("openFileOnRemote", file, event) ?: false

    @JvmStatic
    fun checkConnectState() {
        call<Unit>("onActivityResume")
    }

    @JvmStatic
    fun attachToFragment(owner: LifecycleOwner) {
        call<Unit>("attachToLifecycle", owner)
    }

    @JvmStatic
    fun onFragmentViewCreated(owner: LifecycleOwner) = attachToFragment(owner)

    @JvmStatic
    fun onFragmentHiddenChanged(owner: LifecycleOwner, hidden: Boolean) {
        call<Unit>("onFragmentHiddenChanged", owner, hidden)
    }

    @JvmStatic
    fun checkCanLongPressOrClick(mode: Boolean): Boolean = call<Boolean>("checkItemCanLongPress", mode) ?: true

    @JvmStatic
    fun getItemTouchInterceptor(): RecyclerView.OnItemTouchListener? = call("getItemTouchInterceptor")

    @JvmStatic
    fun getItemTouchListener(): RecyclerView.OnItemTouchListener? = getItemTouchInterceptor()

    @JvmStatic
    fun getOnItemTouchListener(): RecyclerView.OnItemTouchListener? = getItemTouchInterceptor()

    @JvmStatic
    fun getPcPaths(): Array<String> = call<Array<String>>("getMultiScreenConnectDirList") ?: emptyArray()

    @JvmStatic
    fun setGrantUriPermissionList(uriList: ArrayList<Uri?>?) {
        if (uriList != null) call<Unit>("grantUriPermissionForPad", uriList)
    }

    @JvmStatic
    fun handleDragFiles(uriList: ArrayList<Uri?>?) = setGrantUriPermissionList(uriList)
}
