package app.util

import app.base.BaseFileBean
import app.call.FileInfo2
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileTypeUtils

/**
 * Only path and localType are filled; every other field keeps its BaseFileBean default.
 */
fun FileInfo2.toModel(): BaseFileBean {
    val model = BaseFileBean()
    model.path = data
    // Falls back to type 1 when the extension maps to no known type
    model.localType = FileTypeHelper.getFileType(FileTypeUtils.getFileExtension(displayName2)) ?: 1
    return model
}
