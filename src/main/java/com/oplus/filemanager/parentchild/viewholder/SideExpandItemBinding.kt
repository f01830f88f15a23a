package com.oplus.filemanager.parentchild.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res.LayoutIds
import app.res.ViewIds
import com.garberex.appcompat.rotateview.COUIRotateView

/**
 * Views of the side list's group row (layout side_expand_item): the title, its expand arrow and
 * the row that holds them.
 */
class SideExpandItemBinding private constructor(val root: View) {
    val llExpand: View = root.findViewById(ViewIds.ll_expand)
    val expandTitle: TextView = root.findViewById(ViewIds.expand_title)
    val ivArrow: COUIRotateView = root.findViewById(ViewIds.iv_arrow)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SideExpandItemBinding =
            SideExpandItemBinding(inflater.inflate(LayoutIds.item_side_expandable, parent, attachToParent))
    }
}
