package com.oplus.filemanager.oaps

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import com.oplus.filemanager.action.OapsAction
import com.oplus.filemanager.main.ui.MainActivity
import com.velvatra.common.FileManagerStringIds
import dispatch.DocumentDownloadDispatcher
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
import org.robolectric.shadows.ShadowDialog

/** The app-store entry, asked for through the component router as the APK page asks for it. */
@RunWith(RobolectricTestRunner::class)
class AppStoreEntryTest {

    @After
    fun tearDown() {
        DocumentDownloadDispatcher.setStoreInstalled(false)
        stopKoin()
    }

    @Test
    fun storeMustBeEnabledBeforeAnApkOpensItsStorePage() {
        val page = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // No app store on the phone: nothing to open.
        assertFalse(OapsAction.checkAppStoreEnabled(page))

        // A disabled store: the user is asked to enable it in its settings.
        val store = PackageInfo().apply {
            packageName = "com.heytap.market"
            applicationInfo = ApplicationInfo().apply { packageName = "com.heytap.market"; enabled = false }
        }
        shadowOf(page.packageManager).installPackage(store)
        assertFalse(OapsAction.checkAppStoreEnabled(page))
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(page.getString(FileManagerStringIds.app_store_disable_message), message.text.toString())

        store.applicationInfo!!.enabled = true
        shadowOf(page.packageManager).installPackage(store)
        assertTrue(OapsAction.checkAppStoreEnabled(page))

        // The store opens its page for the APK's entry link.
        DocumentDownloadDispatcher.setStoreInstalled(true)
        OapsAction.openAppStoreDetail(page, false)
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.startsWith("oaps://mk/home"))
    }
}
