/*
 * Turns an absolute file path into a short location label: a folder alias, a folder name, or a
 * storage volume name. getPackageName splits the path and tries aliases of deeper prefixes first,
 * falling back to resolveVolumeName, which compares a rebuilt volume prefix with paths cached by
 * initPaths on first access.
 */
package com.oplus.filemanager.recent.utils

import app.ui.alias.AliasViewUpdater
import android.content.Context
import android.text.TextUtils
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import app.category.OtaConfig
import java.io.File
import app.animation.VolumeEnvironment

object PackageNameUtil {

    private val context: Context by lazy { MyApplication.getContext() }

    var internalStoragePath: String? = null
        private set
    private var externalStoragePath: String? = null
    private var otgPaths: List<String>? = null
    var multiAppPath: String? = null
        private set
    private var androidDataPath: String? = null

    // 根据路径的前几级目录解析存储卷的显示名称
    @JvmStatic
    private fun resolveVolumeName(splits: Array<String>): String {
        // An absolute path splits with an empty first element, so the prefix starts empty and gets
        // its leading separator from the appends below.
        val sb = if (splits[0].isEmpty()) {
            StringBuilder(splits[0])
        } else {
            StringBuilder().append(File.separator).append(splits[0])
        }
        sb.append(File.separator)
            .append(splits[1])
            .append(File.separator)
            .append(splits[2])
        // For five or more parts the fourth belongs to the volume, e.g.
        // "/storage/emulated/0/a.txt" gives "/storage/emulated/0"; with four it is the file name
        // and is left out.
        if (splits.size > 4) sb.append(File.separator).append(splits[3])
        val curPath = sb.toString()
        FileLogger.debugWithTag("PackageNameUtil", "curPath = $curPath ")
        // If no cached path matches, splits[3] is returned: the volume's last folder, or the file
        // name for four parts.
        return when {
            curPath == internalStoragePath -> context.getString(R.string.string_all_files)

            curPath == externalStoragePath -> context.getString(R.string.storage_external)

            multiAppPath?.isNotEmpty() == true && curPath.contains(multiAppPath ?: "") -> {
                FileLogger.warnWithTag("PackageNameUtil", "Multi App Path don't be supported")
                splits[3]
            }

            // OTG paths are matched by substring and only for four-part paths such as
            // "/storage/ABCD/a.txt".
            splits.size == 4 && otgPaths?.isNotEmpty() == true -> {
                for (path in otgPaths!!) {
                    if (curPath.contains(path)) {
                        return context.getString(R.string.storage_otg)
                    }
                }
                splits[3]
            }

            else -> splits[3]
        }
    }

    /**
     * Returns "" for empty input or fewer than four parts, and a volume label for four or five
     * parts.
     */
    @JvmStatic
    fun getPackageName(absolutePath: String): String {
        if (TextUtils.isEmpty(absolutePath)) {
            return ""
        }
        val splits = absolutePath.split(File.separator.toRegex()).toTypedArray()
        // 支持显示到二级目录
        return if (splits.size < 6) {
            if (splits.size < 4) ""
            else {
                resolveVolumeName(splits)
            }
        } else {
            // For "/storage/emulated/0/DCIM/Camera/x.jpg" this is "/storage/emulated/0/DCIM", and
            // secondPath adds "/Camera".
            val firstPath =
                StringBuilder().append(File.separator).append(splits[1]).append(File.separator)
                    .append(splits[2]).append(File.separator).append(splits[3]).append(File.separator)
                    .append(splits[4]).toString() // 目的是获取一级和二级目录元素
            val secondPath =
                StringBuilder().append(firstPath).append(File.separator).append(splits[5]).toString()
            FileLogger.debugWithTag("PackageNameUtil", "firstPath  =$firstPath; secondPath =$secondPath")
            val mAliasViewUpdater = Injector.injectFactory<AliasViewUpdater>()
            // The deeper alias wins, then the first folder's alias, then its name; an empty
            // splits[4], as from a doubled separator, falls back to the volume label.
            mAliasViewUpdater?.resolveAlias(secondPath)
                ?.takeIf { aliasName -> aliasName.isNotEmpty() } ?: mAliasViewUpdater
                ?.resolveAlias(firstPath)
                ?.takeIf { aliasName -> aliasName.isNotEmpty() } ?: splits[4].takeIf { it.isNotEmpty() }
                ?: resolveVolumeName(splits)
        }
    }

    @JvmStatic
    fun initPaths() {
        // Each lookup runs only while its value is null, so found paths are kept and a null result
        // is retried next call.
        if (internalStoragePath == null) {
            internalStoragePath = VolumeEnvironment.resolveExternalSdDir(context)
        }
        if (externalStoragePath == null) {
            externalStoragePath = VolumeEnvironment.getOtgSdPath(context)
        }
        if (otgPaths == null) {
            otgPaths = VolumeEnvironment.getStorageVolumePaths(context)
        }
        if (multiAppPath == null) {
            multiAppPath = OtaConfig.multiAppSdDir
        }
        if (androidDataPath == null) {
            // Built from internalStoragePath, so it must follow that lookup and stays null while
            // it is.
            androidDataPath = internalStoragePath?.let {
                StringBuilder(it).append(File.separator).append("Android").toString()
            }
        }
    }

    init {
        initPaths()
    }
}
