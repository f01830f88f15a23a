/*
 * Registers a Koin module that binds CloudDriveService to a single CloudDriveBridge, which is
 * created eagerly when Koin starts.
 */
package com.oplus.filemanager.clouddrive.di

import androidx.annotation.Keep
import com.oplus.filemanager.clouddrive.CloudDriveBridge
import cloud.CloudDriveService
import org.koin.dsl.module

@Keep
class AutoDIForCloudDrive {
    val cloudDriveModule = module {
        //注入云服务
        single<CloudDriveService>(createdAtStart = true) {
            CloudDriveBridge()
        }

    }
}
