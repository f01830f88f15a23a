/*
 * Registers DumpSearchApi as the eagerly created single DmpSearchApi binding in a Koin module.
 */
package com.oplus.filemanager.dump.di

import androidx.annotation.Keep
import org.koin.dsl.module
import dmp.DmpSearchApi
import dortavan.DumpSearchApi

/**
 * 功能描述: DmpLib 的依赖注入
 */
@Keep
class DmpLibDI {
    val dmpLibModule = module {
        single<DmpSearchApi>(createdAtStart = true){
            DumpSearchApi
        }
    }
}
