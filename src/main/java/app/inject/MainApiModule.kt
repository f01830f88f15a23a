/*
 * Exposes the single MainApi object through two Koin bindings; only the ActivityCallbacks one is
 * resolved eagerly at start.
 */
package app.inject

import app.activity.ActivityCallbacks
import category.ICategoryDataApi
import com.oplus.filemanager.MainApi
import org.koin.core.module.Module
import org.koin.dsl.module

object MainApiModule {
    val mainApiModule: Module = module {
        single<ActivityCallbacks>(createdAtStart = true) { MainApi }
        single<ICategoryDataApi> { MainApi }
    }
}
