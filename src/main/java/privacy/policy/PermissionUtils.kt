/*
 * Opens a system privacy policy page with an implicit intent whose action, target package and
 * extras depend on the Android version.
 */
package privacy.policy

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.velvatra.common.utils.AndroidVersionChecks

object PermissionUtils {
    private const val TAG = "Vendor_PermissionUtils"

    fun openPrivacyPolicy(activity: Activity): Boolean {
        try {
            // On API 33 and above the intent is bound to one package; on older versions it goes to
            // whichever activity resolves the action.
            if (AndroidVersionChecks.isAtLeastApi33Sdk()) {
                Log.d(TAG, "startExportPrivacyPolicyActivity T")
                val intent = android.content.Intent("com.oplus.bootreg.activity.statementpage")
                intent.putExtra("statement_intent_flag", 2)
                intent.setPackage("com.coloros.bootreg")
                activity.startActivity(intent)
            } else {
                Log.d(TAG, "openExportPrivacyPolicy")
                val intent = android.content.Intent("android.oem.intent.action.OP_LEGAL")
                intent.putExtra("op_legal_notices_type", 3)
                intent.putExtra("key_from_settings", true)
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            Log.e(TAG, "openPrivacyPolicy: Failed to open privacy page: ${e.message}")
        }
        return true
    }
}
