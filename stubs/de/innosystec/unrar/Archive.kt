/*
 * Stands in for the old java-unrar API (package de.innosystec.unrar) in the form the RAR extract
 * helpers call it: an archive opened with a progress callback and a password. The served java-unrar
 * has no password form, so this hands on to junrar (com.github.junrar), which reads and decrypts.
 */
package de.innosystec.unrar

import com.github.junrar.volume.FileVolume
import com.github.junrar.volume.Volume
import java.io.File

/**
 * [readOnly] is taken as the callers pass it; junrar opens every archive for reading only, so it
 * changes nothing.
 */
class Archive(file: File, callback: UnrarCallback?, password: String?, @Suppress("UNUSED_PARAMETER") readOnly: Boolean) :
    com.github.junrar.Archive(file, callback?.let { CallbackAdapter(it) }, password) {

    constructor(file: File, password: String?, readOnly: Boolean) : this(file, null, password, readOnly)

    private class CallbackAdapter(private val callback: UnrarCallback) : com.github.junrar.UnrarCallback {
        override fun isNextVolumeReady(nextVolume: Volume): Boolean =
            (nextVolume as? FileVolume)?.let { callback.isNextVolumeReady(it.file) } ?: false

        override fun volumeProgressChanged(current: Long, total: Long) = callback.volumeProgressChanged(current, total)
    }
}
