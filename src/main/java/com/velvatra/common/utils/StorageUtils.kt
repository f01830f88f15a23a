/*
 * Sorts file paths by storage volume and gathers small file-manager helpers for formatting, path
 * splitting and resource choice. Volume checks are prefix tests: "/mnt/dfs/" for DFM, the
 * multi-app directory, and SD and OTG roots from VolumeEnvironment, most of them case-insensitive.
 * getStorageType works on roots the caller has already resolved, while getStorageTypeForContext
 * looks them up itself; both test in the same order, so a multi-app or DFM path is classed before
 * any volume root is looked at. hasDynamicBeans resolves the roots once and feeds each selected
 * path through these checks.
 */
package com.velvatra.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import app.category.OtaConfig
import app.compat2.FeatureCompat
import com.velvatra.common.ColorResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import java.io.File

object StorageUtils {

    /**
     * Wall-clock milliseconds around the block; if the block throws, the exception propagates and
     * no time is returned.
     */
    @JvmStatic
    fun measureTime(block: () -> Unit): Long {
        val startTime = System.currentTimeMillis()
        block.invoke()
        return System.currentTimeMillis() - startTime
    }

    /**
     * True only for a DFM path whose device root is absent on disk, e.g. "/mnt/dfs/dev1/a.txt"
     * checks whether "/mnt/dfs/dev1/" exists.
     */
    @JvmStatic
    fun isDfmRootMissing(path: String?): Boolean {
        return isDfmPath(path) && path != null
                && !File(getDfmRootPath(path)).exists()
    }

    /**
     * Resolves the volume roots and the single-volume state once, then tests every item without
     * stopping early, so all three flags are logged; items with a null or empty path count for
     * nothing.
     */
    @JvmStatic
    fun hasDynamicBeans(selectList: MutableList<BaseFileBean>?): Boolean {
        Logger2.debugWithTag("KtUtils", "checkHasDynamicBeans start")
        if (selectList.isNullOrEmpty()) {
            Logger2.warnWithTag(
                "KtUtils",
                "checkHasDynamicBeans input null or empty, return false"
            )
            return false
        } else {
            val externalSdcardPath =
                VolumeEnvironment.resolveExternalSdDir(MyApplication.context)
            val otgPath = VolumeEnvironment.getOtgSdPath(MyApplication.context)
            val isSingleState = VolumeEnvironment.isSingleVolume(MyApplication.context)
            var containsDFMBean = false
            var containsSdCardBean = false
            var containsOTGBean = false

            for (item in selectList) {
                val path = item.path
                if (!path.isNullOrEmpty()) {
                    if (isDfmPath(path)) {
                        containsDFMBean = true
                    }
                    // Skipped when no OTG-SD root was resolved, since a null root would make
                    // isSdcardPath query VolumeEnvironment again for every item.
                    if (otgPath != null && isSdcardPath(
                            MyApplication.context, path,
                            otgPath
                        )
                    ) {
                        containsSdCardBean = true
                    }
                    // The pre-resolved roots let isExternalStoragePath use getStorageType; if both
                    // resolved to null, it falls back to a per-item lookup through the context.
                    if (isExternalStoragePath(
                            MyApplication.context, path,
                            externalSdcardPath, otgPath, isSingleState
                        )
                    ) {
                        containsOTGBean = true
                    }
                }
            }
            val result = containsDFMBean || containsOTGBean || containsSdCardBean
            Logger2.debugWithTag(
                "KtUtils",
                "checkHasDynamicBeans selectList size ${selectList.size}, containsDFMBean " +
                        "$containsDFMBean, containsOTGBean $containsOTGBean, " +
                        "containsSdCardBean $containsSdCardBean, result $result"
            )
            return result
        }
    }

    @JvmStatic
    fun hasOtg(context: Context): Boolean {
        val otgStatus = VolumeEnvironment.hasMountedVolume(context, false)
        Logger2.infoWithTag("KtUtils", "checkHasOTG otgStatus: $otgStatus")
        return otgStatus
    }

