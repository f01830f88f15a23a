package app.io

import java.io.File

/**
 * File names under a directory, for the temporary copies of shared archives.
 */
object FileNameUtils {
    /** The file named [name] inside [dir]. */
    fun childFile(dir: File, name: String): File = File(dir, name)
}
