/*
 * Builds the paths of the current and legacy recycle bin directories from the internal storage
 * root. It uses them to make an SQL clause that drops recycle-bin rows from queries on _data, and
 * to test whether one path lies in either bin. Every value is lazy, so storage and package lookups
 * run on first access.
 */
package com.velvatra.common.utils

import com.velvatra.common.AppContext
import app.compat2.StoragePathCompat
import java.io.File

object RecycleBinUtils {

    @JvmStatic
    val RECYCLER_DIR_PATH: String by lazy {
        INTERNAL_PATH + File.separator + ".FileManagerRecycler"
    }

    /**
     * 旧版本回收站目录
     */
    @JvmStatic
    val LEGACY_RECYCLER_DIR_PATH: String by lazy {
        INTERNAL_PATH + "/Android/data/" + KtAppUtils.getAppPackageName() + File.separator + ".recycler"
    }

    @JvmStatic
    val INTERNAL_PATH: String by lazy {
        // 内部存储路径
        StoragePathCompat.getInternalStoragePath(AppContext.get())
    }

    /**
     * 在文件中的sql filter，过滤掉回收站中的内容
     */
    @JvmStatic
    val SQL_FILTER_RECYCLER_BIN: String by lazy {
        // 筛选 != RECYCLER_DIR_PATH 的值，可以过滤掉回收站文件夹本身
        // NOT LIKE '%RECYCLER_DIR_PATH/%' 过滤掉回收站中的内容
        val separator = File.separator
        " AND _data <> '${RECYCLER_DIR_PATH}' AND _data <> '${LEGACY_RECYCLER_DIR_PATH}' AND _data NOT LIKE '%${RECYCLER_DIR_PATH}$separator%'" +
                " AND _data NOT LIKE '%${LEGACY_RECYCLER_DIR_PATH}$separator%'"
    }

    /**
     * 路径是否在回收站（新/旧回收站都判断）
     * @param path String
     * @return Boolean
     */
    fun isInRecycleBin(path: String?): Boolean {
        // The separator is added so that a sibling such as ".FileManagerRecycler2" does not match,
        // and the directories themselves are matched by equality; null gives false.
        return path?.startsWith(RECYCLER_DIR_PATH + File.separator) == true
                || path?.startsWith(LEGACY_RECYCLER_DIR_PATH + File.separator) == true
                || path == RECYCLER_DIR_PATH
                || path == LEGACY_RECYCLER_DIR_PATH
    }
}
