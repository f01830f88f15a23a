/*
 * Declares a Koin module that binds FileActionProvider to the RecycleBinApiImpl object.
 */
package app.di5

import app.fileaction.FileActionProvider
import app.recyclebin.RecycleBinApiImpl
import org.koin.dsl.module

object AppModule {
    val module = module {
        // 以单例形式提供 FileActionProvider 的实现
        single<FileActionProvider> {
            RecycleBinApiImpl
        }
    }
}
