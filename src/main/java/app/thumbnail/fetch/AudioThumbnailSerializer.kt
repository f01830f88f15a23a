package app.thumbnail.fetch

import com.bumptech.glide.load.model.FileLoader
import com.velvatra.thumbnail.audio.AudioThumbnailResultByteArray
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream

/**
 * Glide [FileLoader.FileOpener] that reads a serialized [AudioThumbnailResultByteArray] from a file.
 */
internal class AudioThumbnailSerializer : FileLoader.FileOpener<AudioThumbnailResultByteArray> {

	override fun getDataClass(): Class<AudioThumbnailResultByteArray> = AudioThumbnailResultByteArray::class.java

	/**
	 * Nothing to release here, because open reads the whole object inside `use`.
	 */
	override fun close(data: AudioThumbnailResultByteArray) {
		// Nothing to close: the stream is already closed after reading
	}

    override fun open(file: File): AudioThumbnailResultByteArray? {
        return decodeFile(file)
    }

	companion object {
        /**
         * Deserializes a single AudioThumbnailResult from [file].
         * Returns null if the file is missing, corrupted, or not a valid AudioThumbnailResult.
         */
        private fun decodeFile(file: File): AudioThumbnailResultByteArray? = try {
            // Closing the ObjectInputStream also closes the FileInputStream. A missing file,
            // corrupt data or a wrong type (ClassCastException) all end in the catch and return
            // null.
            ObjectInputStream(FileInputStream(file)).use { input ->
                input.readObject() as AudioThumbnailResultByteArray
            }
        } catch (ex: Exception) {
            ThumbnailLog.debug("AudioThumbnailResultByteArrayFactory", "Failed to decode AudioThumbnailResult: $ex")
            null
        }
	}
}
