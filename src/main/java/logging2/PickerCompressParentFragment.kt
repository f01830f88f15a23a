package logging2

import android.os.SystemClock

/**
 * The upload hosts used when the cloud names none: the setting "track.upload.host" (a system
 * property naming the upload server), and the cloud config check asked for when no host is known.
 */
object PickerCompressParentFragment {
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
        TrackRemoteConfigManager.checkUpdateAll()
    }
}
