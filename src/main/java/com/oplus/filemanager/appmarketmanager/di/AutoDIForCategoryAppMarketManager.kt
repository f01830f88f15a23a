/*
 * A Koin module registers AppMarketManagerApi as the single AppMarketApi, created eagerly when the
 * container starts.
 */
package com.oplus.filemanager.appmarketmanager.di

import androidx.annotation.Keep
import market.AppMarketApi
import appmarket.AppMarketManagerApi
import org.koin.dsl.module

@Keep
class AutoDIForCategoryAppMarketManager {
    val categoryAppMarketManagerApi = module { single<AppMarketApi>(createdAtStart = true) { AppMarketManagerApi } }
}
