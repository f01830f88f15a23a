package com.velvatra.setting.ui.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import com.garberex.appcompat.preference.COUIJumpPreference
import com.velvatra.common.IdResources
import com.velvatra.setting.ui.opensourcelicense.OpenSourceActivity
import app.ui.resources.SettingStringIds

class AboutFragment : com.garberex.appcompat.preference.k_2() {
    private fun getPreferenceXmlResId(): Int = SettingStringIds.setting_about
    /**
     * Returning true marks the click as handled.
     */
    private fun onOpenSourceClick(aboutFragment: AboutFragment, preference: Preference): Boolean { OpenSourceActivity.start(aboutFragment.activity); return true }
    /**
     * Removes the fragment's own app bar, because the activity supplies the toolbar. Preferences
     * are added only after that removal.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View { val view = super.onCreateView(layoutInflater, viewGroup, savedInstanceState); (view as ViewGroup).removeView(view.findViewById(IdResources.appbar_layout)); addPreferencesFromResource(getPreferenceXmlResId()); setupPreferences(); return view }
    private fun setupPreferences() { bindOpenSourcePreference() }
    fun bindOpenSourcePreference() { findPreference<COUIJumpPreference>("setting_pref_open_source")?.setOnPreferenceClickListener({ preference -> onOpenSourceClick(this, preference) }) }
    /**
     * Falls back to an empty title when detached from an activity.
     */
    override fun getTitle(): String { return activity?.let { activity -> (activity.title).toString() } ?: "" }
}
