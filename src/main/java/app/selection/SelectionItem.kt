/*
 * Wraps a selected file with a priority; equality and hash use only fileBean, so same-file items
 * with different priorities count as one.
 */
package app.selection

import app.base.BaseFileBean

class SelectionItem(val fileBean: BaseFileBean, @Transient val selectPriority: Int) {
    override fun equals(other: Any?): Boolean {
        if (other is SelectionItem) return fileBean == other.fileBean
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return fileBean.hashCode()
    }

    override fun toString(): String {
        return "SelectionItem(fileBean=$fileBean, selectPriority=$selectPriority)"
    }
}
