package com.oplus.filemanager.category.globalsearch

import android.content.Intent
import android.os.Looper
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchActivity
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
    fun submittedWordsAreKeptInHistoryAndCleared() {
        val activity = openSearch().get()
        val viewModel = activity.getSearchViewModel()!!
        println("DBG direct " + runCatching { search.SearchIndexBridge.toSearchId("direct") }.let { it.exceptionOrNull()?.stackTraceToString() ?: it.getOrNull() })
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
