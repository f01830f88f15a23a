package compat

import app.base.BaseFileBean
import java.io.File

/**
 * Media buckets are folders: the files to hand to the encryption service are put folder by
 * folder (each folder's files together, in their first-seen order), so each bucket is sent in one
 * run and the gallery refreshes each album once.
 */
object BucketHelper {
    @JvmStatic
    fun separateByBucket(files: MutableList<BaseFileBean>) {
        val grouped = files.groupBy { it.path?.substringBeforeLast(File.separator) }.values.flatten()
        files.clear()
        files.addAll(grouped)
    }
}
