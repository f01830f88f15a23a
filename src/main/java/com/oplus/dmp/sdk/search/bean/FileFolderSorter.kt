/*
 * Sorter with descending default order whose field is Filter's unused-field placeholder.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

@Keep
class FileFolderSorter(
    sortOrder : SortOrder = SortOrder.DESC,
) : Sorter(order = sortOrder) {
    val field = Filter.UNUSED_FIELD
}
