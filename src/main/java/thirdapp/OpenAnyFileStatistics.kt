package thirdapp

import com.velvatra.common.MyApplication
import org.apache.commons.io.FilenameUtils
import com.velvatra.common.utils.TrackingUtils

/**
 * Usage events of the open-any-file page: a file loaded in the web viewer, and its save and edit
 * actions (with the file's extension).
 */
object OpenAnyFileStatistics {
    private const val EVENT_LOAD_URL = "open_any_file_load_url"
    private const val EVENT_SAVE_CLICK = "open_any_file_save_click"
    private const val EVENT_EDIT_CLICK = "open_any_file_edit_click"
    private const val KEY_EXTENSION = "file_extension"

    @JvmStatic
    fun onLoadUrl() {
        TrackingUtils.reportSimpleEvent(MyApplication.getAppContext(), EVENT_LOAD_URL)
    }

    @JvmStatic
    fun onSaveClick(filePath: String?) = report(EVENT_SAVE_CLICK, filePath)

    @JvmStatic
    fun onEditClick(filePath: String?) = report(EVENT_EDIT_CLICK, filePath)

    private fun report(event: String, filePath: String?) {
        val params = mapOf(KEY_EXTENSION to FilenameUtils.getExtension(filePath).orEmpty())
        TrackingUtils.reportMapEvent(MyApplication.getAppContext(), event, params)
    }
}
