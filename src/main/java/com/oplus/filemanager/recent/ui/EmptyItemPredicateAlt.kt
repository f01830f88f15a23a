/*
 * Runs the same test as EmptyItemPredicate: true when the entity's children list is empty.
 */
package com.oplus.filemanager.recent.ui

import app.result.ExpandGroupItemEntity

internal object EmptyItemPredicateAlt : (ExpandGroupItemEntity) -> Boolean {
    override fun invoke(item: ExpandGroupItemEntity): Boolean {
        return item.getChildren().isEmpty()
    }
}
