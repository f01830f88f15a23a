/*
 * Registers a Koin module that binds FeatureGate to the OapsApi object, creating it eagerly when
 * Koin starts.
 */
package com.oplus.filemanager.oaps.di

import androidx.annotation.Keep
import app.feature.gate.FeatureGate
import app.common.OapsApi
import org.koin.core.module.Module
import org.koin.dsl.module

@Keep
class AutoDIForOapsLib {
    val oapsLibModule: Module = module {
        single<FeatureGate>(createdAtStart = true) { OapsApi }
    }
}
