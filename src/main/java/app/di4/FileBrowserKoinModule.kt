/*
 * Koin module that binds the FileBrowserApi object as the single FileBrowserLauncher instance.
 */
package app.di4

import com.oplus.filebrowser.FileBrowserApi
import file.browser.FileBrowserLauncher
import org.koin.dsl.module

object FileBrowserKoinModule {

    val module = module {
        single<FileBrowserLauncher> { FileBrowserApi }
    }

}
