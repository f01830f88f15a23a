/*
 * Shows the heading for a group of search results. updateCategory maps the category number to a
 * title string, and any unmatched number shows the local-file title. The title is disabled only
 * for the third-party app category 2057 on the global search page.
 */
package com.oplus.filemanager.category.globalsearch.adapter.vh

import android.view.View
import android.widget.TextView
import app.base.BaseSelectionViewHolder
import com.velvatra.common.FileManagerStringIds
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds

class SearchCategoryVH(convertView: View) : BaseSelectionViewHolder(convertView, false) {
    companion object {
        val layoutId: Int
            get() = GlobalSearchLayouts.search_file_category
    }

    @JvmField
    var categoryTitle: TextView

    init {
        categoryTitle = convertView.findViewById(GlobalSearchViewIds.category_title)
    }

    fun updateCategory(category: Int, isGlobalSearchPage: Boolean) {
        // Both branches set isEnabled, so a reused view never keeps a disabled state left over
        // from an earlier category.
        if (isGlobalSearchPage && category == 2057) {
            categoryTitle.isEnabled = false
        } else {
            categoryTitle.isEnabled = true
        }
        categoryTitle.setText(
            when (category) {
                // 本地文件
                2055 -> FileManagerStringIds.search_result_category_local
                // 云文档
                2056 -> FileManagerStringIds.cloud_docs
                // 三方应用
                2057 -> FileManagerStringIds.search_result_category_thirdapp_2
                // 远程电脑文件
                1010000 -> FileManagerStringIds.remote_computer_file
                else -> FileManagerStringIds.search_result_category_local
            }
        )
    }
}
