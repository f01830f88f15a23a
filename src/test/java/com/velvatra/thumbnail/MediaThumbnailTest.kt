package com.velvatra.thumbnail

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.MediaStore
import android.net.Uri
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import com.bumptech.glide.Glide
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.MediaStoreRows
import com.oplus.filemanager.category.audiovideo.ui.CategoryAudioActivity
import com.velvatra.common.IdResources
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** A media page's rows show thumbnails the program loads through its Glide module and loaders. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaThumbnailTest {

    @Before
    fun setUp() {
        BrowserPages.startAgreed()
        MediaStoreRows.install()
    }

    @After
    fun tearDown() {
        stopKoin()
        Glide.tearDown()
        DataSource.reset()
    }

    /** The view of the row that lists [file] which the thumbnail loader was asked to fill. */
    private fun thumbnailOf(page: Activity, file: File): ImageView {
        val list = BrowserPages.views(page.window.decorView).filterIsInstance<RecyclerView>().first {
            (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty().any { item -> (item as? BaseFileBean)?.path == file.path }
        }
        val row = (list.adapter as BaseSelectionRecycleAdapter).getItems2().indexOfFirst { (it as? BaseFileBean)?.path == file.path }
        BrowserPages.layout(list)
        return BrowserPages.views(list.findViewHolderForAdapterPosition(row)!!.itemView).filterIsInstance<ImageView>()
            .single { it.getTag(IdResources.glide_tag_id) == Uri.fromFile(file).toString() }
    }

    /** Runs the main looper until [done] holds (Glide decodes on its own threads and posts back). */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    @Test
    fun videoRowShowsAFrameOfTheVideo() {
        val clip = MediaStoreRows.addFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "clip.mp4", "video/mp4")
        // The device's media decoder gives this first frame for the clip, however it is opened.
        val frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        DataSource.setFileDescriptorTransform { _, _ -> "clip.mp4" }
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("clip.mp4"), 0, frame)
        val page = Robolectric.buildActivity(CategoryAudioActivity::class.java,
            Intent("oplus.intent.action.filemanager.FILE_MEDIA_VIEW").putExtra("CATEGORY_TYPE", 4)).setup().get()
        assertTrue(waitFor { BrowserPages.views(page.window.decorView).filterIsInstance<RecyclerView>().any { (it.adapter?.itemCount ?: 0) > 0 } })
        val thumb = thumbnailOf(page, clip)
        // The row shows the frame (scaled and cropped to the row's icon), not its placeholder.
        val shown = { (thumb.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) } }
        assertTrue("${thumb.drawable}", waitFor { shown()?.let { Color.blue(it) > 200 && Color.red(it) < 60 } == true })
    }
}
