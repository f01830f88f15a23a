/*
 * Koin module that binds ValtaNiaNavigator to the ValtaNiaApiImpl object, created eagerly at
 * startup.
 */
package di

import app.valtania.ValtaNiaApiImpl
import compress.preview.ValtaNiaNavigator
import org.koin.dsl.module

object AppModules {
    val module = module {
        single<ValtaNiaNavigator>(createdAtStart = true) { ValtaNiaApiImpl }
    }
}
