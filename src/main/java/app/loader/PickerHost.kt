package app.loader

import androidx.lifecycle.LiveData
import app.base.BaseFileBean

/**
 * The picker activity as its pages see it: what the calling app asked for (action, MIME types,
 * single or multiple choice) and the selection it keeps across pages. Keys are the pages' own
 * item keys.
 */
interface PickerHost {
    fun isMultipleAllowed(): Boolean

    fun getMimeTypes(): Array<String>?

    fun getPickerAction(): String

    fun getSelectionLiveData(): LiveData<*>?

    fun getSelectedFiles(): MutableList<BaseFileBean>

    fun getSelectedKeys(): MutableList<Int>

    /** False once the selection has reached its limit. */
    fun hasSelection(): Boolean

    fun isCreateOrTreeMode(): Boolean

    fun onPathPicked(path: String)

    fun onFileChosen(baseFileBean: BaseFileBean)

    fun onItemSelected(position: Int, file: BaseFileBean)

    fun onItemDeselected(position: Int, file: BaseFileBean)

    /** The selection changed: the panel shows the new count. */
    fun updateEditCount()

    /** The folder a browsing page shows now, which a folder pick returns. */
    fun updateCurrentPath(path: String?)
}
