/*
 * Relays media mount, unmount, removal, eject and scanner-finished broadcasts to the owning
 * activity's refreshCurrentPage, together with the action and the intent's data string. It does
 * this only once the privacy policy has been agreed; otherwise it logs a warning.
 */
package com.velvatra.common.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.Logger2

/**
 * mount/unmount status change listener
 */
class MountReceiver(private val activity: BaseVMActivity) : BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        Logger2.debugWithTag(TAG, "onReceive action = $action ")
        if ((Intent.ACTION_MEDIA_SCANNER_FINISHED == action) || (Intent.ACTION_MEDIA_BAD_REMOVAL == action) || (Intent.ACTION_MEDIA_REMOVED == action) || (Intent.ACTION_MEDIA_UNMOUNTED == action) || (Intent.ACTION_MEDIA_EJECT == action)) {
            if (PrivacyPolicyController.hasAgreePrivacy()) {
                activity.refreshCurrentPage(action, intent.dataString);
            } else {
                Logger2.warnWithTag(TAG, "onReceive $action , refresh Page\uff0cbut user not agree statement");
            }
        }
    }

    companion object {
        /**
         * Shares the activity's tag, so these log lines appear next to BaseVMActivity's.
         */
        private const val TAG = "BaseVMActivity"
    }
}
