package com.velvatra.recyclebin

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.VendorOs
import com.oplus.filemanager.main.ui.TransitionActivity
import com.oplus.filemanager.pcconnect.DevicePrograms
import com.velvatra.recyclebin.ui.RecycleBinActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.experimental.categories.Category
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** On the vendor OS, with a privacy password set in its Settings app for the recently deleted files, the bin opens only after the password. */
@RunWith(RobolectricTestRunner::class)
@Category(VendorOs::class)
class RecycleBinVendorOsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun vendorOs() = VendorOs.start()
    }

    /** The Settings app's privacy state: a privacy password is set. */
    class PrivacyState : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("state")).apply { addRow(arrayOf(1)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @After
    fun tearDown() {
        BrowserPages.forgetEarlierTaps()
        stopKoin()
    }

    @Test
    fun binEntryAsksForThePrivacyPasswordThenOpensTheBin() {
        val app = RuntimeEnvironment.getApplication()
        BrowserPages.startAgreed()
        // The Settings app offers the privacy password, one is set, and the user chose it for recently deleted files.
        DevicePrograms.install("com.android.settings", metaData = Bundle().apply { putBoolean("privacy_password_protection_v2", true) })
        Robolectric.setupContentProvider(PrivacyState::class.java, "oplus.provider.settings.PrivacyStateProvider")
        Settings.Secure.putInt(app.contentResolver, "file_manager_recently_deleted_privacy_verify", 1)

        val entry = Robolectric.buildActivity(TransitionActivity::class.java, Intent()).setup().get()
        var ask: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        repeat(200) { if (ask == null) { shadowOf(Looper.getMainLooper()).idle(); ask = shadowOf(entry).nextStartedActivityForResult; Thread.sleep(20) } }
        assertEquals("oplus.intent.action.settings.PRIVACY_PWD_CONFIRM", ask!!.intent.action)
        assertEquals("com.android.settings", ask!!.intent.`package`)
        assertTrue(!entry.isFinishing)
        // The user enters the password in the Settings app.
        shadowOf(entry).receiveResult(ask!!.intent, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RecycleBinActivity::class.java.name, shadowOf(entry).nextStartedActivity.component?.className)
    }
}
