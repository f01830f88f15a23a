/*
 * Implements CloudDriveKitService by passing the cloud-space-full check to CloudDriveKitManager,
 * which first initializes the SDK if needed.
 */
package com.oplus.filemanager.clouddrivekit

import android.app.Application
import cloudkitservice.CloudDriveKitService

class CloudDriveKitInitializer: CloudDriveKitService {
    override fun checkCloudSpaceFull(
        application: Application,
        callback: ((Boolean?) -> Unit)
    ) {
        CloudDriveKitManager.checkCloudSpaceFull(application, callback)
    }
}
