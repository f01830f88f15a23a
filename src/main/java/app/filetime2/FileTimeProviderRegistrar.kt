package app.filetime2

import app.provider2.FileProviderUris
import com.oplus.filemanager.provider.FileManagerProvider
import com.oplus.selronor.provider.FileTimeContent

/**
 * Registers the open-time table with FileManagerProvider, beside the search, label and preview
 * tables: content://<authority>/volume_filemanager/file_open_time.
 */
object FileTimeProviderRegistrar {
    private const val PATH = "file_open_time"
    private const val CODE = 6

    @JvmStatic
    fun registerProvider() {
        FileManagerProvider.addUriMatcher(FileProviderUris.authority, "*/$PATH", CODE)
        FileManagerProvider.registerContentInterface(CODE, FileTimeContent::class.java)
    }
}
