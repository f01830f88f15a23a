/*
 * Decides whether the encryption app behind the private safe can be opened. On AOSP builds only
 * com.oplus.encryption is accepted; elsewhere the code falls back to com.coloros.encryption. It
 * returns KtAppUtils.checkAppEnabledWithDialog's result for the chosen package.
 */
package app.encrypt

import android.app.Activity
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.PackageUtils
import app.compat2.FeatureCompat

object EncryptAppChecker {

    /**
     * True on API 31 and above. It is computed once, when the object is first initialised.
     */
    val isEncryptSupported: Boolean = if (AndroidVersionChecks.isAtLeastApi31()) true else false

    fun tryOpenEncryptApp(activity: Activity): Boolean {
        val isEncryptionAppInstalled = PackageUtils.isAppInstalled(activity, "com.oplus.encryption")
        // AOSP builds have no fallback package, so a missing com.oplus.encryption ends the check
        // with false.
        if (FeatureCompat.isAosp() && !isEncryptionAppInstalled) {
            return false
        }
        val encryptPackage = if (isEncryptionAppInstalled) "com.oplus.encryption" else "com.coloros.encryption"
        return KtAppUtils.checkAppEnabledWithDialog(activity, encryptPackage, FileManagerStringIds.private_safe_disable_message)
    }
}
