package com.velvatra.setting.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.layoutid.IcpLicenseViewIds
import app.ui.resources.OpenSourceStringIds
import app.ui.resources.ViewIds
import com.velvatra.setting.ui.about.AboutFragment
import com.velvatra.setting.ui.about.SettingAboutActivity
import com.velvatra.setting.ui.opensourcelicense.OpenSourceActivity
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import com.oplus.filemanager.main.ui.MainActivityViewModel
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.setting.ui.function.SettingFunctionActivity
import com.velvatra.setting.ui.function.SettingFunctionFragment
import androidx.fragment.app.FragmentActivity
import app.privacy.PersonalInfoDetailFragment
import com.customer.feedback.sdk.activity.FeedbackActivity
import com.oplus.filemanager.R
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.StringResources
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.setting.ui.privacy.SettingPrivacyActivity
import com.velvatra.setting.ui.privacy.SettingPrivacyFragment
import com.velvatra.setting.ui.privacy.personal.PersonalInfoDetailActivity
import com.velvatra.setting.ui.privacy.personal.PersonalListActivity
import com.velvatra.setting.ui.privacy.personal.PersonalListFragment
import com.oplus.filemanager.room.CollectPrivacyDatabase
import com.oplus.filemanager.room.model.CollectPrivacyEntity
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.parentchild.ui.MainParentFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** Settings pages, reached as the user reaches them from the home screen. */
@RunWith(RobolectricTestRunner::class)
class SettingPagesTest {

    @After
    fun tearDown() {
        // Pages close as the user leaves them, so the screen monitor starts afresh in the next test.
        try {
            opened.reversed().forEach { it.pause().stop().destroy() }
        } finally {
            stopKoin()
        }
    }

    private val opened = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup().get().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun fragments(activity: FragmentActivity): List<Fragment> {
        val all = mutableListOf<Fragment>()
        fun walk(list: List<Fragment>): Unit = list.forEach { all.add(it); walk(it.childFragmentManager.fragments) }
        walk(activity.supportFragmentManager.fragments)
        return all
    }

