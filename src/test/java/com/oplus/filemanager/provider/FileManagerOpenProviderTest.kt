package com.oplus.filemanager.provider

import android.app.Application
import android.content.ComponentName
import android.net.Uri
import filetime.FileTimeUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

/** Another app reads the file open times and calls a module's method through "module:method". */
@RunWith(RobolectricTestRunner::class)
class FileManagerOpenProviderTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://com.oplus.filemanager.FileManagerOpenProvider/file_open_time")

    @Before
    fun setUp() {
        // A fresh process opens its database anew: the one an earlier test opened holds that test's rows.
        com.oplus.filemanager.room.AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val info = app.packageManager.getProviderInfo(ComponentName(app, FileManagerOpenProvider::class.java), 0)
        Robolectric.buildContentProvider(FileManagerOpenProvider::class.java).create(info)
        // Two files the user opened, recorded the way the app records an open.
        onCallerThread {
            FileTimeUtil.saveSelroNor("/sdcard/Documents/plan.pdf", 1_700_000_000_000L, 1_600_000_000_000L)
            FileTimeUtil.saveSelroNor("/sdcard/Music/song.mp3", 1_700_000_500_000L, 1_600_000_500_000L)
        }
    }

    /** Another app's calls reach a provider on a binder thread, never on the main thread. */
    private fun <T> onCallerThread(block: () -> T): T =
        Executors.newSingleThreadExecutor().let { pool -> pool.submit(block).get().also { pool.shutdown() } }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun openTimesAreQueriedByPath() = onCallerThread {
        app.contentResolver.query(uri, null, "=", arrayOf("/sdcard/Documents/plan.pdf"), null)!!.use { cursor ->
            assertEquals(1, cursor.count)
            cursor.moveToFirst()
            assertEquals(1_700_000_000_000L, cursor.getLong(cursor.getColumnIndexOrThrow("file_open_time")))
            assertEquals(1_600_000_000_000L, cursor.getLong(cursor.getColumnIndexOrThrow("file_create_time")))
        }
    }

    @Test
    fun callRoutesModuleAndMethod() = onCallerThread {
        val bundle = app.contentResolver.call(uri, "SelroNor:getAllFile", null, null)!!
        assertEquals(
            setOf("/sdcard/Documents/plan.pdf", "/sdcard/Music/song.mp3"),
            bundle.getStringArray("file_path")!!.toSet()
        )
        // A module no component serves answers nothing.
        assertNull(app.contentResolver.call(uri, "NoSuchModule:getAllFile", null, null))
    }
}