    /**
     * True only on a device that is not single-volume and reports isOtgMounted.
     */
    @JvmStatic
    fun hasSdcard(context: Context): Boolean {
        val singleSdcard = VolumeEnvironment.isSingleVolume(context)
        val externalSdcardMounted = VolumeEnvironment.isOtgMounted(context)
        val result = !singleSdcard && externalSdcardMounted
        Logger2.infoWithTag(
            "KtUtils",
            "checkHasSdcard singleSdcard: $singleSdcard, externalSdcardMounted $externalSdcardMounted, result $result"
        )
        return result
    }

    @JvmStatic
    fun isDfmPath(path: String?): Boolean {
        if (path == null) {
            return false
        }
        // Case-insensitive, so "/MNT/DFS/x" matches, while "/mnt/dfs" without the trailing slash
        // does not.
        return path.startsWith("/mnt/dfs/", true)
    }

    @JvmStatic
    fun isExternalStoragePath(
        context: Context?, path: String, externalSdcardPath: String? = "",
        otgPath: String? = "", isSingleState: Boolean? = false
    ): Boolean {
        // True only when the path classes as type 3, i.e. lies under none of the known roots; the
        // empty-string defaults route the lookup through the context, and a null isSingleState
        // counts as false.
        if (TextUtils.isEmpty(path) || context == null) {
            return false
        }
        if (isSpecialPath(path)) {
            return false
        }
        val type = if (TextUtils.isEmpty(externalSdcardPath) && TextUtils.isEmpty(otgPath)) {
            getStorageTypeForContext(context, path)
        } else {
            getStorageType(path, externalSdcardPath, otgPath, isSingleState ?: false)
        }
        return type == 3
    }

    @JvmStatic
    fun isSdcardPath(
        context: Context?, path: String,
        otgPath: String? = ""
    ): Boolean {
        if (TextUtils.isEmpty(path) || context == null) {
            return false
        }
        // A blank otgPath falls back to VolumeEnvironment's root, and a null result there makes
        // the answer false.
        val otgSdPath = otgPath.takeIf { !TextUtils.isEmpty(it) }
            ?: VolumeEnvironment.getOtgSdPath(context) ?: return false
        return path.startsWith(prefix = otgSdPath, ignoreCase = true)
    }

    /**
     * Takes the fourth "/"-split segment: "/mnt/dfs/dev1/a.txt" splits into "", "mnt", "dfs",
     * "dev1", ..., giving "dev1"; fewer than four segments give "".
     */
    @JvmStatic
    fun getDfmDeviceId(dfmPath: String): String {
        val builder = StringBuilder()
        val split = dfmPath.split(File.separator)
        if (split.size >= 4) {
            builder.append(split[3])
        }
        val deviceId = builder.toString()
        Logger2.debugWithTag(
            "KtUtils", "getDfmDeviceIdFromPath path $dfmPath, deviceId $deviceId"
        )
        return deviceId
    }

    /**
     * Rebuilds the first three segments with separators: "/mnt/dfs/dev1/a/b" gives
     * "/mnt/dfs/dev1/" with a trailing separator; fewer than four segments give "".
     */
    @JvmStatic
    fun getDfmRootPath(dfmPath: String): String {
        val builder: StringBuilder = StringBuilder()
        val split: List<String> = dfmPath.split(File.separator)
        if (split.size >= 4) {
            builder.append(File.separator)
            for (i in 1..3) {
                builder.append(split[i]).append(File.separator)
            }
        }
        val rootPath: String = builder.toString()
        Logger2.debugWithTag("KtUtils", "getDfmRootPath $rootPath")
        return rootPath
    }

    @JvmStatic
    fun getWorkSpaceName(deviceType: Int): String {
        return ResourceUtils2.getAppResources()
            .getString(getWorkSpaceResId(deviceType))
    }

