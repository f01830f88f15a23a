package com.oplus.filemanager.provider

import android.app.Application
import org.junit.After
import org.koin.core.context.stopKoin
import android.content.ComponentName
import android.content.ContentValues
import app.provider2.FileLabelProviders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Another app writes a label through the app-data provider and reads it back (volume_filemanager/label). */
@RunWith(RobolectricTestRunner::class)
class FileManagerProviderTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun labelInsertedThroughProviderIsQueriedBack() {
        // A fresh process opens its database anew: the one an earlier test opened holds that test's rows.
        com.oplus.filemanager.room.AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val info = app.packageManager.getProviderInfo(ComponentName(app, FileManagerProvider::class.java), 0)
        Robolectric.buildContentProvider(FileManagerProvider::class.java).create(info)

        val values = ContentValues().apply {
            put("name", "Receipts")
            put("view_count", 0)
            put("use_count", 0)
            put("pin_timestamp", 0L)
            put("last_used_time", 0L)
        }
        val inserted = app.contentResolver.insert(FileLabelProviders.labelUri, values)
        assertTrue(inserted != null)
        app.contentResolver.query(FileLabelProviders.labelUri, null, "name = ?", arrayOf("Receipts"), null)!!.use { cursor ->
            assertEquals(1, cursor.count)
            cursor.moveToFirst()
            assertEquals("Receipts", cursor.getString(cursor.getColumnIndexOrThrow("name")))
        }
    }
}
