/*
 * Orders category items by a delegate comparator and falls back to locale-aware collation of their
 * names.
 */
package com.oplus.filemanager.main.ui.category

import java.text.Collator
import filemanager.category.CategoryItem as SuperAppItem

class CollatorComparator(
    private val delegate: Comparator<SuperAppItem>,
    private val collator: Collator
) : Comparator<SuperAppItem> {
    override fun compare(o1: SuperAppItem, o2: SuperAppItem): Int {
        var result = delegate.compare(o1, o2)
        // Only ties reach the collator; two items the delegate rates equal are then ordered by
        // their names' collation keys.
        if (result == 0) {
            val key1 = collator.getCollationKey(o1.name)
            val key2 = collator.getCollationKey(o2.name)
            result = compareValues(key1, key2)
        }
        return result
    }
}
