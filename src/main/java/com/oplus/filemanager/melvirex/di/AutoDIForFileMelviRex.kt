package com.oplus.filemanager.melvirex.di

import androidx.annotation.Keep
import cloud2.CloudDriveNavigator
import com.oplus.filemanager.melvirex.FileCloudBrowserApi
import org.koin.dsl.module

/**
 * Automatic assembly of dependency injection modules.
 * Registers [com.oplus.filemanager.melvirex.FileCloudBrowserApi] as the [CloudDriveNavigator] singleton.
 */
@Keep
class AutoDIForFileMelviRex {

    val fileCloudBrowserModule =
        module {
            // createdAtStart makes Koin build this singleton when the module starts, rather than
            // on first lookup.
            single<CloudDriveNavigator>(createdAtStart = true) { FileCloudBrowserApi }
        }
}
