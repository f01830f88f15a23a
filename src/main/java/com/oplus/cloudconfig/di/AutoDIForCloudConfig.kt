/*
 * Koin module that registers the CloudConfigApi object as the single AliasViewUpdater instance.
 */
package com.oplus.cloudconfig.di

import app.ui.alias.AliasViewUpdater
import androidx.annotation.Keep
import com.oplus.cloudconfig.CloudConfigApi
import org.koin.dsl.module

@Keep
class AutoDIForCloudConfig {
    /**
     * cloudconfig模块
     */
    val cloudConfigApi = module {
        single<AliasViewUpdater> { CloudConfigApi }
    }
}
