/*
 * Shows the about-page header row, and each time its row is bound it fills the version label from
 * a fixed version string.
 */
package com.oplus.openanyfile.about

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.garberex.appcompat.preference.COUIPreference
import androidx.preference.PreferenceViewHolder
import res.R

class AppIconPreference @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : COUIPreference(context, attr, defStyleAttr, defStyleRes) {

    private val appVersion = "1.0"
    /**
     * Holds the label view from the most recent bind, so it changes whenever the row is rebound.
     */
    private var versionText: TextView? = null

    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.findViewById(R.id.about_app_icon) as ImageView
        versionText = holder.findViewById(R.id.about_app_version) as TextView
        // The string resource is a format that takes appVersion as its argument, so the label
        // always shows version 1.0.
        versionText?.text = versionText?.resources?.getString(R.string.settings_about_app_version, appVersion)

    }
}
