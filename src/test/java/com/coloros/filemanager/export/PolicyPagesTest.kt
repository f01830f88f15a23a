package com.coloros.filemanager.export

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import com.oplus.filemanager.R
import com.velvatra.setting.ui.privacy.SettingPrivacyActivity
import com.velvatra.setting.ui.privacy.SettingPrivacyFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The user agreement and the personal-information list, opened from the privacy settings page. */
@RunWith(RobolectricTestRunner::class)
class PolicyPagesTest {

    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        try {
            opened.reversed().forEach { it.pause().stop().destroy() }
        } finally {
            stopKoin()
        }
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    /** Taps a privacy-page entry and opens the page the manifest gives its intent's action. */
    private fun openFromPrivacyPage(key: String): Activity {
        val privacy = open(SettingPrivacyActivity::class.java)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        (privacy as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<SettingPrivacyFragment>().first()
            .findPreference<Preference>(key)!!.performClick()
        val started = shadowOf(privacy).nextStartedActivity
        val target = privacy.packageManager.resolveActivity(started, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(target) as Class<Activity>, started)
    }

    private fun texts(page: Activity): List<String> {
        val container = page.findViewById<LinearLayoutCompat>(R.id.container)
        return (0 until container.childCount).mapNotNull { (container.getChildAt(it) as? TextView)?.text?.toString() }
    }

    @Test
    fun userAgreementAndPersonalInfoListOpenFromThePrivacyPage() {
        val agreement = openFromPrivacyPage("setting_pref_user_agreement")
        assertEquals(UserAgreementActivity::class.java, agreement.javaClass)
        val agreementTexts = texts(agreement)
        assertEquals(agreement.getString(com.velvatra.common.R.string.user_agreement_title_top), agreementTexts.first())
        assertEquals(agreement.getString(R.string.user_agreement_content_1), agreementTexts[3])

        val personal = openFromPrivacyPage("setting_pref_personal_info")
        assertEquals(PersonalInfoListActivity::class.java, personal.javaClass)
        assertEquals(personal.getString(R.string.collect_personal_infomation_title_copy), texts(personal).first())
    }
}
