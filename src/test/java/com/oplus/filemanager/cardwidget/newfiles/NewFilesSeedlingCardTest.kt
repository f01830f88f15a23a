package com.oplus.filemanager.cardwidget.newfiles

import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.MediaStoreRows
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingCardSizeEnum
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The system card host asks the new-files card for fresh data: it shows how many files came lately. */
@RunWith(RobolectricTestRunner::class)
class NewFilesSeedlingCardTest {
    private val app = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://com.oplus.filemanager.cardwidget.newfiles")
    private val card = SeedlingCard("new_files", 5, 0, SeedlingCardSizeEnum.TwoXTwo)

    @After
    fun tearDown() {
        app.contentResolver.call(uri, "onUnSubscribed", null, card.toBundle())
        stopKoin()
    }

    @Test
    fun cardCountsTheNewFiles() {
        BrowserPages.startAgreed(app)
        // The card counts files that came since the app's first start, which its start thread records last:
        // the host asks once that start has run.
        val prefs = app.getSharedPreferences("filemanager_preferences", android.content.Context.MODE_PRIVATE)
        val startedBy = System.currentTimeMillis() + 30_000
        while (!prefs.contains("key_new_files_refresh_last_time") && System.currentTimeMillis() < startedBy) Thread.sleep(20)
        MediaStoreRows.install()
        MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", "holiday.jpg", "image/jpeg")
        MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", "beach.jpg", "image/jpeg")
        Robolectric.setupContentProvider(NewFilesSeedlingCardWidgetProvider::class.java, uri.authority)
        app.contentResolver.call(uri, "onSubscribed", null, card.toBundle())

        app.contentResolver.call(uri, "onUpdateData", null, card.toBundle().apply { putBundle("data", Bundle()) })
        val deadline = System.currentTimeMillis() + 10_000
        while (SeedlingTool.cardData(card)?.data?.optBoolean("showEmpty", true) != false && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val shown = SeedlingTool.cardData(card)!!.data
        assertEquals(false, shown.getBoolean("showEmpty"))
        assertEquals(2, shown.getInt("number_value"))
    }
}