    @JvmStatic
    fun getWorkSpaceResId(deviceType: Int): Int {
        // Only on OS16 and later does deviceType pick the string, with 1 and 2 mapped to their own
        // entries and every other value to the new default; earlier versions ignore deviceType.
        if (AndroidVersionChecks.isAtLeastOs16()) {
            return when (deviceType) {
                1 -> FileManagerStringIds.owork_space_web_page
                2 -> FileManagerStringIds.owork_space_web_page_files
                else -> FileManagerStringIds.owork_space_new
            }
        }
        return FileManagerStringIds.owork_space
    }

    // Storage type: 11 multi-app path, 4 DFM, 1 internal, 2 sd card, 3 otg
    @JvmStatic
    fun getStorageType(
        path: String?, sdcardPath: String?, otgPath: String?,
        isSingleState: Boolean
    ): Int {
        // Checks run in a fixed order and the first match wins, so a null or empty path is type 1
        // and a multi-app or DFM path never reaches the volume tests.
        Logger2.debugWithTag("KtUtils", "getStorageByPath $path")
        if (path.isNullOrEmpty()) {
            return 1
        }
        if (StorageUtils.isSpecialPath(path)) {
            return 11
        }
        if (StorageUtils.isDfmPath(path)) {
            return 4
        }
        // On a single-volume device every remaining path is type 1, whatever the roots.
        if (isSingleState) {
            return 1
        }
        // E.g. not single, sdcardPath "/storage/A", otgPath "/storage/B": "/storage/b/x" gives 2
        // as the match ignores case, and "/storage/C/y" gives 3.
        if (sdcardPath != null && path.startsWith(
                sdcardPath, true
            )
        ) {
            return 1
        }
        if (otgPath != null && path.startsWith(otgPath, true)) {
            return 2
        }
        return 3
    }

    @JvmStatic
    fun isFeatureAvailable(): Boolean {
        return FeatureCompat.isFeatureSupported() && FileManagerUtils.isEnabled()
    }

    @JvmStatic
    fun isRelativePath(path: String): Boolean {
        // Only the "./" and "../" prefixes count; "." alone or "dir/file" gives false.
        return path.startsWith("../") || path.startsWith("./")
    }

    @JvmStatic
    fun checkAllNotNull(param: Array<Any?>): Array<Any?>? {
        // Returns the same array when no element is null, otherwise null; an empty array is
        // returned as is.
        return param.takeUnless { it.any { arg -> arg == null } }
    }

    @JvmStatic
    fun isInAppDir(context: Context, path: String): Boolean {
        // Plain prefix test on the absolute files and cache directories; the path is not
        // normalized first.
        return path.startsWith(context.filesDir.absolutePath) ||
                path.startsWith(context.cacheDir.absolutePath)
    }

    /**
     * Root types 1 to 3 allow exactly one fileType code each, type 4 allows only the listed codes,
     * type 5 restricts the listed codes and allows the rest, and any other root type restricts
     * nothing; e.g. (1, 4) gives false and (1, 8) gives true.
     */
    fun isRestrictedType(rootDirType: Int, fileType: Int): Boolean {
        return when (rootDirType) {
            1 -> fileType != 4
            2 -> fileType != 16
            3 -> fileType != 8

            4 -> {
                when (fileType) {
                    512,
                    FileTypeHelper.TYPE_DOC,
                    FileTypeHelper.TYPE_DOCX,
                    FileTypeHelper.TYPE_XLS,
                    FileTypeHelper.TYPE_XLSX,
                    FileTypeHelper.TYPE_PPT,
                    FileTypeHelper.TYPE_PPTX,
                    FileTypeHelper.TYPE_PDF,
                    FileTypeHelper.TYPE_OFD -> false

                    else -> true
                }
            }

            5 -> {
                when (fileType) {
                    4,
                    8,
                    16,
                    512,
                    FileTypeHelper.TYPE_DOC,
                    FileTypeHelper.TYPE_DOCX,
                    FileTypeHelper.TYPE_XLS,
                    FileTypeHelper.TYPE_XLSX,
                    FileTypeHelper.TYPE_PPT,
                    FileTypeHelper.TYPE_PPTX,
                    FileTypeHelper.TYPE_PDF,
                    FileTypeHelper.TYPE_OFD -> true

                    else -> false
                }
            }

            else -> false
        }
    }

