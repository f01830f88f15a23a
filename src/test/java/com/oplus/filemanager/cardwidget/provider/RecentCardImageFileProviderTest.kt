package com.oplus.filemanager.cardwidget.provider

import android.content.ComponentName
import android.content.pm.PackageManager
import android.net.Uri
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The card host reads a card thumbnail through the card image provider. */
@RunWith(RobolectricTestRunner::class)
class RecentCardImageFileProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun opensCardThumbnailsOnly() {
        val info = app.packageManager.getProviderInfo(
            ComponentName(app, RecentCardImageFileProvider::class.java), PackageManager.GET_META_DATA
        )
        val provider = Robolectric.buildContentProvider(RecentCardImageFileProvider::class.java).create(info).get()
        val thumbnail = File(app.filesDir, "recent_card_widget/thumb.png").apply {
            parentFile?.mkdirs()
            writeText("thumbnail bytes")
        }
        val other = File(app.filesDir, "notes.txt").apply { writeText("not a thumbnail") }
        val authority = "content://" + RecentCardImageFileProvider.AUTHORITY

        provider.openFile(Uri.parse(authority + thumbnail.absolutePath), "r").use { assertNotNull(it) }
        assertNull(provider.openFile(Uri.parse(authority + other.absolutePath), "r"))
    }
}
