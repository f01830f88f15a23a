/*
 * Creates a FilePickerLoader bound to the application context, so callers supply only the current
 * id.
 */
package filechoose.picker

import com.velvatra.common.MyApplication
import com.oplus.filemanager.filechoose.ui.filepicker.FilePickerLoader

class FilePickerLoaderFactory {
    companion object {
        fun createLoader(currentId: Int): FilePickerLoader {
            return FilePickerLoader(MyApplication.appContext, currentId)
        }
    }
}
