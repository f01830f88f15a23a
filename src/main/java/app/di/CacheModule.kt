/*
 * Registers a Koin singleton that supplies DownloadCardProvider whenever a DownloadTransferManager
 * is requested.
 */
package app.di

import card.DownloadCardProvider
import app.transfer2.DownloadTransferManager
import org.koin.core.module.Module
import org.koin.dsl.module

object CacheModule {

    val module: Module = module {
        single<DownloadTransferManager> { DownloadCardProvider }
    }
}