    /** The home page's menu lives on the side list, which a large screen shows beside the page. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun homeMenuSettingOpensTheSettingsPage() {
        // A new process starts with no screen state; earlier tests' pages may still hold it.
        UIConfigMonitor.instance.reset()
        UIConfigMonitor.instance.attachCount = 0
        val main = open(MainActivity::class.java)
        val home = fragments(main).filterIsInstance<MainParentFragment>().first()
        home.onMenuItemSelected(RoboMenuItem(R.id.action_setting))
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, started.component?.className)

        val settings = open(SettingActivity::class.java, started)
        val page = fragments(settings).filterIsInstance<SettingFragment>().first()
        // The hidden-files switch keeps its state in preferences, where the file lists read it.
        val before = FileVisibility.isShowHiddenFiles()
        page.findPreference<Preference>(SettingFragment.HIDDEN_FILES_PREFERENCE)!!.performClick()
        assertEquals(!before, FileVisibility.isShowHiddenFiles())
        assertEquals(!before, PreferenceUtils.getBoolean(key = SettingFragment.PREF_SHOW_HIDDEN_FILES, default = false))
    }

    private fun openFromSettings(key: String): Intent {
        val settings = open(SettingActivity::class.java)
        fragments(settings).filterIsInstance<SettingFragment>().first()
            .findPreference<Preference>(key)!!.performClick()
        return shadowOf(settings).nextStartedActivity
    }

    @Test
    fun functionSwitchHidesTheHomeOWorkEntry() {
        val started = openFromSettings("setting_pref_function")
        assertEquals(SettingFunctionActivity::class.java.name, started.component?.className)
        val page = open(SettingFunctionActivity::class.java, started)
        val functions = fragments(page).filterIsInstance<SettingFunctionFragment>().first()
        val oWork = functions.findPreference<TwoStatePreference>("setting_pref_owork")!!
        oWork.isChecked = true
        oWork.performClick()
        assertEquals(false, oWork.isChecked)
        assertEquals(false, PreferencesUtils.getBoolean(key = MainActivityViewModel.SP_KEY_OWORK_FUNCTION, default = true))
    }

    @Test
    fun aboutPageShowsTheVersionAndTheFilingLink() {
        val started = openFromSettings(SettingFragment.ABOUT_PREFERENCE)
        assertEquals(SettingAboutActivity::class.java.name, started.component?.className)
        val about = open(SettingAboutActivity::class.java, started)
        val version = about.findViewById<TextView>(ViewIds.about_app_version)
        assertTrue(version.text.toString().contains(about.packageManager.getPackageInfo(about.packageName, 0).versionName!!))
        // The filing number under the page opens the filing site.
        about.findViewById<View>(IcpLicenseViewIds.icp_license_tv).performClick()
        assertEquals("https://beian.miit.gov.cn", shadowOf(about).nextStartedActivity.dataString)
    }

    @Test
    fun openSourceLicencesShowTheNotice() {
        val about = open(SettingAboutActivity::class.java)
        fragments(about).filterIsInstance<AboutFragment>().first()
            .findPreference<Preference>("setting_pref_open_source")!!.performClick()
        val started = shadowOf(about).nextStartedActivity
        assertEquals(OpenSourceActivity::class.java.name, started.component?.className)
        val licences = open(OpenSourceActivity::class.java, started)
        val notice = about.resources.openRawResource(OpenSourceStringIds.open_source_statement).bufferedReader().readLine()
        assertTrue(licences.findViewById<TextView>(ViewIds.statement).text.startsWith(notice))
    }

    @Test
    fun withdrawingConsentTurnsTheAdditionalFunctionsOff() {
        PreferencesUtils.put(key = "third_app_search_function_show", value = true)
        PrivacyPolicyController.setFeedbackFunctionShown(true)
        val started = openFromSettings(SettingFragment.PRIVACY_PREFERENCE)
        assertEquals(SettingPrivacyActivity::class.java.name, started.component?.className)
        val privacy = open(SettingPrivacyActivity::class.java, started)
        // The user taps well after any earlier tap (taps within 400 ms are dropped).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        fragments(privacy).filterIsInstance<SettingPrivacyFragment>().first()
            .findPreference<Preference>("setting_pref_clear_data")!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        clickText(dialog.window!!.decorView, privacy.getString(FileManagerStringIds.withdraw))
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(PrivacyPolicyController.hasFeedbackOrSearchEnabled())
        assertFalse(PreferencesUtils.getBoolean(key = "third_app_search_function_show", default = true))
    }

    private fun clickText(view: View, text: String): Boolean =
        if (view is TextView && view.text.toString() == text) view.performClick()
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).any { clickText(group.getChildAt(it), text) } } == true

    @Test
    fun personalInfoListShowsWhatWasCollected() {
        // Two device-model reads collected yesterday (the page counts up to the end of yesterday).
        val dao = CollectPrivacyDatabase.getDatabase(RuntimeEnvironment.getApplication()).privacyDao
        val worker = Thread {
            repeat(2) {
                dao.insert(CollectPrivacyEntity().apply {
                    category = "category_device_model"
                    content = "Model X"
                    time = System.currentTimeMillis() - Duration.ofDays(1).toMillis()
                })
            }
        }
        worker.start()
        worker.join()

        val started = openFromSettings(SettingFragment.PERSONAL_DATA_PREFERENCE)
        val list = open(PersonalListActivity::class.java, started)
        fragments(list).filterIsInstance<PersonalListFragment>().first()
            .findPreference<Preference>("category_device_model")!!.performClick()
        val detail = open(PersonalInfoDetailActivity::class.java, shadowOf(list).nextStartedActivity)
        val page = fragments(detail).filterIsInstance<PersonalInfoDetailFragment>().first()
        val expected = detail.resources.getQuantityString(StringResources.collect_count_times, 2, 2)
        val condition = page.findPreference<Preference>("personal_detail_pref_collect_condition")!!
        repeat(50) { if (condition.summary != expected) { Thread.sleep(20); idle() } }
        assertEquals(expected, condition.summary)
    }

    @Test
    fun helpAndFeedbackOpensTheFeedbackPageOnceAgreed() {
        val settings = open(SettingActivity::class.java)
        fragments(settings).filterIsInstance<SettingFragment>().first()
            .findPreference<Preference>(SettingFragment.HELP_FEEDBACK_PREFERENCE)!!.performClick()
        // The first visit asks for the network agreement.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, settings.getString(FileManagerStringIds.basic_function_ok))
        var started: Intent? = null
        repeat(100) { if (started == null) { idle(); started = shadowOf(settings).nextStartedActivity ?: run { Thread.sleep(20); null } } }
        assertEquals(FeedbackActivity::class.java.name, started?.component?.className)
    }
}
