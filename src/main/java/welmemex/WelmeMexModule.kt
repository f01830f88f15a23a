package welmemex

import com.oplus.filemanager.category.apk.WelmeMexApi
import com.oplus.filemanager.interfaze.welmemex.IWelmeMexApi
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * @Description APK分类模块
 */
object WelmeMexModule {
    /**
     * The getter returns the same Module every time.
     */
    val module: Module
        get() = WelmeMexModuleInit

    private val WelmeMexModuleInit = module {
        // The WelmeMexApi object is bound as the single IWelmeMexApi.
        single<IWelmeMexApi> {
            WelmeMexApi
        }
    }
}
