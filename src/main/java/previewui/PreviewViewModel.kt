package previewui

import androidx.lifecycle.ViewModel
import com.velvatra.common.FileTypeLists
import com.velvatra.common.utils.PreferenceUtils
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.util.Locale

/**
 * What the open-any-file page may do with a file: whether the web viewer shows its type, and
 * whether it was shown before (the viewer records a cache key per path) so it opens without asking.
 */
class PreviewViewModel : ViewModel() {

    /** [SUPPORTED] (0), [CODE_NO_FILE] when the path names no file, [CODE_UNSUPPORTED_TYPE] for other types. */
    fun getSupportCode(path: String?): Int {
        if (path.isNullOrEmpty() || !File(path).isFile) {
            return CODE_NO_FILE
        }
        val extension = FilenameUtils.getExtension(path).lowercase(Locale.ROOT)
        return if (FileTypeLists.allExtensions.contains(extension)) SUPPORTED else CODE_UNSUPPORTED_TYPE
    }

    fun canPreviewDirectly(path: String?): Boolean =
        !path.isNullOrEmpty() && PreferenceUtils.getString(OPEN_ANY_CONFIG_CACHE_KEY, path, null) != null

    companion object {
        const val SUPPORTED = 0
        const val CODE_NO_FILE = 1
        const val CODE_UNSUPPORTED_TYPE = 2

        /** The preferences where the web viewer records the cache key of each path it showed. */
        private const val OPEN_ANY_CONFIG_CACHE_KEY = "open_any_config_cache_key"
    }
}
