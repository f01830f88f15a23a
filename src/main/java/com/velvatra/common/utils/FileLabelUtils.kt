/*
 * Marks a file title with a label flag icon when its bean has a label, and clears the title's
 * compound drawables otherwise. The icon sits on the right in right-to-left layouts and on the
 * left otherwise. An optional expand step widens the title to fill its parent and gives it a small
 * end padding.
 */
package com.velvatra.common.utils

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.BaseFileBean
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.MyApplication

object FileLabelUtils {
    @JvmStatic
    private fun expandTextViewWidth(view: TextView) {
        val layoutParams = view.layoutParams
        // Runs only while the width is not yet MATCH_PARENT, so repeated binds do not reapply it;
        // only the right padding changes.
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams = layoutParams

            val padding = MyApplication.getAppContext().resources
                .getDimensionPixelSize(DimenResources.dimen_4dp)
            view.setPadding(view.paddingLeft, view.paddingTop, padding, view.paddingBottom)
        }
    }

    @JvmStatic
    fun showNewFileLabel(fileBean: BaseFileBean, context: Context, titleTv: TextView, expand: Boolean = false) {
        if (fileBean.hasLabel) {
            val icon = ContextCompat.getDrawable(context, DrawableResources.ic_file_label_flag_on_text_new)
            if (FileManagerUtils.isRtl()) {
                titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
            } else {
                titleTv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            }
            val padding = context.resources.getDimensionPixelSize(DimenResources.dimen_2dp)
            titleTv.compoundDrawablePadding = padding
            if (expand) {
                expandTextViewWidth(titleTv)
            }
        } else {
            // Clears all four drawables, so a reused view loses a flag left from an earlier bind.
            titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }
}
