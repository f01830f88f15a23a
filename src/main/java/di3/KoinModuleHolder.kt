/*
 * Registers PreviewBridge as the GlobalSearchContract singleton in a Koin module, built eagerly
 * when Koin starts.
 */
package di3

import app.search.api.GlobalSearchContract
import renbero.PreviewBridge
import org.koin.core.module.Module
import org.koin.dsl.module

object KoinModuleHolder {
    val module: Module = module {
        single<GlobalSearchContract>(createdAtStart = true) {
            PreviewBridge
        }
    }
}
