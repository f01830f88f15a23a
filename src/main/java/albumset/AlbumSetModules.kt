/*
 * Registers CategoryAlbumSetApi as the Koin singleton for ICategoryAlbumSetApi, created eagerly at
 * startup.
 */
package albumset

import album.ICategoryAlbumSetApi
import com.oplus.filemanager.category.albumset.CategoryAlbumSetApi
import org.koin.dsl.module

object AlbumSetModules {
    val albumSetModule = module {
        single<ICategoryAlbumSetApi>(createdAtStart = true) {
            CategoryAlbumSetApi
        }
    }
}
