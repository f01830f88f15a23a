package com.oplus.openanyfile.fileopen.preference

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.garberex.appcompat.preference.COUIPreference
import m1.g_2
import res.R

class FileOpenModeIconPreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {
    companion object {}

    @SuppressLint("RestrictedApi")
    override fun R(holder: g_2) {
        super.R(holder)
        val iconView = holder.a(R.id.iv_header) as ImageView
        (iconView.parent as? ViewGroup)?.apply {
            setOnClickListener(null)
            background = null
        }
    }
}
