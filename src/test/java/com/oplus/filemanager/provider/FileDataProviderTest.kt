package com.oplus.filemanager.provider

import android.app.AppOpsManager
import android.os.Process
import android.net.Uri
import android.os.Environment
import com.oplus.filebrowser.BrowserPages
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.utils.SafeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The private safe reads the files the user checked in the category picker (PickersTest hands them over). */
@RunWith(RobolectricTestRunner::class)
class FileDataProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://com.oplus.filemanager.FileDataProvider/file_select_get_all_data")

    @After
    fun tearDown() {
        stopKoin()
        SafeUtils.setCachedList(null)
    }

    @Test
    fun safeReadsTheCheckedFilesOnlyWithStorageAccess() {
        Robolectric.setupContentProvider(FileDataProvider::class.java, "com.oplus.filemanager.FileDataProvider")
        val report = File(Environment.getExternalStorageDirectory(), "Documents/report.pdf").apply { parentFile?.mkdirs(); writeText("r") }
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg").apply { parentFile?.mkdirs(); writeText("p") }
        // What the picker's encrypt button keeps for the safe.
        SafeUtils.setCachedList(arrayListOf(FileWrapper(report.absolutePath), FileWrapper(photo.absolutePath)))

        // Without storage access (no all-files grant) the provider hands out nothing.
        AppOpsManager::class.java.getMethod("setMode", String::class.java, Int::class.java, String::class.java, Int::class.java)
            .invoke(app.getSystemService(AppOpsManager::class.java), "android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_DEFAULT)
        assertNull(app.contentResolver.query(uri, null, null, null, null))

        BrowserPages.grantStorage(app)
        val rows = app.contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getInt(0) to cursor.getString(cursor.getColumnIndexOrThrow("col_select_path")) else null }.toList()
        }
        assertEquals(listOf(1 to report.absolutePath, 2 to photo.absolutePath), rows)
    }
}
