/*
 * Registers the PreviewProviderFactory object as the app's single MoveTaskFactory through Koin.
 */
package app.di7

import app.keymove.factory.MoveTaskFactory
import org.koin.dsl.module
import preview2.PreviewProviderFactory

object ServiceModule {
    val module = module {
        single<MoveTaskFactory> { PreviewProviderFactory }
    }
}
