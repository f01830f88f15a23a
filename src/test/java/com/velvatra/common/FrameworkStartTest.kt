package com.velvatra.common

import android.app.AppOpsManager
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.storage.StorageManager
import com.oplus.filebrowser.BrowserPages
import com.oplus.filebrowser.FileBrowserActivity
import com.oplus.filebrowser.FileBrowserFragment
import com.oplus.filebrowser.FilebrowserViewIds
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.fakes.RoboMenuItem
import android.widget.TextView
import java.time.Duration
import com.velvatra.common.utils.FileManagerUtils
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.StorageVolumeBuilder
import android.view.View
import android.widget.Button
import com.garberex.appcompat.statement.a_2
import com.oplus.filemanager.R
import com.oplus.filemanager.main.ui.MainActivity
import com.velvatra.common.controller.PrivacyPolicyController
import org.junit.After
import org.junit.Before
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
import org.robolectric.shadows.ShadowDialog

/** The common framework's jobs as the program's start runs them. */
@RunWith(RobolectricTestRunner::class)
class FrameworkStartTest {

    @Before
    fun setUp() {
        // The agreement flag lives for the process; each test starts as a first start would.
        PrivacyPolicyController.resetAgreed()
    }

    @After
    fun tearDown() {
        stopKoin()
        // A fresh process has no screen state yet (the monitor is a process-wide singleton).
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun findButton(root: View, text: CharSequence): Button? {
        if (root is Button && root.text == text) return root
        if (root is android.view.ViewGroup) {
            for (i in 0 until root.childCount) findButton(root.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    @Test
    fun firstStartAsksForAgreementThenForStorageAccess() {
        val app = RuntimeEnvironment.getApplication()
        val appOps = app.getSystemService(AppOpsManager::class.java)
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        assertFalse(PrivacyPolicyController.hasAgreed())

        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val statement = ShadowDialog.getLatestDialog()
        assertTrue(statement is a_2 && statement.isShowing)
        val agree = findButton(statement.window!!.decorView, app.getString(FileManagerStringIds.color_runtime_dialog_ok_r))!!
        agree.performClick()
        idle()
        assertTrue(PrivacyPolicyController.hasAgreed())
        // Storage access is missing: the guide asks for it and leads to the system's all-files page.
        val guide = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(guide.isShowing)
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)
    }

    private fun agreeAndDenyStorage() {
        BrowserPages.startAgreed(storage = false)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
    }

    @Test
    fun browserWithoutStorageAccessShowsPermissionEmptyState() {
        agreeAndDenyStorage()
        val root = Environment.getExternalStorageDirectory().apply { mkdirs() }
        val intent = Intent("oplus.intent.action.filemanager.BROWSER_FILE").putExtra("CurrentDir", root.absolutePath)
        val activity = Robolectric.buildActivity(FileBrowserActivity::class.java, intent).setup().get()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.permission_root_layout).visibility)
        activity.findViewById<View>(R.id.button).performClick()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun mountBroadcastRefreshesTheOpenHome() {
        BrowserPages.startAgreed(storage = false)
        val app = RuntimeEnvironment.getApplication()
        val root = Environment.getExternalStorageDirectory().apply { mkdirs() }
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("emulated;0", root, "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build()
        )
        ShadowStatFs.registerStats(root, 1000, 250, 250)
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val desc = activity.findViewById<TextView>(R.id.phone_storage_space_desc)
        val before = FileManagerUtils.formatByteSize(250L * 4096) + " / " + FileManagerUtils.formatByteSize(1000L * 4096)
        assertTrue(waitFor { desc.text.toString() == before })

        ShadowStatFs.registerStats(root, 1000, 100, 100)
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root)))
        val after = FileManagerUtils.formatByteSize(100L * 4096) + " / " + FileManagerUtils.formatByteSize(1000L * 4096)
        assertTrue(waitFor { desc.text.toString() == after })
    }

    @Test
    fun scanModeChosenInTheBrowserIsKeptAndFollowsTheScreenWidth() {
        BrowserPages.startAgreed(storage = false)
        val root = Environment.getExternalStorageDirectory().apply { mkdirs() }
        val intent = Intent("oplus.intent.action.filemanager.BROWSER_FILE").putExtra("CurrentDir", root.absolutePath)
        // A fresh process has seen no taps: earlier tests leave the quick-tap guard's last time, minutes ahead of this test's clock.
        BrowserPages.forgetEarlierTaps()
        val first = Robolectric.buildActivity(FileBrowserActivity::class.java, intent).setup().get().also { idle() }
        assertEquals(1, span(first))
        val fragment = first.supportFragmentManager.fragments.filterIsInstance<FileBrowserFragment>().single()
        // A user's tap comes a while after the page opened (the menu drops taps within 400 ms of the last one).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        fragment.onMenuItemSelected(RoboMenuItem(FilebrowserViewIds.actionbar_scan_mode))
        idle()
        assertTrue(span(first) > 1)
        // The choice is kept: the next browser list opens as a grid.
        val next = Robolectric.buildActivity(FileBrowserActivity::class.java, intent).setup().also { idle() }
        val folded = span(next.get())
        assertTrue(folded > 1)
        // The inner screen opens: the page stays and lays its grid out for the wider window.
        RuntimeEnvironment.setQualifiers("w840dp-h900dp")
        next.configurationChange()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(span(next.get()) > folded)
    }

    private fun span(activity: FileBrowserActivity): Int {
        // The list's change of span runs at the end of its layout animation, which a drawn frame runs.
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        idle()
        return (list.layoutManager as GridLayoutManager).spanCount
    }

    /** Runs the main looper until [done] holds (loads on the IO dispatcher post back to it). */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(100) {
            idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }
}
