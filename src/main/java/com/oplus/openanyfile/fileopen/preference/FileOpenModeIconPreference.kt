/*
 * Shows a header icon row. On every bind, the icon's parent container loses its click listener and
 * background, so tapping the header area shows no feedback. Nothing else in the row is changed
 * here.
 */
package com.oplus.openanyfile.fileopen.preference

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.garberex.appcompat.preference.COUIPreference
import androidx.preference.PreferenceViewHolder
import res.R

class FileOpenModeIconPreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {
    companion object {}

    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The cast throws if the bound layout has no iv_header ImageView.
        val iconView = holder.findViewById(R.id.iv_header) as ImageView
        (iconView.parent as? ViewGroup)?.apply {
            setOnClickListener(null)
            background = null
        }
    }
}
