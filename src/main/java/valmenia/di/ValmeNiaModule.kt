package valmenia.di

import app.dfm.FeatureLauncher
import com.oplus.filemanager.valmenia.ValmeNiaApi
import org.koin.core.module.Module
import org.koin.dsl.module

/** The DFM category's Koin bindings, loaded by KoinModuleRegistry. */
object ValmeNiaModule {
    val module: Module = module {
        single<FeatureLauncher> { ValmeNiaApi }
    }
}
