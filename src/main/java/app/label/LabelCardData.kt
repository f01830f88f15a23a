/*
 * Contents of a label card: label identity, file count and a nullable, untyped file list.
 */
package app.label

data class LabelCardData (
    val labelId: Long,
    val labelName: String,
    var fileCount: Int,
    var fileList: List<*>?
)
