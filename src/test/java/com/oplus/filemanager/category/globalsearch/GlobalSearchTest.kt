package com.oplus.filemanager.category.globalsearch

import android.content.Intent
import android.os.Looper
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
}
