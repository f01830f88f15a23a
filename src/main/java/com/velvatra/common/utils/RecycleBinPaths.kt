/*
 * Builds the recycle bin directory paths under the external storage root and uses them to test
 * paths and to filter media queries. The root is resolved once on first access and every lazy path
 * is built from it, so all of them stay fixed once computed.
 */
package com.velvatra.common.utils

import app.animation.VolumeEnvironment
import com.velvatra.common.MyApplication
import java.io.File

object RecycleBinPaths {
    val storageRoot: String by lazy {
        VolumeEnvironment.resolveExternalSdDir(MyApplication.getContext())
    }

    val fileManagerRecyclerPath: String by lazy {
        "$rootStoragePath${File.separator}.FileManagerRecycler"
    }

    val docRecycleBinPath: String by lazy {
        "$rootStoragePath${File.separator}.DocRecycleBin"
    }

    val soundRecordRecyclerPath: String by lazy {
        "$rootStoragePath${File.separator}.SoundRecordRecycler"
    }

    /**
     * Mixes a literal slash with File.separator; both are '/' on Android.
     */
    val androidDataRecyclerPath: String by lazy {
        "$rootStoragePath/Android/data/${KtAppUtils.getPackageName()}${File.separator}.recycler"
    }

    /**
     * 构建 SQL NOT 子句，用于从查询结果中排除回收站路径。
     * 返回的字符串以 " AND ..." 开头。
     */
    val excludedPathsClause: String by lazy {
        // Each directory is excluded twice. The equality test removes the directory row itself,
        // and the NOT LIKE test with a trailing separator removes anything beneath it; for root
        // /s, '/s/.DocRecycleBin/a.txt' is removed while '/s/.DocRecycleBinOld' stays.
        val sep = File.separator
        " AND _data <> '$fileManagerRecyclerDir'" +
            " AND _data <> '$androidDataRecyclerDir'" +
            " AND _data <> '$recycleBinRootPath'" +
            " AND _data <> '$soundRecordRecyclerDir'" +
            " AND _data NOT LIKE '%$fileManagerRecyclerDir$sep%'" +
            " AND _data NOT LIKE '%$androidDataRecyclerDir$sep%'" +
            " AND _data NOT LIKE '%$recycleBinRootPath$sep%'" +
            " AND _data NOT LIKE '%$soundRecordRecyclerDir$sep%'"
    }

    @JvmName("excludedPathsClauseOf")
    fun getExcludedPathsClause(): String = excludedPathsClause

    val rootStoragePath: String get() = storageRoot

    val recycleBinRootPath: String get() = docRecycleBinPath

    val fileManagerRecyclerDir: String get() = fileManagerRecyclerPath

    val androidDataRecyclerDir: String get() = androidDataRecyclerPath

    val soundRecordRecyclerDir: String get() = soundRecordRecyclerPath

    /**
     * A null path gives false. A match needs either the exact directory or the directory followed
     * by a separator, so sibling names that share a prefix are not treated as recycle bin paths.
     */
    fun isRecycleBinPath(path: String?): Boolean {
        return path?.startsWith(fileManagerRecyclerPath + File.separator) == true ||
            path?.startsWith(androidDataRecyclerPath + File.separator) == true ||
            path?.startsWith(docRecycleBinPath + File.separator) == true ||
            path?.startsWith(soundRecordRecyclerPath + File.separator) == true ||
            path == fileManagerRecyclerPath ||
            path == androidDataRecyclerPath ||
            path == docRecycleBinPath ||
            path == soundRecordRecyclerPath
    }
}
