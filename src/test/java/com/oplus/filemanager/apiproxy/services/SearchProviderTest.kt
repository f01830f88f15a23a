package com.oplus.filemanager.apiproxy.services

import android.content.ComponentName
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.MediaStoreRows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Another app (the phone's global search) asks the search API for documents by name. */
@RunWith(RobolectricTestRunner::class)
class SearchProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://com.oplus.filemanager.SearchProvider")

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun search(keyword: String) = app.contentResolver.query(
        uri, null, Bundle().apply {
            putString("key_category", "doc")
            putString("search_file_keyword", keyword)
        }, null
    )!!

    private fun startProvider() {
        val info = app.packageManager.getProviderInfo(ComponentName(app, SearchProvider::class.java), 0)
        Robolectric.buildContentProvider(SearchProvider::class.java).create(info)
    }

    @Test
    fun documentsAreFoundByNameOnceThePrivacyPolicyIsAgreed() {
        BrowserPages.grantStorage(app)
        MediaStoreRows.install()
        val files = MediaStore.Files.getContentUri("external")
        val report = MediaStoreRows.addFile(files, "Documents", "Quarterly Report.pdf", "application/pdf")
        MediaStoreRows.addFile(files, "Documents", "notes.txt", "text/plain")
        startProvider()

        // Before the user agrees to the privacy policy the API answers with code 102 and no rows.
        search("report").use { assertEquals(102, it.extras.getInt("code")) }

        BrowserPages.startAgreed(app, storage = false)
        search("report").use { cursor ->
            val loaderErrors = ShadowLog.getLogs().filter { it.type >= Log.WARN && ("Search" in it.tag || "DortaVan" in it.tag) }
                .joinToString("\n") { "${it.tag}: ${it.msg} ${it.throwable?.stackTraceToString()?.take(600)}" }
            assertEquals(loaderErrors, 200, cursor.extras.getInt("code"))
            assertEquals(1, cursor.count)
            cursor.moveToFirst()
            assertEquals(report.absolutePath, cursor.getString(cursor.getColumnIndexOrThrow("_data")))
        }
    }
}
