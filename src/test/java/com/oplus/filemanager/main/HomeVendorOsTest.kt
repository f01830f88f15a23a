package com.oplus.filemanager.main

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.view.View
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.R
import com.oplus.filemanager.VendorOs
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.ui.category.MainCategoryFragment
import com.oplus.filemanager.pcconnect.DevicePrograms
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.experimental.categories.Category
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder

/** The home as the vendor OS shows it: the private-safe card and the OWork entry. */
@RunWith(RobolectricTestRunner::class)
@Category(VendorOs::class)
class HomeVendorOsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun vendorOs() = VendorOs.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        BrowserPages.startAgreed()
        val root = Environment.getExternalStorageDirectory().apply { mkdirs() }
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("emulated;0", root, "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build()
        )
    }

    @After
    fun tearDown() {
        UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        BrowserPages.forgetEarlierTaps()
        DragUtils.resetDragState()
        remotedevice.RemoteDeviceManager.destroy()
        stopKoin()
    }

    private fun launchHome(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()

    /** Runs the main looper, and its clock, until [done] holds. */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    @Test
    fun privateSafeCardShowsAndOpensTheSafeApp() {
        DevicePrograms.install("com.oplus.encryption")
        val home = launchHome()
        val card = home.findViewById<View>(R.id.private_safe)
        assertTrue(waitFor { card.visibility == View.VISIBLE })
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        card.performClick()
        assertTrue(waitFor { shadowOf(home).peekNextStartedActivity() != null })
        val open = shadowOf(home).nextStartedActivity
        assertEquals("com.oplus.filemanager.FILE_SAFE", open.action)
        assertEquals("com.oplus.encryption", open.`package`)
    }

    @Test
    fun homeMenuOWorkEntryOpensOWork() {
        // The OWork app, with its launcher page.
        DevicePrograms.install("com.oplus.owork")
        val launcher = ComponentName("com.oplus.owork", "com.oplus.owork.Main")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val home = launchHome()
        val toolbar = home.getCombineFragment()!!.childFragmentManager.fragments.filterIsInstance<MainCategoryFragment>().single().toolbar!!
        assertTrue(waitFor { toolbar.menu.findItem(R.id.actionbar_owork)?.isVisible == true })
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        assertTrue(toolbar.menu.performIdentifierAction(R.id.actionbar_owork, 0))
        assertTrue(waitFor { shadowOf(home).peekNextStartedActivity() != null })
        assertEquals(launcher, shadowOf(home).nextStartedActivity.component)
    }
}
