package com.velvatra.fileoperate

import com.velvatra.common.utils.StorageUtils
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks on the IO dispatcher whether the root folder derived from path exists. The check can only
 * set exists to true, so callers must start it at false.
 */
suspend fun existCheckCoroutine(path: String, exists: Ref.BooleanRef) {
    withContext(Dispatchers.IO) {
        val rootPath = StorageUtils.getDfmRootPath(path)
        val folder = File(rootPath)
        if (folder.exists()) {
            exists.element = true
        }
    }
}
