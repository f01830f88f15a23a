package com.velvatra.common.helper

import android.content.Context
import java.io.File

/** Path checks the component wrappers make before they open a folder. */
object PathHelper {

    /** Whether the path names a file or folder that is there now; an empty path is not. */
    @JvmStatic
    fun isPathExist(context: Context?, path: String?): Boolean =
        !path.isNullOrEmpty() && File(path).exists()
}
