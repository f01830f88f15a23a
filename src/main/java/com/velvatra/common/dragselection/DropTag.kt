/*
 * Describes a drop target by category and kind, with mutable display state for visibility,
 * enablement and label.
 */
package com.velvatra.common.dragselection

class DropTag(
    val categoryType: Int,
    val type: Type,
) {
    enum class Type {
        ITEM_VIEW,
        ITEM_VIEW_NOTRESPONSE,
        ITEM_VIEW_PROHIBIT,
        ITEM_VIEW_FOLDER,
        FRAGMENT_VIEW,
        TOOLBAR_MENU,
        TOOLBAR_MENU_BACK,
        RECENT_TAB,
        MAIN_TAB,
        MAC_FRAGMENT_VIEW
    }

    var isVisible: Boolean = false
    var isEnabled: Boolean = true
    var label: String? = null

    /**
     * Equality uses only categoryType and type, so two tags that differ only in isVisible,
     * isEnabled or label are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DropTag) return false
        if (this.categoryType != other.categoryType) return false
        if (this.type != other.type) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares; for categoryType 2 the result is 62
        // plus the enum's hash.
        return categoryType * 31 + type.hashCode()
    }

    override fun toString(): String {
        return "DropTag(categoryType=$categoryType, type=$type)"
    }


}
