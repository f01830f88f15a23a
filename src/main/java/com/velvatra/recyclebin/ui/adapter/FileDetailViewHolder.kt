/*
 * Fills in the detail line of a recycle-bin list row. For recycled items it builds a tip from the
 * current time and the item's recycle date. For selected items it also counts the item's files on
 * an IO coroutine, then sets the joined text on the main thread. The companion factory inflates
 * the shared large-list layout and builds holders with APK detail loading turned off.
 */
package com.velvatra.recyclebin.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.base.BaseFileBean
import com.velvatra.common.StringResources
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import data.RecycleFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.provider3.RecycleBinUtils

class FileDetailViewHolder(convertView: View, viewType: Int, isRoot: Boolean) :
    FileBrowserLargeListVH(convertView, viewType, isRoot) {

    companion object {

        fun create(
            parent: ViewGroup,
            viewType: Int = 0,
            isEListMode: Boolean = false,
        ): FileDetailViewHolder {
            val viewHolder = FileDetailViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(FileBrowserLargeListVH.getLayoutId(), parent, false),
                viewType,
                isEListMode
            )
            // This is set after construction, so every holder built through create has APK detail
            // loading off.
            viewHolder.loadApkDetail = false
            return viewHolder
        }
    }

    override fun bindDetail(tv: TextView, bean: BaseFileBean) {
        // Beans of any other type leave the view's visibility and text as they were.
        if (bean is RecycleFileWrapper) {
            tv.visibility = View.VISIBLE
            val prefix = RecycleBinUtils.getRecycleRemainingTip(
                System.currentTimeMillis(),
                bean.recycleDate
            )
            // In the selected branch the text is only assigned once the coroutine finishes, so
            // nothing is written here synchronously.
            if (bean.isSelected) {
                // Count the children off the main thread, then append the item count to the tip
                (tv.context as? AppCompatActivity)?.run {
                    lifecycleScope.launch(Dispatchers.IO) {
                        // The second argument is the negation of the show-hidden setting, so it is
                        // true when hidden files are not shown.
                        val count = JavaFileHelper.countFiles(bean, !FileVisibility.isShowHiddenFiles())
                        withContext(Dispatchers.Main) {
                            val summary = tv.context.resources
                                .getQuantityString(StringResources.text_x_items, count, count)
                            tv.text = RecycleBinUtils.formatDetailList(
                                tv.context,
                                mutableListOf(prefix, summary)
                            )
                        }
                    }
                }
            } else {
                tv.text = prefix
            }
        }
    }
}
