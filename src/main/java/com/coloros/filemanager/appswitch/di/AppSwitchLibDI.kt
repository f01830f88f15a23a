/*
 * Builds a Koin module that binds the AppSwitchApiImpl object as the single StateListener.
 */
package com.coloros.filemanager.appswitch.di

import androidx.annotation.Keep
import com.coloros.filemanager.appswitch.AppSwitchApiImpl
import org.koin.dsl.module
import state.callbacks.StateListener

/**
 * Kept so code shrinking does not remove it.
 */
@Keep
class AppSwitchLibDI {

    private val appSwitchLibModule = module {
        single<StateListener> {
            AppSwitchApiImpl
        }
    }

    fun getAppSwitchLibModule() = appSwitchLibModule
}
