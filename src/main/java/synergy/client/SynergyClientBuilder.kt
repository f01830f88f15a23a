/*
 * Returns a MsgSyncClient only when the required package is installed, and otherwise logs and
 * returns null. A single builder is created lazily by getInstance through double-checked locking
 * on the class object. isPackageInstalled treats a missing package or a uid of 0 as not installed.
 */
package synergy.client

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.oplus.oworksdk.MsgSyncClient

class SynergyClientBuilder {
    fun createClient(context: Context): SynergyClient? =
        if (isPackageInstalled(context, "com.oplus.owork")) MsgSyncClient(context)
        else {
            Log.e("SynergyClientBuilder", "Owork not Installed")
            null
        }


    companion object {
        @Volatile
        private var instance: SynergyClientBuilder? = null

        fun getInstance(): SynergyClientBuilder? {
            if (instance == null) {
                synchronized(SynergyClientBuilder::class.java) {
                    // The second check inside the lock stops two racing threads from each creating
                    // an instance.
                    if (instance == null) {
                        instance = SynergyClientBuilder()
                    }
                }
            }
            return instance
        }

        fun isPackageInstalled(context: Context, packageName: String): Boolean {
            return try {
                val applicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
                // A found package whose uid is 0 still counts as not installed.
                applicationInfo.uid != 0
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("SynergyClientBuilder", "$packageName not found")
                false
            }
        }
    }
}
