package com.oplus.filemanager.cardwidget.activity

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.Looper
import app.result.ExpandGroupItemEntity
import app.result.RecentFileEntity
import com.oplus.filemanager.cardwidget.provider.RecentFilesCardWidgetProvider
import com.velvatra.common.helper.FileTypeHelper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A file tapped on a label card opens in a viewer app. */
@RunWith(RobolectricTestRunner::class)
class CardWidgetOpenFileActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun tappedCardFileOpensInViewer() {
        val app = RuntimeEnvironment.getApplication()
        // A text viewer installed on the phone.
        val viewer = ComponentName("com.example.textviewer", "com.example.textviewer.ViewActivity")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(viewer)
            addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataType("text/plain")
            })
        }
        val file = File(Environment.getExternalStorageDirectory(), "Documents/notes.txt").apply {
            parentFile?.mkdirs()
            writeText("card file")
        }
        val bean = JSONObject()
            .put("filePath", file.absolutePath)
            .put("displayName", file.name)
            .put("localType", FileTypeHelper.getLocalTypeByExtension("txt"))
            .put("size", file.length())
            .put("fileModified", file.lastModified())
        val tap = Intent("com.oplus.filemanager.cardwidget.open.file")
            .setPackage(app.packageName)
            .putExtra("fileBaseBean", bean.toString())
        val activity = Robolectric.buildActivity(CardWidgetOpenFileActivity::class.java, tap).setup().get()

        var started: Intent? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (started == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(activity).nextStartedActivity
            if (started == null) Thread.sleep(20)
        }
        assertNotNull(started)
        val view = if (started!!.action == Intent.ACTION_CHOOSER) started.getParcelableExtra(Intent.EXTRA_INTENT)!! else started
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("text/plain", view.type)
    }

    @Test
    fun labelCardTapOpensItsOwnFileWhileTheRecentCardListsFiles() {
        val app = RuntimeEnvironment.getApplication()
        val viewer = ComponentName("com.example.textviewer", "com.example.textviewer.ViewActivity")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(viewer)
            addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataType("text/plain")
            })
        }
        // The recent files card lists a photo.
        val photo = File(Environment.getExternalStorageDirectory(), "Pictures/holiday.jpg").apply {
            parentFile?.mkdirs()
            writeBytes(ByteArray(16))
        }
        val recent = RecentFileEntity().apply {
            absolutePath = photo.absolutePath
            localType = FileTypeHelper.getLocalTypeByExtension("jpg") ?: 4
        }
        RecentFilesCardWidgetProvider.instance.loadSucc(0, mutableListOf(ExpandGroupItemEntity().apply { setChildren(listOf(recent)) }))
        try {
            val file = File(Environment.getExternalStorageDirectory(), "Documents/notes.txt").apply {
                parentFile?.mkdirs()
                writeText("card file")
            }
            val bean = JSONObject()
                .put("filePath", file.absolutePath)
                .put("displayName", file.name)
                .put("localType", FileTypeHelper.getLocalTypeByExtension("txt"))
                .put("size", file.length())
                .put("fileModified", file.lastModified())
            // A label card tap carries the file, not an index into the recent list.
            val tap = Intent("com.oplus.filemanager.cardwidget.open.file")
                .setPackage(app.packageName)
                .putExtra("fileBaseBean", bean.toString())
            val activity = Robolectric.buildActivity(CardWidgetOpenFileActivity::class.java, tap).setup().get()

            var started: Intent? = null
            val deadline = System.currentTimeMillis() + 10_000
            while (started == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                started = shadowOf(activity).nextStartedActivity
                if (started == null) Thread.sleep(20)
            }
            assertNotNull(started)
            val view = if (started!!.action == Intent.ACTION_CHOOSER) started.getParcelableExtra(Intent.EXTRA_INTENT)!! else started
            assertEquals("text/plain", view.type)
        } finally {
            RecentFilesCardWidgetProvider.instance.loadSucc(0, null)
        }
    }
}
