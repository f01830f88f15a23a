package com.oplus.filemanager.parentchild.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.res.LayoutIds

/**
 * The side list's plain category row (layout side_navigation_item).
 */
class SideNavigationItemBinding private constructor(val root: View) {

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SideNavigationItemBinding =
            SideNavigationItemBinding(inflater.inflate(LayoutIds.item_side_options, parent, attachToParent))
    }
}
