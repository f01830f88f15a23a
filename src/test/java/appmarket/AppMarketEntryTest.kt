package appmarket

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import com.oplus.filemanager.action.CategoryAppManagerAction
import com.oplus.filemanager.action.CategoryAppMarketManagerAction
import com.oplus.filemanager.main.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app-market and app-manager entries of the APK category: shown for a new enough store, with its counts. */
@RunWith(RobolectricTestRunner::class)
class AppMarketEntryTest {

    /** The app store's provider (another program): answers how many installed apps have updates. */
    class StoreUpdates : ContentProvider() {
        override fun onCreate() = true
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? =
            if (method == "queryUpdateApps") Bundle().apply { putInt("update_num", 3) } else null
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun installStore(version: Long) {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.heytap.market"
            longVersionCode = version
            applicationInfo = ApplicationInfo().apply { packageName = "com.heytap.market"; enabled = true }
        })
    }

    @Test
    fun newStoreShowsTheEntryWithItsUpdateCountAndOpensTheManager() {
        val page = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        installStore(100699)
        assertFalse(CategoryAppMarketManagerAction.isAppMarketManagerEnabled(page))
        installStore(100700)
        assertTrue(CategoryAppMarketManagerAction.isAppMarketManagerEnabled(page))

        Robolectric.buildContentProvider(StoreUpdates::class.java).create("mk_ex")
        assertEquals(3, CategoryAppMarketManagerAction.getUpdateNumber(page))

        CategoryAppMarketManagerAction.openAppMarketManager(page)
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("com.heytap.market", opened.`package`)
        assertTrue(opened.dataString!!.startsWith("oaps://mk/app/manager"))
    }

    @Test
    fun appManagerEntryCountsUserAppsAndOpensTheStoresManager() {
        val page = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(CategoryAppManagerAction.isAppManagerEnable())
        installStore(91000)
        assertTrue(CategoryAppManagerAction.isAppManagerEnable())

        // A user app counts; a system app does not.
        val before = CategoryAppManagerAction.getInstallAppNumber()
        val pm = shadowOf(page.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "org.example.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.notes" }
        })
        pm.installPackage(PackageInfo().apply {
            packageName = "org.example.system"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.system"; flags = ApplicationInfo.FLAG_SYSTEM }
        })
        assertEquals(before + 1, CategoryAppManagerAction.getInstallAppNumber())

        Robolectric.buildContentProvider(StoreUpdates::class.java).create("mk_ex")
        assertEquals(3, CategoryAppManagerAction.getUpdateAppNumber())

        CategoryAppManagerAction.openAppManager(page)
        val opened = shadowOf(page).nextStartedActivity
        assertEquals("com.heytap.market", opened.`package`)
        assertEquals("oaps://mk/app/manager?goback=2", opened.dataString)
    }
}
