package cloud

import android.content.Context
import android.net.Uri

/**
 * The vendor cloud drive as other parts see it: upload, background upload, the sync switch and
 * opening the cloud drive app. CloudDriveBridge implements it; Koin hands it out.
 */
interface CloudDriveService {
    fun uploadFiles(context: Context, paths: ArrayList<Uri>)

    fun isBackgroundUploadSupported(context: Context): Boolean

    fun uploadFilesInBackground(context: Context, paths: ArrayList<Uri>, callback: ((Int) -> Unit)?)

    suspend fun isCloudSwitchOnSuspend(): Boolean

    fun openDalneTia(context: Context)

    fun getCloudPackageName(context: Context): String

    /** Whether the cloud drive app is there to take files. */
    fun isSupported(context: Context): Boolean
}
