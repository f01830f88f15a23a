/*
 * Orders category items by sortKey; compareValues places a null key before any non-null one.
 */
package com.oplus.filemanager.main.ui.category

import filemanager.category.CategoryItem as SuperAppItem

class ItemNameComparator : Comparator<SuperAppItem> {
    override fun compare(o1: SuperAppItem, o2: SuperAppItem): Int = compareValues(o1.sortKey, o2.sortKey)
}
