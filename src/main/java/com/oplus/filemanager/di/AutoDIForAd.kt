/*
 * Exposes a Koin module binding both AdvertSwitch and EnabledChangeListener to the one
 * AdvertSwitchHelper object, so either lookup yields that same instance.
 */
package com.oplus.filemanager.di

import advert.AdvertSwitch
import app.callbacks.EnabledChangeListener
import androidx.annotation.Keep
import com.oplus.filemanager.AdvertSwitchHelper
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * 注入Ad模块的相关内容
 */
@Keep
class AutoDIForAd {
    val advertSwitchHelp: Module = module {
        single<AdvertSwitch> { AdvertSwitchHelper }
        single<EnabledChangeListener> { AdvertSwitchHelper }
    }
}
