/*
 * Defines two Koin modules that register the remote device objects as singletons, created eagerly
 * at startup, one bound to FileOperations and one to TransferService.
 */
package com.oplus.filemanager.remotedevice.di

import androidx.annotation.Keep
import app.filemanager.service.FileOperations
import app.filemanager.service.TransferService
import org.koin.dsl.module
import remotedevice.RemoteDeviceApi
import remotethumbnail.RemoteThumbnailApi

@Keep
object AutoDIForRemoteDevice {
    val remoteDeviceModule = module {
        single<FileOperations>(createdAtStart = true) { RemoteDeviceApi }
    }

    val remoteThumbnailModule = module {
        single<TransferService>(createdAtStart = true) { RemoteThumbnailApi }
    }
}
