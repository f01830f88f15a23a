package com.oplus.filemanager.valmenia

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.Files.FileColumns
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.dfm.FeatureLauncher
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.dfm.DFMManager
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.valmenia.ui.DFMParentViewModel
import com.oplus.filemanager.valmenia.ui.ValmeNiaActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The DFM category: the files of a connected nearby device, by type. */
@RunWith(RobolectricTestRunner::class)
class DfmPageTest {

    /** The connected device's media index, as the distributed file service publishes it. */
    class DeviceMediaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(FileColumns._ID, FileColumns.RELATIVE_PATH, FileColumns.DISPLAY_NAME, FileColumns.SIZE,
                FileColumns.DATE_MODIFIED, FileColumns.MIME_TYPE)).apply {
                addRow(arrayOf<Any>(1, "/mnt/dfs/pad/DCIM/", "beach.jpg", 2048L, 1_700_000_000L, "image/jpeg"))
                addRow(arrayOf<Any>(2, "/mnt/dfs/pad/Documents/", "notes.pdf", 1024L, 1_700_000_100L, "application/pdf"))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        DFMManager.remoteFileReady.set(false)
        stopKoin()
    }

    @Test
    fun dfmPageListsTheDevicesFilesByType() {
        Robolectric.setupContentProvider(DeviceMediaProvider::class.java, "com.oplus.dfs.mediaprovider")
        BrowserPages.startAgreed(app)
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // The device's files are ready (the distributed file service reported it).
        DFMManager.remoteFileReady.set(true)
        GlobalContext.get().get<FeatureLauncher>().startDFM(home, "Pad", "/mnt/dfs/pad", false)
        val page = Robolectric.buildActivity(ValmeNiaActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val list = { page.findViewById<RecyclerView>(ValmeNiaIds.recycler_view)?.adapter?.itemCount ?: 0 }
        repeat(60) { if (list() == 0) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(2, list())
        // The images tab holds the picture alone.
        val fragment = page.supportFragmentManager.findFragmentByTag("dfmParentFragment")!!
        assertEquals(listOf("beach.jpg"), ViewModelProvider(fragment)[DFMParentViewModel::class.java].getTabData(1).map { it.displayName })
    }
}
