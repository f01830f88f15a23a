/*
 * Registers a Koin module that binds TouchShareController to one shared TouchShareApiImpl instance
 * for injection.
 */
package com.oplus.filemanager.framework.touchshare.di

import androidx.annotation.Keep
import com.oplus.filemanager.interfaze.touchshare.TouchShareController
import org.koin.dsl.module
import share.result.TouchShareApiImpl

@Keep
object AutoDIForTouchShare {
    val touchShareModule = module {
        single<TouchShareController> { TouchShareApiImpl() }
    }
}
