/*
 * Inflates filter UI into the root container: standalone titles, standalone chips, or a ChipGroup
 * holding one chip per FilterItem. Each call appends to root, so the order of calls sets the order
 * on screen. Only chips built by addFilterItems are recorded in items, which lets callers reach
 * them afterwards. The three layouts default to the global search ones but can be swapped through
 * the constructor.
 */
package com.oplus.filemanager.category.globalsearch.controller

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.garberex.appcompat.chip.COUIChip
import com.velvatra.common.DimenResources
import com.google.android.material.chip.ChipGroup
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterItem
import textstyle.TextViewStyleHelper

class FilterChipBuilder(
    private val root: ViewGroup,
    private val titleLayoutId: Int = GlobalSearchLayouts.search_filter_title,
    private val groupLayoutId: Int = GlobalSearchLayouts.search_filter_group,
    private val itemLayoutId: Int = GlobalSearchLayouts.search_filter_item
) {
    /**
     * Collects every chip created by addFilterItems across all calls, in creation order; nothing
     * here clears it, and chips from addChip are not recorded.
     */
    val items: MutableList<COUIChip> = mutableListOf()

    /**
     * 用于快速添加一组 filter item
     */
    fun addFilterItems(
        filterItems: List<FilterItem>?,
        onBind: ((chip: COUIChip, data: FilterItem) -> Unit)?
    ) {
        val inflater = LayoutInflater.from(root.context)
        // Inflated with attachToRoot false so it takes layout params from root, and it is attached
        // only after all its chips are added.
        val group = inflater.inflate(groupLayoutId, root, false) as? ChipGroup
        // A null list still produces an empty group that is added to root.
        filterItems?.forEach { data ->
            (inflater.inflate(itemLayoutId, root, false) as? COUIChip)?.let { chip ->
                chip.text = data.desc
                TextViewStyleHelper.applyTextStyle(chip, 4)
                // onBind runs after the text and style are applied, so it can override either and
                // sees the source item.
                onBind?.invoke(chip, data)
                group?.addView(chip)
                items.add(chip)
            }
        }
        root.addView(group)
    }

    /**
     * 用于快速单独添加一个 filter item
     */
    fun addChip(msg: String, onInit: ((chip: COUIChip) -> Unit)?) {
        val inflater = LayoutInflater.from(root.context)
        // Unlike addFilterItems, this is a hard cast: an item layout whose root is not a COUIChip
        // throws ClassCastException here.
        val chip = (inflater.inflate(itemLayoutId, root, false)) as COUIChip
        chip.text = msg
        onInit?.invoke(chip)
        // Added straight to root, outside any ChipGroup.
        root.addView(chip)
    }

    /**
     * 用于快速添加一个 filter title
     */
    fun addTitle(title: String, dimen: Int? = DimenResources.dimen_16dp) {
        val inflater = LayoutInflater.from(root.context)
        val titleView = (inflater.inflate(titleLayoutId, root, false)) as TextView
        titleView.text = title
        root.addView(titleView)
    }
}
