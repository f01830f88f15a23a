/*
 * Binds FileBrowserLauncher in Koin to the CategoryRemoteDeviceApi object as a singleton created
 * eagerly at container start.
 */
package app.di2

import app.filebrowser.FileBrowserLauncher
import com.oplus.filemanager.category.remotedevice.CategoryRemoteDeviceApi
import org.koin.dsl.module

/**
 * 协同文件模块依赖注入配置
 */
object RemoteDeviceModule {
    val module = module {

        single<FileBrowserLauncher>(createdAtStart = true) {
            CategoryRemoteDeviceApi
        }
    }
}
