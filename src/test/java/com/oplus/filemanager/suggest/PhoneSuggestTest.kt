package com.oplus.filemanager.suggest

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import com.garberex.appcompat.tips.def.COUIDefaultTopTips
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.MediaStoreRows
import com.oplus.filemanager.category.albumset.ui.AlbumSetActivity
import com.velvatra.common.FileManagerStringIds
import org.robolectric.Robolectric
import java.time.Duration
import com.coloros.clear.aidl.service.ICustomScanResultAbility
import com.coloros.clear.aidl.service.ICustomScanResultAbilityScanListener
import com.coloros.phonemanager.safesdk.aidl.CustomScanEntry
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Environment
import com.oplus.filemanager.category.audiovideo.ui.CategoryAudioActivity
import org.junit.Assert.assertTrue
import java.io.File
import suggest.SuggestService

/** "Free up space" tips: the album list asks the phone manager's scan service through SuggestService. */
@RunWith(RobolectricTestRunner::class)
class PhoneSuggestTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    private val FREEABLE = 2L shl 30

    /** The phone manager, another program: its scan service reports a size for each entry asked. */
    private val phoneManager = object : ICustomScanResultAbility.Stub() {
        var listener: ICustomScanResultAbilityScanListener? = null
        val asked = mutableListOf<CustomScanEntry>()
        override fun registerListener(listener: ICustomScanResultAbilityScanListener?) {
            this.listener = listener
        }

        override fun reportEntries(list: MutableList<CustomScanEntry>?, token: String?) {
            asked += list.orEmpty()
            // Entries over their threshold are reported once the scan has run (half a second);
            // with none, the scan ends with nothing to free.
            val found = list.orEmpty().filter { it.threshold <= FREEABLE }
            Handler(Looper.getMainLooper()).postDelayed({
                found.forEach { listener?.onScanResult(it.name, FREEABLE, "Similar photos", "2 GB can be freed", null) }
                if (found.isEmpty()) listener?.onScanFinished()
            }, 500)
        }

        override fun cancelScan() {}
    }

    /** Under either of the names the phone manager has. */
    @Suppress("DEPRECATION")
    private fun installPhoneManager() = listOf("com.oplus.phonemanager", "com.coloros.phonemanager").forEach { pkg ->
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
            // New enough to offer the deep (photo, video) scans.
            longVersionCode = 16004000
        })
        val component = ComponentName(pkg, "$pkg.CustomScanService")
        pm.addServiceIfNotPresent(component)
        pm.addIntentFilterForService(component, IntentFilter("oplus.intent.action.clear.CUSTOM_SCAN_ABILITY"))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("oplus.intent.action.clear.CUSTOM_SCAN_ABILITY").setPackage(pkg), component, phoneManager
        )
        // Its photo, video and app clean-up pages.
        listOf("PHOTO_CLEAR_ACTIVITY", "VIDEO_CLEAR_ACTIVITY", "APP_CLEAR_ACTIVITY").forEach { action ->
            val page = ComponentName(pkg, "$pkg.$action")
            pm.addActivityIfNotPresent(page)
            pm.addIntentFilterForActivity(page, IntentFilter("oplus.intent.action.$action").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    @Test
    fun albumSceneGetsThePhotoCleanUpTip() {
        installPhoneManager()
        val service = GlobalContext.get().get<SuggestService>()
        var tip: ScanResult? = null
        runBlocking { service.getSuggest(app, null, "image_page") { tip = it } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The album scene asks for duplicate photos over the configured 500 MB.
        assertEquals(listOf("deep_photo" to (500L shl 20)), phoneManager.asked.map { it.name to it.threshold })
        assertNotNull(tip)
        assertEquals("deep_photo", tip!!.type.typeName)
        assertEquals(FREEABLE, tip!!.result)
        assertEquals("2 GB can be freed", tip!!.summary)

        // The tip opens the phone manager's photo clean-up page.
        val jump = CustomScanManager.getJumpIntent(app, tip!!.type)!!
        assertEquals("oplus.intent.action.PHOTO_CLEAR_ACTIVITY", jump.action)
    }

    /** The tip's button reading [label] once [page] shows it on screen, inside the window's width. */
    private fun shownTipButton(page: android.app.Activity, label: String): TextView {
        var button: TextView? = null
        for (i in 1..200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            button = BrowserPages.views(page.window.decorView).filterIsInstance<COUIDefaultTopTips>()
                .flatMap { BrowserPages.views(it) }.filterIsInstance<TextView>()
                .firstOrNull { it.text.toString() == label && it.isShown && it.width > 0 }
            if (button != null) break
            Thread.sleep(25)
        }
        val at = IntArray(2).also { button!!.getLocationInWindow(it) }
        assertTrue("the button ends at ${at[0] + button!!.width}", at[0] >= 0 && at[0] + button.width <= page.window.decorView.width)
        return button
    }

    @Test
    fun videoPageTipOpensThePhoneManagersVideoCleanUp() {
        BrowserPages.startAgreed()
        MediaStoreRows.install()
        MediaStoreRows.addFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "clip.mp4", "video/mp4")
        installPhoneManager()
        val videos = Robolectric.buildActivity(CategoryAudioActivity::class.java,
            Intent("oplus.intent.action.filemanager.FILE_MEDIA_VIEW").putExtra("CATEGORY_TYPE", 4)).setup().get()

        shownTipButton(videos, app.getString(FileManagerStringIds.deep_clean_up)).performClick()
        assertEquals("oplus.intent.action.VIDEO_CLEAR_ACTIVITY", shadowOf(videos).nextStartedActivity.action)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun storageRootTipOpensThePhoneManagersCleanUp() {
        installPhoneManager()
        MediaStoreRows.install()
        val root = Environment.getExternalStorageDirectory()
        File(root, "Documents").mkdirs()
        val browser = BrowserPages.openFolder(root)

        // The home scene asks for junk and unused apps; the phone manager's last answer (unused apps) shows.
        shownTipButton(browser, app.getString(FileManagerStringIds.go_clean_up)).performClick()
        assertEquals("oplus.intent.action.APP_CLEAR_ACTIVITY", shadowOf(browser).nextStartedActivity.action)
    }

    @Test
    fun albumPageTipOpensThePhoneManagersPhotoCleanUp() {
        BrowserPages.startAgreed()
        MediaStoreRows.install()
        MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "IMG_1.jpg", "image/jpeg")
        installPhoneManager()
        val albums = Robolectric.buildActivity(AlbumSetActivity::class.java, Intent("oplus.intent.action.filemanager.FILE_GALLERT_VIEW")).setup().get()

        // The page asks the phone manager and shows its tip above the albums; the user taps "deep clean-up".
        shownTipButton(albums, app.getString(FileManagerStringIds.deep_clean_up)).performClick()

        val started = shadowOf(albums).nextStartedActivity
        assertEquals("oplus.intent.action.PHOTO_CLEAR_ACTIVITY", started.action)
        assertEquals(started.`package`, app.packageManager.resolveActivity(started, 0)!!.activityInfo.packageName)
    }
}
