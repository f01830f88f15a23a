package com.oplus.filemanager.provider

import org.junit.After
import org.koin.core.context.stopKoin
import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.core.content.FileProvider
import app.category.OtaConfig
import app.fileprovider.FileUriProvider
import com.velvatra.common.fileutils.UriHelper
import org.koin.core.context.GlobalContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** Share a file as a content URI another app reads (both authorities the code hands out). */
@RunWith(RobolectricTestRunner::class)
class FilePathProviderTest {

    @After
    fun tearDown() {
        stopKoin()
    }
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun sharedFileReadsBackThroughItsUri() {
        // FileProvider keeps each authority's roots from its first use in the process, which may be
        // an earlier test's storage: the provider is read afresh here.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        val file = File(app.filesDir, "recent_card_widget/thumb.png").apply {
            parentFile?.mkdirs()
            writeText("thumbnail bytes")
        }
        // The provider as the manifest declares it.
        val info = app.packageManager.getProviderInfo(
            ComponentName(app, FilePathProvider::class.java), PackageManager.GET_META_DATA
        )
        Robolectric.buildContentProvider(FilePathProvider::class.java).create(info)
        // The share path of the app (UriHelper) and the Koin share-URI provider other parts inject.
        val shared = UriHelper.getFileProviderUri(file.absolutePath)!!
        val injected = GlobalContext.get().get<FileUriProvider>().getShareUri(app, OtaConfig.fileProviderAuthority, file)
        for ((uri, authority) in listOf(shared to "com.oplus.filemanager", injected to "com.oplus.filemanager.fileprovider")) {
            assertEquals(authority, uri.authority)
            val text = app.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
            assertEquals("thumbnail bytes", text)
            assertEquals("image/png", app.contentResolver.getType(uri))
        }
    }
}
