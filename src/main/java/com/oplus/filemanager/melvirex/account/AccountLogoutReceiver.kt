/*
 * Clears the stored document authorization data in DocsAuthPrefs when the account logs out. It
 * acts only after the user has agreed to the privacy policy, and only for three logout actions.
 */
package com.oplus.filemanager.melvirex.account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.pelnoto.DocsAuthPrefs
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.FileLogger

class AccountLogoutReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "AccountLogoutReceiver"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (!PrivacyPolicyController.hasAgreedIn(context)) {
            FileLogger.d(TAG, "onReceive -> not agree privacy")
            return
        }
        // A null intent gives a null action, which falls into the else branch, as does any other
        // action.
        when (intent?.action) {
            "oppo.intent.action.usercenter.ACCOUNT_LOGOUT",
            "com.usercenter.action.receive.account_logout",
            "com.heytap.usercenter.account_logout" -> {
                FileLogger.d(TAG, "onReceive -> account logout, clear authorization status")
                DocsAuthPrefs.clearAll()
                DocsAuthPrefs.clearRefreshTimes()
            }

            else -> Unit
        }
    }
}
