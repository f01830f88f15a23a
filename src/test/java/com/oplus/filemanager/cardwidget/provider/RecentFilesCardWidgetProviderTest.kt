package com.oplus.filemanager.cardwidget.provider

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import com.oplus.cardwidget.domain.action.CardWidgetAction
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.action.RecentCardWidgetAction
import com.oplus.filemanager.cardwidget.activity.CardWidgetOpenFileActivity
import com.oplus.filemanager.category.MediaStoreRows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher's card host adds a 2x4 recent-files card: it lists the files changed lately. */
@RunWith(RobolectricTestRunner::class)
class RecentFilesCardWidgetProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        RecentFilesCardWidgetProvider.setOpenFile(null)
        // The card's file list is static too: a later card tap must not open this test's file.
        RecentFilesCardWidgetProvider::class.java.getDeclaredField("mRecentFiles").apply { isAccessible = true }.set(null, mutableListOf<Any>())
    }

    @Test
    fun cardListsRecentFiles() {
        BrowserPages.startAgreed(app)
        MediaStoreRows.install()
        MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", "holiday.jpg", "image/jpeg")
        val info = app.packageManager.getProviderInfo(ComponentName(app, RecentFilesCardWidgetProvider::class.java), 0)
        Robolectric.buildContentProvider(RecentFilesCardWidgetProvider::class.java).create(info)
        val uri = Uri.parse("content://com.oplus.filemanager.cardwidget.recent")
        val widgetCode = "222220025&0&1"

        app.contentResolver.call(uri, "subscribed", widgetCode, null)
        app.contentResolver.call(uri, "onResume", widgetCode, null)

        var card: CardWidgetAction.CardState? = null
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            card = CardWidgetAction.cardState(widgetCode)
            if (card?.data?.contains("holiday.jpg") == true) break
            Thread.sleep(50)
        }
        assertEquals(RecentFilesCardWidgetProvider.LAYOUT_NAME_2_TO_4, card!!.layoutName)
        assertTrue(card.data.toString(), card.data!!.contains("holiday.jpg"))

        // The user taps the card's first file: the router's "RecentCardWidgetApi" hands it on.
        Robolectric.buildActivity(CardWidgetOpenFileActivity::class.java, Intent().putExtra("index", 0)).create()
        assertEquals("holiday.jpg", RecentCardWidgetAction.getClickedFile()?.displayName)
    }
}
