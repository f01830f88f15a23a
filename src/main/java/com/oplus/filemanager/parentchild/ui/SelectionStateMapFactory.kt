/*
 * Builds a new concurrent map in which every value in SideExpandableAdapter.CATEGORY_TYPES starts
 * as false.
 */
package com.oplus.filemanager.parentchild.ui

import com.oplus.filemanager.parentchild.adapter.SideExpandableAdapter
import java.util.concurrent.ConcurrentHashMap

internal object SelectionStateMapFactory : Function0<ConcurrentHashMap<Int, Boolean>> {
    override fun invoke(): ConcurrentHashMap<Int, Boolean> {
        return ConcurrentHashMap<Int, Boolean>().apply {
            // A type that appears twice keeps a single key.
            SideExpandableAdapter.CATEGORY_TYPES.forEach { type ->
                put(type, false)
            }
        }
    }
}
