package com.velvatra.thumbnail

import org.koin.core.context.stopKoin
import android.app.Application
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import app.thumbnail.wps.WpsThumbnailLoader
import cn.norvavio.moffice.service.lite.work.snapshot.SnapshotLiteServiceV2
import com.velvatra.thumbnail.doc.DocThumbnail
import com.velvatra.thumbnail.doc.DocThumbnailLoaderFactory
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

// Moves to the program's start (MyApplication.initThumbnail) once FileManagerApplication compiles.
@RunWith(RobolectricTestRunner::class)
class DocThumbnailTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Pages shown by earlier tests in this JVM may have looked for a document loader already. */
    @Before
    fun setUp() {
        DocThumbnailLoaderFactory.release()
    }

    @After
    fun tearDown() {
        stopKoin()
        DocThumbnailLoaderFactory.release()
        Glide.tearDown()
    }

    private fun installOfficeLite(version: String) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = OFFICE_LITE
            versionName = version
            applicationInfo = ApplicationInfo().apply { packageName = OFFICE_LITE }
        })
    }

    @Test
    fun rendersADocumentThumbnailThroughTheOfficeAppsSnapshotService() {
        installOfficeLite("1.5.0")
        val service = Robolectric.setupService(SnapshotLiteServiceV2::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(OFFICE_LITE, "cn.norvavio.moffice.service.lite.work.snapshot.SnapshotLiteServiceV2"),
            service.onBind(null)
        )
        val doc = File(app.filesDir, "report.docx").apply { writeText("quarterly report") }
        ThumbnailManager.init(app, true) { Uri.fromFile(File(it)) }

        assertTrue(ThumbnailManager.isDocThumbnailSupported(app))
        assertTrue(DocThumbnailLoaderFactory.getInstance(app) is WpsThumbnailLoader)
        // As a list row asks for it: Glide, with the app's module, loads the DocThumbnail model.
        val future = Executors.newSingleThreadExecutor().submit<Bitmap> {
            Glide.with(app).asBitmap().load(DocThumbnail(doc.path, doc.lastModified(), doc.length()))
                .submit(240, 120).get(10, TimeUnit.SECONDS)
        }
        while (!future.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val image = future.get()
        assertEquals(240, image.width)
        assertEquals(120, image.height)
    }

    @Test
    fun anOfficeAppTooOldGivesNoDocumentThumbnails() {
        installOfficeLite("1.4.6")
        assertNull(DocThumbnailLoaderFactory.getInstance(app))
        assertFalse(ThumbnailManager.isDocThumbnailSupported(app))
    }

    @Test
    fun anOfficeAppWithATwoDigitVersionPartGivesDocumentThumbnails() {
        installOfficeLite("1.10.0")
        assertTrue(DocThumbnailLoaderFactory.getInstance(app) is WpsThumbnailLoader)
    }

    @Test
    fun thumbnailsOfTwoLoadersAreNotEqual() {
        val uri = Uri.parse("content://files/report.docx")
        val first = DocThumbnail(uri, 5L, 7L).apply { extraSerializeKey = 1 }
        val second = DocThumbnail(uri, 5L, 7L).apply { extraSerializeKey = 2 }
        assertFalse(first == second)
        assertEquals(DocThumbnail(uri, 5L, 7L).apply { extraSerializeKey = 1 }, first)
    }

    private companion object {
        const val OFFICE_LITE = "cn.norvavio.moffice.lite"
    }
}
