package com.velvatra.common

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.PrivacyPolicyControllerR
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.MediaStoreRows
import com.oplus.filemanager.category.globalsearch.adapter.GlobalSearchAdapter
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchActivity
import com.oplus.filemanager.main.ui.MainActivity
import com.velvatra.common.utils.FileSizeUtils
import org.junit.After
import org.junit.Before
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The framework's worker pools and its logger, as the program's own pages use them. */
@RunWith(RobolectricTestRunner::class)
class FrameworkWorkersTest {

    @Before
    fun setUp() {
        // As in a fresh process: no taps and no screen size seen yet.
        BrowserPages.forgetEarlierTaps()
        UIConfigMonitor.instance.apply { attachCount = 0; reset() }
    }

    @After
    fun tearDown() {
        stopKoin()
        BrowserPages.forgetEarlierTaps()
        UIConfigMonitor.instance.apply { attachCount = 0; reset() }
    }

    /** Runs the main looper until [done] holds (pool threads post their results back to it). */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(25)
        }
        return false
    }

    private fun lists(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun foundFileRowGetsItsSizeFromTheLoaderOnTheAppPool() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        PrivacyPolicyControllerR.setShouldShowPolicy(false)
        PrivacyPolicyControllerR.setRequestedAdditionalFunctions(true)
        MediaStoreRows.install()
        MediaStoreRows.addFile(MediaStore.Files.getContentUri("external"), "Documents", "report.pdf", "application/pdf", ByteArray(2048))

        val search = Robolectric.buildActivity(GlobalSearchActivity::class.java).setup().get()
        search.getSearchViewModel()!!.onQueryTextChange("report")
        val rows = { lists(search.window.decorView).filter { (it.adapter as? GlobalSearchAdapter)?.itemCount ?: 0 > 0 } }
        assertTrue(waitFor { rows().isNotEmpty() })
        val list = rows().first()
        // The row's detail is filled by the size loader the adapter hands to the app's thread pool.
        val detail = { BrowserPages.views(list).filterIsInstance<TextView>().filter { it.id == IdResources.mark_file_list_item_detail } }
        assertTrue(waitFor { BrowserPages.layout(list); detail().any { it.text.contains(FileSizeUtils.formatFileSize(2048)) } })
    }

    @Test
    fun programLinesReachTheSystemLogUnderTheAppTag() {
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        // The start's set-up reports itself through the file logger from the worker it runs on.
        assertTrue(waitFor {
            ShadowLog.getLogsForTag("FileManager::MainApplication").any { it.type == Log.INFO && it.msg == "initApp start" }
        })
    }
}
