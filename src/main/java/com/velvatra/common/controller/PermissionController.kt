/*
 * Runs the app's permission request flow. create picks the API 30+ or the older subclass.
 * checkPermission first gets privacy-policy agreement through PrivacyPolicyController and calls
 * the subclass's internalCheckPermission only after agreement. The caller's listener is wrapped,
 * so every success or rejection also releases the policy helper and the statement dialog. On
 * ON_DESTROY the controller releases, stops observing and drops its lifecycle, listener and view
 * references.
 */
package com.velvatra.common.controller

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.velvatra.common.compat.compat29.PermissionControllerQ
import com.velvatra.common.compat.compat30.PermissionControllerR
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.isActivityDestroyed

abstract class PermissionController (lifecycle: Lifecycle, listener: PermissionResultListener):
    LifecycleObserver {

    companion object Factory {
        fun create(lifecycle: Lifecycle, listener: PermissionResultListener): PermissionController {
            // PermissionControllerR from API 30 up, PermissionControllerQ below it.
            if (AndroidVersionChecks.isAtLeastApi30()){
                return PermissionControllerR(lifecycle = lifecycle, listener = listener)
            }
            return PermissionControllerQ(lifecycle = lifecycle, listener = listener)
        }

    }

    interface PermissionResultListener {
        /**
         * 权限请求成功
         */
        fun onPermissionSuccess(isOpenPrivacyPolicy: Boolean? = false)

        /**
         * 权限请求失败
         */
        fun onPermissionReject(isGranted: Boolean)

        /** The name the version flows report a rejection under. */
        fun onPermissionRejected(alwaysRejected: Boolean) = onPermissionReject(alwaysRejected)
    }

    interface PermissionGuideListener {
        fun onPermissionGuideResult(isGranted: Boolean, showSystemGuide: Boolean = true)
    }

    /**
     * Created on the first checkPermission and set to null by release, so a later check creates a
     * new one.
     */
    private var permissionHelper: PrivacyPolicyController? = null
    var mStatementDialog: Dialog? = null
    var view = null as View?
        private set
    var lifecycle: Lifecycle? = null
        private set
    var resultListener: PermissionResultListener? = null
        private set

    /**
     * Changed only through setWaitingPermissionGrant, which subclasses may override.
     */
    private var waitingPermissionGrant = false

    var sSkipPromptFlag = false

    fun isWaitingPermissionGrant() = waitingPermissionGrant

    fun isSkipPromptFlag() = sSkipPromptFlag

    /**
     * Registering here lets ON_DESTROY reach onDestroy.
     */
    init {
        lifecycle.addObserver(this)
        this.lifecycle = lifecycle
        // The wrapper, not the raw listener, is exposed, so subclasses that report through
        // resultListener also trigger release.
        resultListener = PermissionResultForwarder(listener, this)
    }

    fun checkPermission(activity: Activity) {
        FileLogger.debugWithTag("PermissionController", "checkPermission: start check")
        // A destroyed activity returns before any helper is created or any dialog is shown.
        if (activity.isActivityDestroyed()) {
            return
        }

        if (permissionHelper == null) {
            permissionHelper = PrivacyPolicyController.createController()
        }
        permissionHelper!!.checkAgreed(
            activity,
            object : PrivacyPolicyController.PrivacyPolicyListener {
                override fun onAgreeResult(agree: Boolean, alreadyRemember: Boolean) {
                    FileLogger.debugWithTag(
                        "PermissionController",
                        "onAgreeResult agree: $agree  noLongerRemind: $alreadyRemember "
                    )
                    // When the user does not agree, the flow stops and no listener method is
                    // called.
                    if (agree) {
                        internalCheckPermission(activity)
                    }
                }
            })
    }

    abstract fun showSettingGuildDialog(activity: Activity)

    abstract fun onPermissionsResultReturn(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?,
    )

    abstract fun internalCheckPermission(activity: Activity)

    abstract fun onGuideResult(activity: Activity, granted: Boolean)

    open fun setWaitingPermissionGrant(waitPermissionGrant: Boolean) {
        FileLogger.debugWithTag("PermissionController", "setWaitingPermissionGrant: $waitPermissionGrant")
        waitingPermissionGrant = waitPermissionGrant
    }

    /**
     * Called after every forwarded result and from onDestroy; it can run more than once because
     * both fields are null-checked and then set to null.
     */
    open fun release() {
        if (permissionHelper != null) {
            permissionHelper!!.releaseDialog()
        }
        permissionHelper = null

        if (mStatementDialog != null) {
            mStatementDialog!!.dismiss()
        }
        mStatementDialog = null
    }

    /**
     * Does nothing when either the container or the current view is null.
     */
    fun removeViewFromGroup(container: ViewGroup?) {
        container?.let { group ->
            view?.let{ view ->
                group.removeView(view)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        FileLogger.debugWithTag("PermissionController", "onDestroy()")
        release()
        // After this, lifecycle, resultListener and view all read null.
        lifecycle?.removeObserver(this)
        lifecycle = null
        resultListener = null
        view = null
    }

    private class PermissionResultForwarder(
        private val listener: PermissionResultListener,
        private val controller: PermissionController,
    ) : PermissionResultListener {
        override fun onPermissionSuccess(isOpenPrivacyPolicy: Boolean?) {
            // The caller is told first; only then are the dialogs dismissed.
            listener.onPermissionSuccess(isOpenPrivacyPolicy)
            controller.release()
        }

        override fun onPermissionReject(isGranted: Boolean) {
            listener.onPermissionReject(isGranted)
            controller.release()
        }
    }
}
