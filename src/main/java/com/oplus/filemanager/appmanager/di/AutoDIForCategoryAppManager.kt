/*
 * Registers the singleton AppManagerApi object as the Koin binding for ICategoryAppManagerApi.
 */
package com.oplus.filemanager.appmanager.di

import androidx.annotation.Keep
import appmanager.ICategoryAppManagerApi
import com.oplus.filemanager.appmanager.AppManagerApi
import org.koin.dsl.module

@Keep
object AutoDIForCategoryAppManager {

    val categoryAppManagerApi = module {
        // Injecting the interface always yields this same object.
        single<ICategoryAppManagerApi> { AppManagerApi }
    }
}
