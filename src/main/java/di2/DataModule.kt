/*
 * Koin module registering the CategoryAlbumApi object as the eager singleton UriLauncher.
 */
package di2

import app.res2.CategoryAlbumApi
import app.share.uri.UriLauncher
import org.koin.dsl.module

object DataModule {
    val dataModule = module {

        single<UriLauncher>(createdAtStart = true) {
           CategoryAlbumApi
        }

    }
}
