/*
 * A non-clickable header row that shows a file's icon, name and formatted size. The caller sets
 * the three properties, and onBindViewHolder copies them into the layout's views each time the row
 * is bound. Changing a property after binding takes effect only on the next bind.
 */
package com.oplus.openanyfile.superpreview.preference

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garberex.appcompat.preference.COUIPreference
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.view.TextViewSnippet
import androidx.preference.PreferenceViewHolder
import com.velvatra.common.utils.FileIconHelper
import com.oplus.filemanager.R.id as Ids
import com.oplus.filemanager.R.layout as Layouts

class SuperFilePreviewHeaderPreference @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * These are read only during binding. fileType selects the icon and fileSize is a byte count
     * passed to the size formatter.
     */
    var fileName = ""
    var fileType = 0
    var fileSize = 0L

    init {
        setLayoutResource(Layouts.super_file_preview_header)
    }

    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val fileIcon = holder.findViewById(Ids.file_icon) as ImageView
        val fileName = holder.findViewById(Ids.file_name) as TextViewSnippet
        val fileSize = holder.findViewById(Ids.file_size) as TextView
        // This clears the click listener and background on the icon's parent, so the header gives
        // no touch feedback. If the icon has no ViewGroup parent, the step is skipped.
        val parent = fileIcon.parent as? ViewGroup
        parent?.apply {
            setOnClickListener(null)
            background = null
        }
        fileIcon.run { setImageDrawable(FileIconHelper.getFileIcon(context, fileType)) }
        // The local vals shadow the properties of the same name, so the labelled this is needed to
        // read the stored text rather than the view.
        fileName.run { setText(this@SuperFilePreviewHeaderPreference.fileName) }
        fileName.run { reapplyEllipsis() }
        fileSize.run { setText(FileSizeUtils.formatSize(context, this@SuperFilePreviewHeaderPreference.fileSize)) }
    }
}
