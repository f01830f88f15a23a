package app.audiovideo.di

import media.ICategoryMediaApi
import com.oplus.filemanager.category.audiovideo.CategoryAudioVideoApi
import org.koin.core.module.Module
import org.koin.dsl.module

object AudioVideoModules {
    /**
     * There is one ICategoryMediaApi binding, and it always resolves to the same CategoryAudioVideoApi
     * object.
     */
    val module: Module = module {
        single<ICategoryMediaApi> { CategoryAudioVideoApi }
    }
}
