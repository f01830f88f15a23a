/*
 * Holds an audio file's nullable name, artist and cover bitmap.
 */
package app.preview.audio

import android.graphics.Bitmap

data class AudioFileMetadata(
    val fileName: String?,
    val artist: String?,
    val coverImage: Bitmap?
)
