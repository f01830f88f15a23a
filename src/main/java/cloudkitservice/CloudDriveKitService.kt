package cloudkitservice

import android.app.Application

/**
 * Cloud-kit checks other parts ask for through Koin (AutoDiForCloudKitDrive).
 */
interface CloudDriveKitService {
    /** Calls back with true when the cloud space is full, false when not, null when unknown. */
    fun checkCloudSpaceFull(application: Application, callback: ((Boolean?) -> Unit))
}
