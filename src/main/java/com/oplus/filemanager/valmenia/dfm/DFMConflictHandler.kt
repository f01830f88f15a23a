/*
 * Turns connection-conflict callbacks from DFMManager into alert dialogs on the main thread. At
 * construction the handler registers as an observer of the activity's lifecycle. It adds itself as
 * a DFMManager connection listener in onCreate and removes itself in onDestroy. Each callback
 * carries a dialog id and a conflict code; it is moved to the main thread and then routed by id. A
 * positive click on a conflict dialog calls DFMManager.openConnect, while clicks on the
 * channel-occupied dialog are only logged.
 */
package com.oplus.filemanager.valmenia.dfm

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.dfm.DFMManager
import ui.dialog2.AlertDialogHelper
import java.util.function.BiConsumer

class DFMConflictHandler(private val activity: AppCompatActivity) : BiConsumer<Int, Int>, DefaultLifecycleObserver {

    /**
     * The no-argument constructor binds this Handler to the looper of the thread that builds the
     * object, so posted work runs on that thread.
     */
    private val handler = Handler()

    init {
        // Adding the observer here means onCreate below fires when the lifecycle reaches CREATED;
        // if it already has, the observer is brought up to the current state at once.
        activity.lifecycle.addObserver(this)
    }

    companion object {
        private const val TAG = "DFMConflictHandler"
    }

    /**
     * Callback entry point; the call may arrive off the main thread, which is why it goes through
     * runOnMainThread before any dialog is touched.
     */
    override fun accept(dialogId: Int, conflictCode: Int) {
        dispatchConflict(dialogId, conflictCode)
    }

    private fun dispatchConflict(dialogId: Int, conflictCode: Int) {
        runOnMainThread {
            handleConflictDialogClick(dialogId, conflictCode)
        }
    }

    // dialogId 1 为连接冲突，2 为 P2P 通道被占用
    private fun handleConflictDialogClick(dialogId: Int, conflictCode: Int) {
        // Any dialog id other than 1 or 2 is ignored without logging.
        when (dialogId) {
            1 -> handleConnectConflict(conflictCode)
            2 -> handleP2PUsed()
        }
    }

    private fun handleConnectConflict(conflictCode: Int) {
        FileLogger.debugWithTag(TAG, "onConnectConflict: $conflictCode")
        // 根据冲突码弹出对应的提示框，其他冲突码不处理
        when (conflictCode) {
            // Example: code 311 shows the cross-screen mirror dialog; codes 320, 321 and 330 reach
            // the same dialog through separate branches.
            310, 311, 312 -> AlertDialogHelper.showCrossScreenMirrorDialog(activity, clickListener)
            101, 102, 103, 104, 105 -> AlertDialogHelper.showMobileScreencastDialog(activity, clickListener)
            320, 321 -> AlertDialogHelper.showCrossScreenMirrorDialog(activity, clickListener)
            330 -> AlertDialogHelper.showCrossScreenMirrorDialog(activity, clickListener)
            201, 202 -> AlertDialogHelper.showWirelessScreencastDialog(activity, clickListener)
        }
    }

    private fun handleP2PUsed() {
        FileLogger.debugWithTag(TAG, "onP2PUsed")
        AlertDialogHelper.showTransferChannelOccupiedDialog(activity) { dialog, which ->
            onP2PDialogClick(dialog, which)
        }
    }

    /**
     * One listener instance is shared by every conflict dialog shown from handleConnectConflict.
     */
    private val clickListener = DialogInterface.OnClickListener {
        dialog, which ->
        onConflictDialogClick(dialog, which)
    }

    private fun onConflictDialogClick(dialog: DialogInterface, which: Int) {
        // Only the positive button reconnects; any other button does nothing here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DFMManager.openConnect()
        }
    }

    private fun onP2PDialogClick(dialog: DialogInterface, which: Int) {
        FileLogger.debugWithTag(TAG, "onP2PUsed: dialogClick -> $which")
    }

    private fun runOnMainThread(run: Runnable) {
        // On the main thread the dialog is shown synchronously, before accept returns; from any
        // other thread it is queued on the handler.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            run.run()
        } else {
            handler.post(run)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        FileLogger.debugWithTag(TAG, "onCreate")
        // Passing this registers the accept method as the callback, and onDestroy removes the same
        // instance.
        DFMManager.addConnectionListener(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        FileLogger.debugWithTag(TAG, "onDestroy")
        DFMManager.removeConnectionListener(this)
    }
}
