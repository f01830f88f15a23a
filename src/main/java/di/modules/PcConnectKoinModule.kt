package di.modules

import com.oplus.filemanager.pcconnect.PcConnectDragHandler
import org.koin.core.module.Module
import org.koin.dsl.module
import pcconnect.PCConnectDragCallback

object PcConnectKoinModule {
    val module: Module = module {
        // createdAtStart makes Koin resolve this singleton when the module starts rather than on
        // first injection. PcConnectDragHandler is an object, so every lookup gets that one
        // instance.
        single<PCConnectDragCallback>(createdAtStart = true) { PcConnectDragHandler }
    }
}
