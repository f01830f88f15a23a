package com.velvatra.thumbnail

import org.junit.After
import org.koin.core.context.stopKoin
import android.app.Application
import android.net.Uri
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.resource.SimpleResource
import com.velvatra.thumbnail.audio.AudioThumbnailResultByteArray
import com.velvatra.thumbnail.audio.AudioThumbnailResultByteArrayResource
import com.velvatra.thumbnail.audio.AudioThumbnailResultByteArrayResourceEncoder
import com.velvatra.thumbnail.doc.DocThumbnail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.ObjectInputStream

@RunWith(RobolectricTestRunner::class)
class ThumbnailCacheTest {
    @After
    fun stopTheProgramsKoin() {
        stopKoin()
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    private fun doc(name: String, text: String, modified: Long): DocThumbnail {
        val file = File(app.filesDir, name).apply { writeText(text); setLastModified(modified) }
        return DocThumbnail(Uri.fromFile(file), file.lastModified(), file.length())
    }

    @Test
    fun documentsWithTheSameBytesReuseOneCachedThumbnailUntilChanged() {
        val cache = ThumbnailDigestCache()
        val first = doc("a.docx", "same content", 1_000_000L)
        val copy = doc("b.docx", "same content", 2_000_000L)
        val other = doc("c.docx", "other content", 3_000_000L)
        val thumb = Uri.fromFile(File(app.cacheDir, "thumb_a.png"))

        cache.putThumbnailDigest(app, first, thumb, sampleBitmap = false)

        assertEquals(thumb, cache.getThumbnailUri(app, copy, sampleBitmap = false))
        assertNull(cache.getThumbnailUri(app, copy, sampleBitmap = true))
        assertNull(cache.getThumbnailUri(app, other, sampleBitmap = false))
        // The copy is edited: its new lastModified makes the cache hash the new bytes.
        val edited = doc("b.docx", "edited content", 4_000_000L)
        assertNull(cache.getThumbnailUri(app, edited, sampleBitmap = false))
    }

    @Test
    fun anAudioCoverWrittenToTheDiskCacheReadsBackAsItsBytes() {
        val cover = AudioThumbnailResultByteArray(byteArrayOf(1, 2, 3))
        val file = File(app.cacheDir, "audio_cover")

        val written = AudioThumbnailResultByteArrayResourceEncoder()
            .encode(SimpleResource(AudioThumbnailResultByteArrayResource(cover)), file, Options())

        assertTrue(written)
        // The cache's reader takes the file back as the cover's bytes.
        assertEquals(cover, ObjectInputStream(file.inputStream()).use { it.readObject() })
    }
}
