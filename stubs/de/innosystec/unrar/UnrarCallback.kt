/* Stands in for de.innosystec.unrar.UnrarCallback (see Archive.kt): the next volume is named by its file. */
package de.innosystec.unrar

import java.io.File

interface UnrarCallback {
    fun isNextVolumeReady(nextVolume: File): Boolean

    fun volumeProgressChanged(current: Long, total: Long)
}
