package app.globalsearch.di

import com.oplus.filemanager.category.globalsearch.GlobalSearchApi
import app.search.GlobalSearchLauncher as IGlobalSearchApi
import org.koin.dsl.module

/**
 * GlobalSearch 模块 Koin 注册。
 *
 * 提供单例：
 * - [IGlobalSearchApi]：由 [GlobalSearchApi] 提供
 */
object GlobalSearchModule {
    val koinModule = module {
        // GlobalSearchApi is an object, so every lookup gets that same instance.
        single<IGlobalSearchApi> { GlobalSearchApi }
    }
}
