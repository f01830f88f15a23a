/*
 * Runs an action only once the user has agreed to additional functions, asking first through a
 * non-cancelable agree or disagree dialog when PrivacyPolicyController has no agreement recorded.
 */
package app.ui

import androidx.fragment.app.FragmentActivity
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.FileLogger
import r4.b_2

object DialogUtil {
    @JvmStatic
    fun checkPermissionThen(context: FragmentActivity?, messageId: Int, block: () -> Unit) {
        // With no activity nothing is shown and the block never runs.
        if (context == null) return
        if (PrivacyPolicyController.isAdditionalAgreed()) {
            FileLogger.debugWithTag("DialogUtil", "hasAgreeAdditionalFunctions")
            block.invoke()
            return
        }
        FileLogger.debugWithTag("DialogUtil", "showPermissionDialog")
        val builder = b_2(context)
        builder.setTitle(FileManagerStringIds.use_net_tips_title)
        builder.Q(messageId)
        builder.setCancelable(false)
        // Disagreeing stores nothing, so the same dialog appears again on the next call.
        builder.setNegativeButton(FileManagerStringIds.disagree) { dialog, _ ->
            dialog.dismiss()
        }
        // The block runs before the agreement is saved; after that, later calls skip the dialog
        // and run the block at once.
        builder.setPositiveButton(FileManagerStringIds.agree) { _, _ ->
            block.invoke()
            PrivacyPolicyController.setAdditionalAgreed(true)
        }
        val dialog = builder.create()
        dialog.show()
    }
}
