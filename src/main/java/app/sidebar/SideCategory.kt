/*
 * Holds the mutable state of one sidebar entry: its fixed categoryType plus layout, text, counts,
 * selection and expansion flags. It also holds optional links to a folder row or a
 * FileLabelEntity. Equality covers only some of these fields, so two entries that differ in icon,
 * position or items still compare equal.
 */
package app.sidebar

import android.graphics.drawable.Drawable
import app.db.entity.FileLabelEntity

class SideCategory(
    val categoryType: Int,
    var layoutType: Int
) {
    /**
     * Every custom accessor in this class only stores or returns its backing field, so setting a
     * property has no side effects.
     */
    var title: String = ""
        set(value: String) {
            field = value
        }
        get() = field
    var hint: String = ""
        set(value: String) {
            field = value
        }
        get() = field
    var columnSpan: Int = 0
        set(value: Int) {
            field = value
        }
        get() = field
    var position: Int = -1
        get() {
            return field
        }
        set(value: Int) {
            field = value
        }
    var offset: Int = 0
        set(value: Int) {
            field = value
        }
        get() = field
    var name: String = ""
        get() {
            return field
        }
        set(value: String) {
            field = value
        }
    var icon: Drawable? = null
        get() {
            return field
        }
        set(value: Drawable?) {
            field = value
        }
    var timestamp: Long = 0
        get() {
            return field
        }
        set(value: Long) {
            field = value
        }
    /**
     * The getter hands out this same list, so callers that add to it change this entry directly,
     * and elements are untyped.
     */
    var items: ArrayList<Any> = ArrayList()
        get() {
            return field
        }
        set(value: ArrayList<Any>) {
            field = value
        }
    var selected: Boolean = false
        get() {
            return field
        }
        set(value: Boolean) {
            field = value
        }
    var rowCount: Int = -1
        get() {
            return field
        }
        set(value: Int) {
            field = value
        }
    var itemCount: Int = 0
        get() {
            return field
        }
        set(value: Int) {
            field = value
        }
    var summary: String = ""
        get() {
            return field
        }
        set(value: String) {
            field = value
        }
    var packageName: String = ""
        get() {
            return field
        }
        set(value: String) {
            field = value
        }
    var expanded: Boolean = false
        get() {
            return field
        }
        set(value: Boolean) {
            field = value
        }
    var groupId: Int = -1
        get() {
            return field
        }
        set(value: Int) {
            field = value
        }
    var visible: Boolean = true
        get() {
            return field
        }
        set(value: Boolean) {
            field = value
        }
    var lastUsedTime: Long = -1
        get() = field
        set(value) {
            field = value
        }
    /** Database row id of a shortcut folder entry. */
    var dbId: Long = 0L

    /** Folder of a shortcut folder entry. */
    var path: String? = null

    /** 2 marks an entry drawn as an "add" action (no folder behind it). */
    var itemStyle: Int = 0

    /**
     * This optional label row is left out of equals, hashCode and toString.
     */
    var labelEntity: FileLabelEntity? = null

    /**
     * Compares categoryType, layoutType, name, itemCount, title, selected and expanded, and
     * ignores icon, items, position, rowCount and the folder fields. All of these except
     * categoryType are mutable, so changing one while the entry sits in a hash-based collection
     * leaves it under a stale hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SideCategory) {
            return false
        }
        if (categoryType != other.categoryType) {
            return false
        }
        if (layoutType != other.layoutType) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (itemCount != other.itemCount) {
            return false
        }
        if (title != other.title) {
            return false
        }
        if (selected != other.selected) {
            return false
        }
        return expanded == other.expanded
    }

    /**
     * Uses the equals fields minus selected, so equal entries still hash alike. For example,
     * categoryType 1 and layoutType 2 start at 1*31+2 = 33, and each further field multiplies by
     * 31 and adds its hash, with Int overflow wrapping silently.
     */
    override fun hashCode(): Int {
        return ((((categoryType * 31 + layoutType) * 31 + name.hashCode()) * 31 + itemCount) * 31 + title.hashCode()) * 31 + expanded.hashCode()
    }

    /**
     * Prints the identifying fields plus packageName, which equals ignores.
     */
    override fun toString(): String = "SideCategoryBean(categoryType=$categoryType, layoutType=$layoutType, name='$name', expanded=$expanded, packageName=$packageName)"

    companion object {
    }
}
