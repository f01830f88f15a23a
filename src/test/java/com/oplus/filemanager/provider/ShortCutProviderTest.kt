package com.oplus.filemanager.provider

import android.content.ComponentName
import android.content.ContentUris
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.oplus.filemanager.category.MediaStoreRows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The gallery tells the app that a pinned file shortcut's file is now another media row: the shortcut follows it. */
@RunWith(RobolectricTestRunner::class)
class ShortCutProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun pinnedShortcutIsUpdatedToTheNewFile() {
        MediaStoreRows.install()
        val files = MediaStore.Files.getContentUri("external")
        MediaStoreRows.addFile(files, "Pictures", "holiday.jpg", "image/jpeg")
        MediaStoreRows.addFile(files, "Pictures", "holiday edited.jpg", "image/jpeg")
        val shortcuts = app.getSystemService(ShortcutManager::class.java)
        // A shortcut pinned on the launcher for media row 1.
        val pinned = ShortcutInfo.Builder(app, "file_1").setShortLabel("holiday.jpg")
            .setIntent(Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(files, 1))).build()
        shortcuts.requestPinShortcut(pinned, null)
        val info = app.packageManager.getProviderInfo(ComponentName(app, ShortCutProvider::class.java), 0)
        Robolectric.buildContentProvider(ShortCutProvider::class.java).create(info)

        app.contentResolver.call(
            Uri.parse("content://com.oplus.filemanager.ShortCutProvider"), "update_short_cut", null,
            Bundle().apply { putSerializable("key_uri_pair_list", hashMapOf(1L to 2L)) }
        )

        val updated = shortcuts.pinnedShortcuts.single { it.id == "file_1" }
        assertEquals("holiday edited.jpg", updated.shortLabel)
    }
}
