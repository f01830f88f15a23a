package com.oplus.filemanager.category.globalsearch

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.audiovideo.AudioVideoViewIds
import com.oplus.filemanager.category.audiovideo.ui.CategoryAudioActivity
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterConditionManager
import com.oplus.filemanager.category.globalsearch.ui.more.GlobalSearchMoreActivity
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.utils.FileManagerUtils
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration
import android.net.Uri
import android.provider.MediaStore
import com.oplus.filemanager.category.globalsearch.provider.DFMProvider
import com.oplus.filemanager.category.MediaStoreRows
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchActivity
import com.oplus.dmp.server.DmpServiceProvider
import com.velvatra.common.utils.PreferencesUtils
import dmp.DmpSearchApi
import org.junit.After
import org.koin.core.context.GlobalContext
import search3.SearchProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The global search page, opened through its intent the way the category pages open it. */
@RunWith(RobolectricTestRunner::class)
class GlobalSearchTest {

    @After
    fun tearDown() {
        stopKoin()
        // The clock starts anew in each test, the last-tap times kept in statics do not: the tap made
        // a minute on here would hold back the next test's taps.
        listOf("lastClickTime", "lastClickTime100", "lastClickTime101").forEach {
            FileManagerUtils::class.java.getDeclaredField(it).apply { isAccessible = true }.setLong(null, 0L)
        }
    }

