/*
 * Holds the source, folder, sort field and direction for one drive listing.
 */
package pelnoto

data class PelnoToQuery(
    val source: String = "",
    var folderId: String,
    var sortType: String,
    var asc: Int,
    var userRemote: Boolean = true,
)
