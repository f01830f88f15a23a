/*
 * A list item that carries only a category int; equality and hash use just that int, so two
 * wrappers with the same category count as the same item.
 */
package com.oplus.filemanager.category.globalsearch.bean

import app.base.BaseFileBean

class CategoryFileWrapper(val category:Int) : BaseFileBean() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CategoryFileWrapper) return false
        return category == other.category
    }

    override fun hashCode(): Int {
        return category.hashCode()
    }

    override fun toString(): String {
        return "CategoryFileWrapper(category=$category)"
    }

    companion object{}
}