    private fun openSearch(category: Int = 1002) = Robolectric.buildActivity(
        GlobalSearchActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), GlobalSearchActivity::class.java).putExtra("CATEGORY_TYPE", category)
    ).setup()

    /** Waits for work handed to background threads and posted back to the main thread. */
    private fun <T> awaitValue(timeoutMs: Long = 5000, read: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        return read()
    }

    /** The names the page's lists show, waiting until [expected] holds. */
    private fun listedNames(activity: Activity, expected: (Set<String>) -> Boolean): Set<String> {
        fun lists(view: View): List<RecyclerView> = when (view) {
            is RecyclerView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
            else -> emptyList()
        }
        val names = {
            lists(activity.window.decorView).flatMap {
                (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty().filterIsInstance<BaseFileBean>()
            }.mapNotNull { it.displayName }.toSet()
        }
        return awaitValue(10000) { names().takeIf(expected) } ?: names()
    }

    private fun agreeAndGrant() {
        BrowserPages.startAgreed()
    }

    @Test
    fun typedWordFindsFilesOnStorageByName() {
        MediaStoreRows.install()
        val files = MediaStore.Files.getContentUri("external")
        val report = MediaStoreRows.addFile(files, "Documents", "Quarterly Report.pdf", "application/pdf")
        MediaStoreRows.addFile(files, "Pictures", "holiday.jpg", "image/jpeg")

        val viewModel = openSearch().get().getSearchViewModel()!!
        viewModel.onQueryTextChange("report")
        val result = awaitValue(10000) { viewModel.searchResultLiveData.value }!!
        val paths = (result.uriLoadResult.resultList + result.itemList).mapNotNull { it.path }.toSet()
        assertEquals(setOf(report.absolutePath), paths)
    }

    @Test
    fun connectedDeviceFindsMediaFilesThroughTheDfmProvider() {
        MediaStoreRows.install()
        // Robolectric starts no provider by itself: install it under the manifest's authority.
        Robolectric.setupContentProvider(DFMProvider::class.java, "com.coloros.filemanager.dmpprovider")
        val files = MediaStore.Files.getContentUri("external")
        val photo = MediaStoreRows.addFile(files, "Pictures", "holiday.jpg", "image/jpeg")
        MediaStoreRows.addFile(files, "Documents", "notes.txt", "text/plain")

        RuntimeEnvironment.getApplication().contentResolver.query(
            Uri.parse("content://com.coloros.filemanager.dmpprovider/media"), null, "_display_name=?", arrayOf("holiday.jpg"), null
        )!!.use { cursor ->
            assertEquals(1, cursor.count)
            cursor.moveToFirst()
            assertEquals(photo.absolutePath, cursor.getString(cursor.getColumnIndexOrThrow("_data")))
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("data_type")))
        }
    }

    @Test
    fun thirdAppSearchSwitchReachesTheIndexService() {
        Robolectric.setupContentProvider(DmpServiceProvider::class.java, "com.oplus.dmp.index")
        val dmp = GlobalContext.get().get<DmpSearchApi>()
        // The settings page stores the switch, then hands it to the index service.
        PreferencesUtils.putValue(key = "third_app_search_function_show", value = true)
        dmp.updateSwitchSpToDmp()
        assertEquals(true, SearchProcessor.getSwitchStateFromDmp().switchValue)

        PreferencesUtils.putValue(key = "third_app_search_function_show", value = false)
        dmp.updateSwitchSpToDmp()
        assertEquals(false, SearchProcessor.getSwitchStateFromDmp().switchValue)
    }

    @Test
    fun submittedWordsAreKeptInHistoryAndCleared() {
        val activity = openSearch().get()
        val viewModel = activity.getSearchViewModel()!!
        viewModel.onQueryTextSubmit("report")
        assertEquals(listOf("report"), awaitValue { viewModel.historyLiveData.value?.takeIf { it.isNotEmpty() } }?.map { it.key })

        // A new page reads the kept words back from the database.
        val again = openSearch().get().getSearchViewModel()!!
        again.loadHistory()
        assertEquals(listOf("report"), awaitValue { again.historyLiveData.value?.takeIf { it.isNotEmpty() } }?.map { it.key })

        again.clearHistory()
        assertTrue(again.historyLiveData.value!!.isEmpty())
        // The database is cleared in the background: a later page finds no words.
        val later = openSearch().get().getSearchViewModel()!!
        val reread = awaitValue {
            later.loadHistory()
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            later.historyLiveData.value?.takeIf { it.isEmpty() }
        }
        assertTrue(reread!!.isEmpty())
    }

    @Test
    fun timeFilterKeepsOnlyTodaysFiles() {
        agreeAndGrant()
        MediaStoreRows.install()
        val files = MediaStore.Files.getContentUri("external")
        MediaStoreRows.addFile(files, "Documents", "report today.pdf", "application/pdf")
        val old = MediaStoreRows.addFile(files, "Documents", "report march.pdf", "application/pdf")
        val twoMonthsAgo = System.currentTimeMillis() - 60L * 86_400_000L
        old.setLastModified(twoMonthsAgo)
        RuntimeEnvironment.getApplication().contentResolver.update(
            files, ContentValues().apply { put("date_modified", twoMonthsAgo / 1000) }, "_data = ?", arrayOf(old.absolutePath)
        )

        val activity = Robolectric.buildActivity(GlobalSearchActivity::class.java).setup().get()
        activity.getSearchViewModel()!!.onQueryTextChange("report")
        assertEquals(setOf("report today.pdf", "report march.pdf"), listedNames(activity) { it.size == 2 })

        // The user taps the "today" chip of the time filter.
        val today = FilterConditionManager.getConditionList(Int.MIN_VALUE)!!.first { it.id == 1 }.items!!.first { it.id == 1 }
        activity.onFilterChanged(today)
        assertEquals(setOf("report today.pdf"), listedNames(activity) { it.size == 1 })
    }

    @Test
    fun moreResultsPageListsEveryLocalMatch() {
        agreeAndGrant()
        MediaStoreRows.install()
        val files = MediaStore.Files.getContentUri("external")
        val names = (1..6).map { "report $it.txt" }.toSet()
        names.forEach { MediaStoreRows.addFile(files, "Documents", it, "text/plain") }
        MediaStoreRows.addFile(files, "Documents", "notes.txt", "text/plain")

        // What the "more" button of the local group opens.
        val intent = Intent(RuntimeEnvironment.getApplication(), GlobalSearchMoreActivity::class.java)
            .putExtra("CATEGORY_TYPE", 2055).putExtra("search_word", "report")
        val activity = Robolectric.buildActivity(GlobalSearchMoreActivity::class.java, intent).setup().get()
        // The page searches the word it was given once typing has paused (400 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(names, listedNames(activity) { it.size == names.size })
    }

    @Test
    fun searchFromTheAudioPageShowsItsAudioMatches() {
        agreeAndGrant()
        MediaStoreRows.install()
        MediaStoreRows.addFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "holiday song.mp3", "audio/mpeg")
        MediaStoreRows.addFile(MediaStore.Files.getContentUri("external"), "Documents", "holiday plan.txt", "text/plain")
        val audioPage = Robolectric.buildActivity(
            CategoryAudioActivity::class.java,
            Intent("oplus.intent.action.filemanager.FILE_MEDIA_VIEW").putExtra("CATEGORY_TYPE", 2)
        ).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))

        audioPage.onOptionsItemSelected(RoboMenuItem(AudioVideoViewIds.actionbar_search))
        val started = shadowOf(audioPage).nextStartedActivity
        assertEquals(GlobalSearchActivity::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra("CATEGORY_TYPE", 0))

        val search = Robolectric.buildActivity(GlobalSearchActivity::class.java, started).setup().get()
        search.getSearchViewModel()!!.onQueryTextChange("holiday")
        assertEquals(setOf("holiday song.mp3"), listedNames(search) { it.isNotEmpty() })
    }
}
