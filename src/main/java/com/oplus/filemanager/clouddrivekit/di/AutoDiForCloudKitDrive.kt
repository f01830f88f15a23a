/*
 * Registers a Koin module that binds CloudDriveKitService to one CloudDriveKitInitializer, created
 * eagerly at Koin startup, for callers needing the space check.
 */
package com.oplus.filemanager.clouddrivekit.di

import androidx.annotation.Keep
import com.oplus.filemanager.clouddrivekit.CloudDriveKitInitializer
import org.koin.dsl.module
import cloudkitservice.CloudDriveKitService

@Keep
class AutoDiForCloudKitDrive {
    val cloudDriveKitModule = module {
        //注入云服务
        single<CloudDriveKitService>(createdAtStart = true) {
            CloudDriveKitInitializer()
        }

    }
}
