package com.oplus.filemanager.cardwidget.download

import android.net.Uri
import android.os.Bundle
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

/** The system card host shows the progress of a download from a remote device, then its end. */
@RunWith(RobolectricTestRunner::class)
class DownloadSeedlingCardTest {
    private val app = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://com.oplus.filemanager.cardwidget.download")
    private val card = SeedlingCard("download", 3, 0, SeedlingCardSizeEnum.FourXTwo)

    @After
    fun tearDown() {
        app.contentResolver.call(uri, "onDestroy", null, card.toBundle())
        stopKoin()
    }

    private fun push(status: Int, progress: Int): SeedlingTool.CardData {
        val data = Bundle().apply {
            putInt("status", status)
            putInt("progress", progress)
            putString("files", """["/sdcard/Download/a.jpg","/sdcard/Download/b.jpg"]""")
            putString("destPath", "/sdcard/Download")
        }
        app.contentResolver.call(uri, "onUpdateData", null, card.toBundle().apply { putBundle("data", data) })
        return SeedlingTool.cardData(card)!!
    }

    @Test
    fun progressThenCompletionReachTheCard() {
        Robolectric.setupContentProvider(DownloadSeedlingCardProvider::class.java, uri.authority)
        app.contentResolver.call(uri, "onCardCreate", null, card.toBundle())
        assertEquals(card, DownloadSeedlingCardProvider.card)

        val downloading = push(1, 40)
        assertEquals("pages/downloading", downloading.options?.pageId)
        assertEquals(40, downloading.data.getInt("progress"))
        assertEquals(2, downloading.data.getInt("count"))

        val done = push(1, 100)
        assertEquals("pages/download_completed", done.options?.pageId)
        assertEquals(FluidCloudHelper.notificationIdList, done.options?.notificationIdList)
    }
}
