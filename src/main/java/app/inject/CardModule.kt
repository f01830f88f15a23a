/*
 * Defines a Koin module that binds FileUriProvider to the imported object, built eagerly when Koin
 * starts.
 */
package app.inject

import app.fileprovider.FileUriProvider
import com.oplus.filemanager.FileUriProvider as FileUriProviderApi
import org.koin.core.module.Module
import org.koin.dsl.module

object CardModule {
    val cardModule: Module = module {
        single<FileUriProvider>(createdAtStart = true) { FileUriProviderApi }
    }
}
