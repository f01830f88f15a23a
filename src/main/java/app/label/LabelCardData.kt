package app.label

import app.base.BaseFileBean

/**
 * fileList is nullable; fileCount is stored separately from it.
 */
data class LabelCardData (
    val labelId: Long,
    val labelName: String,
    var fileCount: Int,
    var fileList: List<BaseFileBean>?
)
