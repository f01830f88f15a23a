package com.oplus.filemanager.recent

import android.content.Intent
import android.os.Environment
import app.result.RecentFileEntity
import com.oplus.filemanager.recent.service.RecentDbRefreshService
import com.oplus.filemanager.recent.utils.RecentDataCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import recent.dbhelper.RecentDbHelper
import java.io.File
import java.util.concurrent.Executors

/** The recent files' jobs as the program runs them. */
@RunWith(RobolectricTestRunner::class)
class RecentFilesTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Room refuses the main thread: the test reads the recent DB from a worker, as the pages do. */
    private fun <T> onWorker(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun refreshServiceWritesTheQueuedRecentFilesToTheDb() {
        val file = File(Environment.getExternalStorageDirectory(), "Download/report.pdf")
        file.parentFile?.mkdirs()
        file.writeText("report")
        val now = System.currentTimeMillis() / 1000
        val added = RecentFileEntity("Download/", "external_primary", now, file.length(), file.name, file.absolutePath, 0, 0, 0)
        // A load of the media DB queued this change under its time stamp and started the service with it.
        val key = System.currentTimeMillis()
        RecentDataCache.instance.putListByKey(key, listOf(added))
        val intent = Intent(RuntimeEnvironment.getApplication(), RecentDbRefreshService::class.java).putExtra("timestamp", key)
        Robolectric.buildService(RecentDbRefreshService::class.java, intent).create().startCommand(0, 1)

        // The recent rows changed in the last minute, by display name.
        var names = emptyList<String?>()
        for (attempt in 0 until 100) {
            names = onWorker { RecentDbHelper.database.fileLabelMappingDao().queryByTimeRange(now - 60, now + 60).map { it.type } }
            if (names.isNotEmpty()) break
            Thread.sleep(50)
        }
        assertEquals(listOf("report.pdf"), names)
    }
}
