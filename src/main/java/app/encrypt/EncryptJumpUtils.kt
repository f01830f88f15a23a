/*
 * Launches the private safe screen of an encryption app by sending a FILE_SAFE action to a fixed
 * package. The intent carries this app's package name and an external-origin flag as extras. One
 * variant targets the ColorOS package and the other the Oplus package. Both apply a push-up and
 * zoom-fade transition and catch any Throwable, so a failed launch is logged rather than thrown.
 */
package app.encrypt

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.velvatra.common.AnimResourceIds
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PackageUtils

object EncryptJumpUtils {

    private const val TAG = "EncryptFactorUtils"

    @JvmStatic
    fun jumpToColorOsEncrypt(activity: Activity): Boolean {
        // Returns true only when startActivity and the transition call both complete. Any
        // Throwable gives false, including ActivityNotFoundException when no activity in the
        // package handles the action.
        return try {
            val intent = Intent()
            intent.action = "com.coloros.filemanager.FILE_SAFE"
            intent.putExtra("package_name_key", PackageUtils.getPackageName())
            intent.putExtra("from_external_app", true)
            intent.setPackage("com.coloros.encryption")
            activity.startActivity(intent)
            // This must run after startActivity so that the custom animation applies to the
            // transition just started.
            activity.overridePendingTransition(AnimResourceIds.app_push_up_enter, AnimResourceIds.app_zoom_fade_exit)
            Logger2.infoWithTag(TAG, "jumpToEncryptS R")
            true
        } catch (t: Throwable) {
            Log.w(TAG, "jumpToEncryptR S  = ${t.message}")
            false
        }
    }


    @JvmStatic
    fun jumpToOplusEncrypt(activity: Activity) {
        try {
            val intent = Intent()
            intent.action = "com.oplus.filemanager.FILE_SAFE"
            intent.putExtra("package_name_key", PackageUtils.getPackageName())
            intent.putExtra("from_external_app", true)
            intent.setPackage("com.oplus.encryption")
            activity.startActivity(intent)
            activity.overridePendingTransition(AnimResourceIds.app_push_up_enter, AnimResourceIds.app_zoom_fade_exit)
            Log.i(TAG, "jumpToEncryptS S")
        } catch (t: Throwable) {
            Log.w(TAG, "jumpToEncryptS S  = ${t.message}")
        }
    }

}
