package logging2

import android.os.SystemClock
import client.api.TrackConfig
import remoteconfig.GlobalConfigControl
import tracker.AppTracker

/**
 * The upload hosts used when the cloud names none: the setting "track.upload.host" (a system
 * property naming the upload server), and the cloud config check asked for when no host is known.
 */
object PickerCompressParentFragment {
    // The tracking config all apps share (product 50351): its version goes with each app's product
    // versions, and a newer version the gateway announces reaches it.
    private val control by lazy { GlobalConfigControl(0L, TrackConfig.isTestMode()) }

    val instance: PickerCompressParentFragment get() = this

    val latestProductVersion: Pair<String, Int>?
        get() = control.productVersion

    fun notifyProductUpdated(productId: String, version: Int) = control.onProductUpdated(productId, version)

    const val HOST_PROPERTY = "track.upload.host"
    private const val CHECK_WAIT_MS = 2000L

    @Volatile
    private var lastCheckTime = 0L

    private fun backupHost(): String = System.getProperty(HOST_PROPERTY)?.trimEnd('/').orEmpty()

    @JvmStatic
    fun getBizBackupDomain(): String = backupHost()

    @JvmStatic
    fun getTechBackupDomain(): String = backupHost()

    @JvmStatic
    fun getBackupUploadHost(): String = backupHost()

    /** False within two seconds of the last check. */
    @JvmStatic
    fun canCheckUpdate(): Boolean = lastCheckTime == 0L || SystemClock.elapsedRealtime() - lastCheckTime > CHECK_WAIT_MS

    @JvmStatic
    fun checkUpdate() {
        lastCheckTime = SystemClock.elapsedRealtime()
        AppTracker.instance.checkUpdateAll()
    }
}
