/*
 * Stand-in for the vendor feedback SDK's clean-up of packed logs once they are uploaded.
 */
package com.customer.feedback.sdk.log

import com.customer.feedback.sdk.FeedbackHelper
import java.io.File

object LogFileCleaner {
    @JvmStatic
    fun deleteDefaultGzFiles() = deleteGzFiles(FeedbackHelper.getLogGzPath())

    /** Deletes the .gz files in [path]; returns how many went. */
    @JvmStatic
    fun deleteGzFiles(path: String?): Int {
        path ?: return 0
        return File(path).listFiles()?.count { it.name.endsWith(".gz") && it.delete() } ?: 0
    }
}
