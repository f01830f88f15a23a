/*
 * Shows a preference screen that lists categories of personal data and opens a detail screen for
 * the one tapped. onCreateView builds the screen in a fixed order. It removes the inherited app
 * bar view, inflates the preferences, fills categoryMap and only then wires clicks, because
 * setupViews reads both the inflated preferences and the map. Each map entry ties a preference key
 * to the string resource passed on as the detail title. When the host is PersonalListActivity, a
 * window insets listener keeps the placeholder preference's bottom padding in step with the system
 * bar inset.
 */
package com.velvatra.setting.ui.privacy.personal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.k_2
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.NavBarStyler
import com.velvatra.common.utils.StatusBarUtils
import app.ui.resources.SettingStringIds
import app.ui.resources.ViewIds

class PersonalListFragment : k_2() {

    /**
     * Set in setupViews by key lookup. It stays null if the inflated resource has no such key, and
     * then the insets callback skips the padding update.
     */
    private var placeholderPreference: PlaceHolderPreference? = null


    /**
     * Maps each preference key to the title string resource handed to PersonalInfoDetailActivity.
     * mutableMapOf keeps insertion order, so listeners are attached in the order
     * populateCategoryMap adds the keys.
     */
    private val categoryMap = mutableMapOf<String, Int>()

    /**
     * Holds the last bottomBarColRemoved flag from the insets callback; it is written and logged
     * there.
     */
    private var showTaskBar: Boolean = false
    /**
     * Kept as a Lazy so NavBarStyler is built on first use, which only happens when the host is
     * PersonalListActivity.
     */
    private val navigationBarHelperLazy = lazy {
        NavBarStyler()
    }

    private val navigationBarHelper: NavBarStyler by navigationBarHelperLazy

    /**
     * Uses the host activity's title, or an empty string while the fragment has no activity.
     */
    override fun getTitle(): String {
        return activity?.let { it.title.toString() } ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The cast lets the view found by ViewIds.appbar_layout be removed from the root returned
        // by the superclass.
        val view = super.onCreateView(inflater, parent, savedInstanceState) as ViewGroup
        val appbar = view.findViewById<View>(ViewIds.appbar_layout)
        view.removeView(appbar)
        // The preferences must exist before setupViews looks them up by key.
        addPreferencesFromResource(getLayoutResId())
        // Must run before setupViews, because with an empty map no click listener would be
        // attached.
        populateCategoryMap()
        setupViews()
        return view
    }

    private fun getLayoutResId(): Int {
        return SettingStringIds.oplus_doc_personal_list
    }

    private fun setupViews() {
        placeholderPreference = findPreference<PlaceHolderPreference>(
            "category_preference_empty"
        )
        // Keys with no matching COUIPreference in the inflated screen are skipped.
        for ((prefKey, titleResId) in categoryMap) {
            findPreference<COUIPreference>(prefKey)?.setOnPreferenceClickListener {
                activity?.let { act -> PersonalInfoDetailActivity.start(act, prefKey, titleResId) }
                // Returns true to mark the click as handled, even when the activity is gone and
                // nothing is started.
                true
            }
        }

        (activity as? PersonalListActivity)?.let { act ->
            navigationBarHelper.setupInsetsListener(
                act.findViewById(android.R.id.content),
                act.window
            ) { _, windowInsetsCompat, bottomBarColRemoved ->
                val systemBarInsetsBottom =
                    if (StatusBarUtils.isAdaptNavigationBar(act)) windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).bottom else 0
                showTaskBar = bottomBarColRemoved
                FileLogger.debugWithTag(
                    "PersonalListFragment",
                    "updateWindowInsets systemBarInsetsBottom $systemBarInsetsBottom showTaskBar:$showTaskBar"
                )
                // Applies the inset computed above. With navigation bar adaptation on and a 48 px
                // system bar bottom inset, the padding is 48; without adaptation it is 0.
                placeholderPreference?.setPlaceHolderPaddingBottom(systemBarInsetsBottom)

            }
        }
    }

    /**
     * Uses plain assignments, so a second call on view recreation overwrites the same keys instead
     * of adding entries.
     */
    fun populateCategoryMap() {
        categoryMap["category_phone_number"] = FileManagerStringIds.phone_number
        categoryMap["category_email_address"] = FileManagerStringIds.email_address
        categoryMap["category_image_data"] = FileManagerStringIds.image_data
        categoryMap["category_audio_data"] = FileManagerStringIds.audio_data
        categoryMap["category_video_data"] = FileManagerStringIds.video_data
        categoryMap["category_document_data"] = FileManagerStringIds.document_data
        categoryMap["category_compress_data"] = FileManagerStringIds.compress_data
        categoryMap["category_apk_data"] = FileManagerStringIds.apk_data
        categoryMap["category_duid"] = FileManagerStringIds.duid
        categoryMap["category_device_model"] = FileManagerStringIds.device_model
        categoryMap["category_device_brand"] = FileManagerStringIds.device_brand
        categoryMap["category_os_version"] = FileManagerStringIds.os_version
        categoryMap["category_config_info"] = FileManagerStringIds.config_info
        categoryMap["category_sim_card_info"] = FileManagerStringIds.sim_card_info
        categoryMap["category_imsi_info"] = FileManagerStringIds.imsi_info
        categoryMap["category_imei"] = FileManagerStringIds.imei
        categoryMap["category_sn_code"] = FileManagerStringIds.sn_code
        categoryMap["category_open_id"] = FileManagerStringIds.open_id
        categoryMap["category_android_id"] = FileManagerStringIds.android_id
        categoryMap["category_idfa"] = FileManagerStringIds.idfa
        categoryMap["category_app_usage_records"] = FileManagerStringIds.app_usage_records
        categoryMap["category_ip_address"] = FileManagerStringIds.ip_address
        categoryMap["category_installed_app_list"] = FileManagerStringIds.installed_app_list
        categoryMap["category_app_sign"] = FileManagerStringIds.app_sign
        categoryMap["category_soft_pkg"] = FileManagerStringIds.soft_pkg
        categoryMap["category_error_log_report"] = FileManagerStringIds.error_log_report
        categoryMap["category_buried_point_info"] = FileManagerStringIds.buried_point_info
        categoryMap["category_feedback_content_attachment"] =
            FileManagerStringIds.feedback_content_attachment
        categoryMap["category_telecom_operator"] = FileManagerStringIds.telecom_operator
        categoryMap["category_network_environment"] = FileManagerStringIds.network_environment
    }

    companion object
}
