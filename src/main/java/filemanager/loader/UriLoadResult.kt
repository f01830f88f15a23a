/*
 * Pairs one load's ordered items with a map from each item's key to that item.
 */
package filemanager.loader

import app.base.BaseFileBean

data class UriLoadResult(
    val resultList: List<BaseFileBean>,
    val resultMap: HashMap<Any, BaseFileBean>,
)
