/*
 * Returns true for an ExpandGroupItemEntity whose children list is empty, and can be passed
 * wherever a function is expected.
 */
package com.oplus.filemanager.recent.ui

import app.result.ExpandGroupItemEntity

internal object EmptyItemPredicate : (ExpandGroupItemEntity) -> Boolean {
    override fun invoke(item: ExpandGroupItemEntity): Boolean {
        return item.getChildren().isEmpty()
    }
}
