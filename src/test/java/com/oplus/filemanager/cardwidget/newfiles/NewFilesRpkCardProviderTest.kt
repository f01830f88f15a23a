package com.oplus.filemanager.cardwidget.newfiles

import android.content.ComponentName
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The quick-app card asks for new files in two steps: a query id at once, then the result for that
 * id; before the user agrees to the privacy terms the result is the empty card.
 */
@RunWith(RobolectricTestRunner::class)
class NewFilesRpkCardProviderTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun queryIdThenResultCount() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getProviderInfo(ComponentName(app, NewFilesRpkCardProvider::class.java), 0)
        Robolectric.buildContentProvider(NewFilesRpkCardProvider::class.java).create(info)
        val uri = Uri.parse("content://com.oplus.filemanager.newfiles.rpk")

        val queryId = app.contentResolver.call(uri, "query_new_files", null, null)!!.getLong("query_id")
        assertTrue(queryId > 0)
        var result: Bundle? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            result = app.contentResolver.call(uri, "get_result_count", null, Bundle().apply { putLong("query_id", queryId) })
            if (result == null) Thread.sleep(20)
        }
        assertNotNull(result)
        assertTrue(result!!.getBoolean("showEmpty"))
    }
}