    fun isSpecialPath(dirPath: String?): Boolean {
        if (TextUtils.isEmpty(dirPath)) {
            return false
        }
        // Needs multi-app support on the device as well as a case-insensitive prefix match on
        // OtaConfig.multiAppSdDir.
        return FeatureCompat.isMultiAppSupported() && dirPath?.startsWith(
            OtaConfig.multiAppSdDir, true
        ) ?: false
    }

    fun getItemPath(item: BaseFileBean?): String {
        // Gives the formatted size for an unselected item and "" for a null or selected one.
        return if (item == null || item.isSelected) "" else FileManagerUtils.formatByteSize(item.size)
    }

    /**
     * 3725 gives hours 1, minutes 2, seconds 5, so "1:02:05"; 125 stays under an hour and gives
     * "02:05" with no hour field.
     */
    fun formatDuration(durationInSeconds: Long): String {
        val seconds = durationInSeconds % 60
        val minutes = (durationInSeconds / 60) % 60
        val hours = durationInSeconds / 3600

        return if (durationInSeconds >= 3600) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    fun createRoundedBackground(radius: Float): Drawable {
        // Each call builds a new drawable, so callers can change one without touching others.
        return GradientDrawable().apply {
            cornerRadius = radius
            val color = MyApplication.context.getColor(
                ColorResources.color_text_ripple_bg_color
            )
            setColor(color)
        }
    }

    fun getFileNameWithoutExtension(fileName: String): String {
        // Cuts at the last dot: "a.tar.gz" gives "a.tar" and ".hidden" gives "". A name with no
        // dot is kept whole.
        val dotIndex = fileName.lastIndexOf(".")
        return if (dotIndex != -1) fileName.substring(0, dotIndex) else fileName
    }

    fun getParentPath(currentPath: String): String {
        val separator = File.separator
        // Cuts at the last separator: "a/b/c" gives "a/b", and a bare name gives "".
        val slashIndex = currentPath.lastIndexOf(separator)
        // A path directly under the root, such as "/a", also gives "", because the cut falls at
        // index 0.
        return if (slashIndex > -1) {
            currentPath.substring(0, slashIndex)
        } else ""
    }

    /**
     * Same order and codes as getStorageType, but VolumeEnvironment is queried only as each
     * earlier check fails, so DFM or multi-app paths trigger no volume lookups.
     */
    fun getStorageTypeForContext(context: Context, path: String?): Int {
        Logger2.debugWithTag("KtUtils", "getStorageByPath $path")
        if (path.isNullOrEmpty()) {
            return 1
        }
        if (StorageUtils.isSpecialPath(path)) {
            return 11
        }
        if (StorageUtils.isDfmPath(path)) {
            return 4
        }
        if (VolumeEnvironment.isSingleVolume(context)) {
            return 1
        }
        val externalSdcardPath: String? = VolumeEnvironment.resolveExternalSdDir(context)
        if (externalSdcardPath != null && path.startsWith(
                externalSdcardPath, true
            )
        ) {
            return 1
        }
        val otgPath: String? = VolumeEnvironment.getOtgSdPath(context)
        return if (otgPath != null && path.startsWith(otgPath, true)) {
            2
        } else {
            3
        }
    }

    fun isChineseLocale(): Boolean {
        val configuration = MyApplication.context.getResources().configuration
        val localeList = configuration.locales
        val country: String? =
            if (localeList.isEmpty) "" else localeList.get(0)?.country
        return country.orEmpty().isNotEmpty() && country.equals("CN", ignoreCase = true)
    }
}

/** The callers' name for [StorageUtils]. */
typealias StorageFormatter = StorageUtils

/** Whether the list holds a bean on a dynamic (external SD or DFM) volume; see StorageUtils.hasDynamicBeans. */
fun List<BaseFileBean>?.containsDynamicBeans(): Boolean = StorageUtils.hasDynamicBeans(this?.toMutableList())
