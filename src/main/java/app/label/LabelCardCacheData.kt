/*
 * Cached state of a label card widget: its code, an optional label id and a status.
 */
package app.label

data class LabelCardCacheData(
    var widgetCode: String,
    var labelId: Long?,
    val cardStatus: Int,
) {
    companion object

}
