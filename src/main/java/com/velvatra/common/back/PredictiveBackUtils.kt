/*
 * Entry points for predictive back on activities, dialogs and panel fragments, each returning
 * early unless isPredictiveBackEnabled is true. Activities are handed to
 * PredictiveBackActivityMonitor, which registers or drops the caller's callback as checkers
 * decide. Dialogs register a callback on their own dispatcher, and panel fragments set a local
 * listener. Both dialog paths end in handleDialogBackInvoked, which prefers the given callback and
 * otherwise sends the dialog a back key release.
 */
package com.velvatra.common.back

import android.app.Dialog
import android.view.KeyEvent
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.app.AppCompatActivity
import app.backpress.BackCallbackHelper
import app.backpress.BackChecker
import com.garberex.appcompat.panel.COUIPanelFragment
import com.velvatra.common.utils.AndroidVersion
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StatusBarUtils

object PredictiveBackUtils {

    private const val TAG = "PredictiveBackUtils"

    fun handleDialogBackInvoked(dialog: Dialog?, callback: OnBackInvokedCallback?) {
        if (!isPredictiveBackEnabled()) {
            return
        }
        // On OS 16 and later, back is dispatched here only in gesture navigation.
        if (AndroidVersion.isAtLeastOs16() && !StatusBarUtils.isGestureNavMode()) {
            FileLogger.warnWithTag(TAG, "handleDialogBackInvoked is VIRTUAL_KEY_NAV")
            return
        }
        // Stays null when both arguments are null, so nothing is dispatched and the log shows
        // null.
        var result: Boolean? = null
        if (callback != null) {
            BackCallbackHelper.dispatch(callback)
            result = true
        } else if (dialog != null) {
            // Only an ACTION_UP event is sent; the result is whatever the dialog reports for
            // handling it.
            result = dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        FileLogger.infoWithTag(TAG, "handleDialogBackInvoked onBackInvoked $result")
    }

    //注册dialog的返回动画监听
    fun registerDialogBackCallback(
        dialog: Dialog,
        callback: OnBackInvokedCallback? = null
    ) {
        if (!isPredictiveBackEnabled()) {
            return
        }
        dialog.onBackInvokedDispatcher?.let {
            // Back on this dialog's window runs the shared dialog path, using callback when one is
            // given.
            registerBackCallback(it) {
                invokeDialogBack(dialog, callback)
            }
        }
    }

    //注册activity的返回动画监听
    fun registerActivityBackCallback(
        activity: AppCompatActivity, backInvoker: OnBackInvokedCallback
    ) {
        if (!isPredictiveBackEnabled()) {
            return
        }
        PredictiveBackActivityMonitor.attach(activity, backInvoker)
    }

    //注册fragment的返回动画监听
    fun registerFragmentBackCallback(
        fragment: COUIPanelFragment,
        callback: OnBackInvokedCallback? = null
    ) {
        if (!isPredictiveBackEnabled()) {
            return
        }
        // Read once at registration: if the parent is not an f_2 or its dialog is still null here,
        // back later relies on callback alone.
        val dialog = (fragment.parentFragment as? com.garberex.appcompat.panel.f_2)?.dialog
        fragment.setOnBackInvokedLocalListener {
            dispatchDialogBackInvoked(dialog, callback)
        }
    }

    fun registerBackCallback(
        dispatcher: OnBackInvokedDispatcher, backInvoker: OnBackInvokedCallback
    ) {
        // Does nothing when disabled, so callers can register without checking first.
        if (isPredictiveBackEnabled()) {
            dispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, backInvoker
            )
        }
    }

    fun unregisterBackCallback(
        dispatcher: OnBackInvokedDispatcher, backInvoker: OnBackInvokedCallback
    ) {
        if (isPredictiveBackEnabled()) {
            dispatcher.unregisterOnBackInvokedCallback(backInvoker)
        }
    }

    fun isPredictiveBackEnabled(): Boolean {
        return AndroidVersion.isAtLeastApi33Sdk()
    }

    fun addBackChecker(checker: BackChecker) {
        if (!isPredictiveBackEnabled()) {
            return
        }
        // Reaches only the monitor on top of activityStack; nothing happens with no monitor or
        // when that monitor never obtained its view model.
        PredictiveBackActivityMonitor.getCurrent()?.addChecker(checker)
    }

    /**
     * Both private helpers forward unchanged to handleDialogBackInvoked, so fragment and dialog
     * back take the same path.
     */
    private fun dispatchDialogBackInvoked(dialog: Dialog?, callback: OnBackInvokedCallback?) {
        handleDialogBackInvoked(dialog, callback)
    }

    private fun invokeDialogBack(dialog: Dialog, callback: OnBackInvokedCallback?) {
        handleDialogBackInvoked(dialog, callback)
    }
}
