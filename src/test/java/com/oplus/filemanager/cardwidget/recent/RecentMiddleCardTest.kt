package com.oplus.filemanager.cardwidget.recent

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import app.cardwidget.RecentCardUtils
import app.resources2.IdRes
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.cardwidget.recent.setting.RecentCardSettingActivity
import com.oplus.filemanager.cardwidget.recent.setting.RecentCardSettingPanelFragment
import com.oplus.filemanager.category.MediaStoreRows
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingCardSizeEnum
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The system card host shows a recent-files middle card; the user chooses what it lists. */
@RunWith(RobolectricTestRunner::class)
class RecentMiddleCardTest {
    private val app = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://com.oplus.filemanager.cardwidget.recent.middle")
    private val card = SeedlingCard("recent_middle", 7, 1, SeedlingCardSizeEnum.FourXTwo)

    @Before
    fun setUp() {
        BrowserPages.startAgreed(app)
        MediaStoreRows.install()
        MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", "holiday.jpg", "image/jpeg")
        val files = MediaStore.Files.getContentUri("external")
        val report = MediaStoreRows.addFile(files, "Documents", "report.pdf", "application/pdf")
        // The media store gives every file its format (a folder's is 0x3001): a document's is "undefined".
        app.contentResolver.update(files, ContentValues().apply { put("format", 0x3000) }, "_data = ?", arrayOf(report.absolutePath))
        Robolectric.setupContentProvider(RecentMiddleCardWidgetProvider::class.java, uri.authority)
        app.contentResolver.call(uri, "onSubscribed", null, card.toBundle())
    }

    @After
    fun tearDown() {
        app.contentResolver.call(uri, "onUnSubscribed", null, card.toBundle())
        stopKoin()
    }

    /** The card's file names once the host has shown it and its data came. */
    private fun shownNames(): List<String> {
        app.contentResolver.call(uri, "onShow", null, card.toBundle())
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val shown = SeedlingTool.cardData(card)
            if (shown?.options?.pageId == "pages/data") {
                val items = shown.data.getJSONArray("items")
                return (0 until items.length()).map { items.getJSONObject(it).getString("title") }
            }
            Thread.sleep(50)
        }
        throw AssertionError("no data page: ${SeedlingTool.cardData(card)}")
    }

    @Test
    fun shownCardListsRecentFiles() {
        assertEquals(setOf("holiday.jpg", "report.pdf"), shownNames().toSet())
    }

    @Test
    fun cardChosenForDocumentsListsOnlyDocuments() {
        // The card's edit button opens the settings panel for this card (id 7, index 1).
        val settings = Robolectric.buildActivity(
            RecentCardSettingActivity::class.java, Intent().putExtra("cardType", 7).putExtra("cardId", 1)
        ).setup().get()
        BrowserPages.settle()
        val panel = BrowserPages.all(settings.supportFragmentManager).filterIsInstance<RecentCardSettingPanelFragment>().first()
        val list = panel.requireView().findViewById<RecyclerView>(IdRes.all_recycler_view)
        BrowserPages.layout(list)
        // Rows: all, photos, videos, audio, documents, ...
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        BrowserPages.settle()
        panel.toolbar.menu.performIdentifierAction(IdRes.save, 0)
        BrowserPages.settle()

        assertEquals(3, RecentCardUtils.instance.getCardById("7&1")!!.type)
        assertEquals(listOf("report.pdf"), shownNames())
    }
}
