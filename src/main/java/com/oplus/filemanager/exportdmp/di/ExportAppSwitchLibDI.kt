/*
 * Builds a Koin module that binds IAppSwitchApi to the ExportAppSwitchApi object, so each lookup
 * through that module returns that same shared instance.
 */
package com.oplus.filemanager.exportdmp.di

import androidx.annotation.Keep
import appswitch.IAppSwitchApi
import com.oplus.filemanager.exportdmp.ExportAppSwitchApi
import org.koin.core.module.Module
import org.koin.dsl.module

@Keep
class ExportAppSwitchLibDI {

    val appSwitchLibModule: Module = module {
        single<IAppSwitchApi> {
            ExportAppSwitchApi
        }
    }
}
