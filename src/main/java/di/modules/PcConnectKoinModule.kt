package di.modules

import callback.PCConnectDragCallback
import com.oplus.filemanager.pcconnect.PCConnectDragCallbackImpl
import org.koin.core.module.Module
import org.koin.dsl.module

object PcConnectKoinModule {
    val module: Module = module {
        // createdAtStart makes Koin resolve this singleton when the module starts rather than on
        // first injection. PCConnectDragCallbackImpl is an object, so every lookup gets that one
        // instance.
        single<PCConnectDragCallback>(createdAtStart = true) { PCConnectDragCallbackImpl }
    }
}
