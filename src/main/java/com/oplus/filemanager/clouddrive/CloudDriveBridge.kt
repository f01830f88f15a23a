/*
 * Adapts the CloudDriveService interface to this module: each override forwards its arguments
 * unchanged to CloudDriveManager, except the switch query, which goes to GlobalSwitcherUtils. It
 * keeps no state of its own.
 */
package com.oplus.filemanager.clouddrive

import android.content.Context
import android.net.Uri
import cloud.CloudDriveService

class CloudDriveBridge : CloudDriveService {
    override fun uploadFiles(context: Context, paths: ArrayList<Uri>) {
        CloudDriveManager.uploadFiles(context, paths)
    }

    override fun isBackgroundUploadSupported(context: Context): Boolean {
        return CloudDriveManager.isSupportBackgroundUpload(context)
    }

    override fun uploadFilesInBackground(context: Context, paths: ArrayList<Uri>, callback: ((Int) -> Unit)?) {
        CloudDriveManager.uploadFileInBackground(context, paths, callback)
    }

    /**
     * Though declared suspend, this waits in runBlocking for up to 500 ms and yields false on
     * timeout or error.
     */
    override suspend fun isCloudSwitchOnSuspend(): Boolean {
        return GlobalSwitcherUtils.getCloudSwitchStatus()
    }

    override fun openDalneTia(context: Context) {
        CloudDriveManager.startDalneTiaActivity(context)
    }

    override fun getCloudPackageName(context: Context): String {
        return CloudDriveManager.getCloudPackageName(context)
    }

    override fun isSupported(context: Context): Boolean {
        return CloudDriveManager.isSupportDalneTia(context)
    }
}
