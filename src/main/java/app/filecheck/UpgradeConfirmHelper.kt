/*
 * Confirms a system update chosen from a file before starting it. Paths under OTG storage or the
 * storage root get only a notice dialog. Updates without a data wipe show one confirmation dialog,
 * check the battery and then run UpgradeTask. Updates that wipe data need three confirmations in a
 * row, and the shared retryCount on this singleton tracks them. Each confirmation calls
 * attemptUpgrade, which raises the count and shows the next dialog. The third dialog's button
 * stays locked for five seconds, and "No" at any step sets the count back to zero.
 */
package app.filecheck

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.animation.VolumeEnvironment
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.ToastUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import java.util.Locale

object UpgradeConfirmHelper {

    /**
     * Counts down five seconds in one-second ticks and shows the remaining whole seconds after the
     * label. For example, 3400 ms left gives "label(3)". When it finishes, the plain label comes
     * back and the button is enabled again.
     */
    class CountdownButtonTimer(private val originalText: String, private val button: Button) :
        CountDownTimer(5000, 1000) {

        override fun onFinish() {
            button.text = originalText
            button.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            val seconds = String.format(Locale.getDefault(), "%d", millisUntilFinished / 1000)
            button.text = "$originalText($seconds)"
        }
    }

    /**
     * Number of wipe confirmations given so far. It chooses the dialog text, and reaching 3 starts
     * the update.
     */
    var retryCount = 0

    fun checkAndConfirm(activity: Activity, upgradeTask: FileWrapper?, currentPath: String?, info: UpgradeInfo) {
        // Reset so that an earlier sequence the user left part-way does not skip steps in the new
        // one.
        retryCount = 0
        val isMainPath = VolumeEnvironment.isInStorageRoot(activity, currentPath)
        if (VolumeEnvironment.isUnderOtgPath(activity, currentPath)) {
            val warning = activity.getString(FileManagerStringIds.upgrade_sdacrd_risk_warning_content)
            showNoticeDialog(activity, warning)
        } else if (isMainPath) {
            val warning = activity.getString(FileManagerStringIds.upgrade_otg_risk_warning_content)
            showNoticeDialog(activity, warning)
        } else {
            if (info.wipeData) {
                val listener = DialogInterface.OnClickListener { dialog, which ->
                    this.confirmBatteryUpgrade(activity, info, dialog, which)
                }
                this.showUpgradeDialog(activity, listener, info.wipeData)
            } else {
                val listener = DialogInterface.OnClickListener { dialog, which ->
                    this.startUpgradeTaskDirect(activity, info, dialog, which)
                }
                this.showUpgradeDialog(activity, listener, info.wipeData)
            }
        }
    }

    /**
     * Positive action of the first wipe dialog. Below 20 percent battery it shows a toast and
     * resets the count, so the next try starts from the first dialog. Otherwise it starts the
     * chain of extra confirmations.
     */
    private fun confirmBatteryUpgrade(activity: Activity, info: UpgradeInfo, dialog: DialogInterface, which: Int) {
        if (FeatureUtils.getBatteryLevel() < 20) {
            retryCount = 0
            ToastUtils.showShortToast(FileManagerStringIds.lower_battery)
        } else {
            attemptUpgrade(activity, info)
        }
    }

    /**
     * Positive action for updates without a wipe: after the battery check, the task starts at
     * once.
     */
    private fun startUpgradeTaskDirect(activity: Activity, info: UpgradeInfo, dialog: DialogInterface, which: Int) {
        if (FeatureUtils.getBatteryLevel() < 20) {
            ToastUtils.showShortToast(FileManagerStringIds.lower_battery)
        } else {
            UpgradeTask(activity).execute(info)
        }
    }

    fun showUpgradeDialog(context: Context, listener: DialogInterface.OnClickListener, wipeData: Boolean) {
        val title = context.resources.getString(FileManagerStringIds.system_update)
        val message: String
        val positiveButton: String
        if (!wipeData) {
            positiveButton = context.resources.getString(FileManagerStringIds.update_now)
            message = context.resources.getString(FileManagerStringIds.update_confirm_tip_not_wipe)
        } else {
            // With wipe on, the count picks the text. 0, or any value other than 1 or 2, gives the
            // first warning. 1 gives the second warning, with a tablet variant. 2 gives the final
            // warning, and the button reads "update now".
            when (retryCount) {
                2 -> {
                    positiveButton = context.resources.getString(FileManagerStringIds.update_now)
                    message = context.resources.getString(FileManagerStringIds.update_confirm_tip_wipe2)
                }
                1 -> {
                    positiveButton = context.resources.getString(FileManagerStringIds.system_update_wipe_button)
                    message = if (ModelUtils.isTablet()) {
                        context.resources.getString(FileManagerStringIds.update_confirm_tip_wipe1_new_tablet)
                    } else {
                        context.resources.getString(FileManagerStringIds.update_confirm_tip_wipe1_new)
                    }
                }
                else -> {
                    positiveButton = context.resources.getString(FileManagerStringIds.system_update_wipe_button)
                    message = context.resources.getString(FileManagerStringIds.update_confirm_tip_wipe)
                }
            }
        }
        val alertDialog = AlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButton, listener)
            .setNegativeButton(FileManagerStringIds.alert_dialog_no) { dialog, which ->
                resetRetryCount(dialog, which)
            }.show()
        // Only wipe dialogs change the button. On the final step it stays disabled until the
        // countdown ends, and its current text becomes the countdown label.
        if (wipeData) {
            val positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            if (retryCount == 2) {
                positiveBtn.isEnabled = false
                val buttonText = positiveBtn.text as String
                CountdownButtonTimer(buttonText, positiveBtn).start()
            } else {
                positiveBtn.isEnabled = true
            }
        }
    }

    /**
     * Cancelling at any step restarts the wipe confirmation from the first dialog next time.
     */
    private fun resetRetryCount(dialog: DialogInterface, which: Int) {
        retryCount = 0
    }

    private fun retryUpgrade(activity: Activity, info: UpgradeInfo, dialog: DialogInterface, which: Int) {
        attemptUpgrade(activity, info)
    }

    fun attemptUpgrade(activity: Activity, info: UpgradeInfo) {
        // The first call moves 0 to 1 and the second moves 1 to 2, and each shows a dialog whose
        // positive button calls back here. The third call moves 2 to 3 and starts UpgradeTask.
        retryCount++
        if (retryCount < 3) {
            val listener = DialogInterface.OnClickListener { dialog, which ->
                retryUpgrade(activity, info, dialog, which)
            }
            showUpgradeDialog(activity, listener, info.wipeData)
        } else {
            UpgradeTask(activity).execute(info)
        }
    }

    /**
     * Information-only dialog. Its OK button has no listener, and the message is centered
     * horizontally when it is a TextView.
     */
    fun showNoticeDialog(activity: Activity, msg: String) {
        val dialog = AlertDialogBuilder(activity)
            .setTitle(FileManagerStringIds.dialog_notice)
            .setMessage(msg)
            .setPositiveButton(FileManagerStringIds.positive_ok, null)
            .show()
        val messageView = dialog.findViewById<View>(android.R.id.message)
        if (messageView is TextView) {
            messageView.gravity = Gravity.CENTER_HORIZONTAL
        }
    }
}
