/*
 * Builds the string keys under which sort preferences are stored for each screen, and the default
 * sort value for a key. Most keys are a fixed prefix plus an id. Browser keys instead pass the
 * directory through getFinalPath, which collapses any path under a known storage volume to that
 * volume's root, so one key covers a whole volume. The volume roots are held in basePaths and
 * rootPath, shared mutable state filled by resetAllPath. getFinalPath calls resetAllPath when it
 * finds basePaths empty.
 */
package app.sort

import app.animation.VolumeEnvironment
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 排序记录模式工厂类
 * 用于生成和管理各种场景下的排序存储键值
 */
object SortRecordModeFactory {

    private const val TAG = "SortRecordModeFactory"

    // 定义基础路径列表，包括外部SD卡路径和OTG路径
    var basePaths = CopyOnWriteArrayList<String>()
    /**
     * Starts as an empty string and is replaced by resetAllPath, possibly with null; getFinalPath
     * returns it for a null path.
     */
    var rootPath:String? = ""

    /**
     * 获取相册排序模式标识
     * @return 相册排序模式字符串
     */
    @JvmStatic
    fun getAlbumMode(): String {
        return "album"
    }

    /**
     * 获取选择器相册排序模式标识
     * @return 选择器相册排序模式字符串
     */
    @JvmStatic
    fun getPickerAlbumMode(): String {
        return "picker_album"
    }

    /**
     * 获取选择器文件排序模式标识
     * @return 选择器文件排序模式字符串
     */
    @JvmStatic
    fun getPickerFileMode(): String {
        return "picker_file"
    }

    /**
     * 获取最近文件排序模式标识
     * @return 最近文件排序模式字符串
     */
    @JvmStatic
    fun getRecentFileMode(): String {
        return "recent_file"
    }

    /**
     * 生成浏览器模式的排序键
     * @param directory 目录路径
     * @return 格式化后的排序键字符串
     */
    fun getBrowserKey(directory: String?): String {
        FileLogger.debugWithTag(TAG, "getBrowserKey directory = $directory")
        // Example: if basePaths holds "/mnt/a", then "/mnt/a/Music" and "/mnt/a/DCIM" both give
        // "browser_/mnt/a".
        return "browser_${getFinalPath(directory)}"
    }

    /**
     * 生成类别排序的存储键
     * @param categoryId 类别ID
     * @return 格式化后的类别排序键字符串
     */
    fun getCategorySortKey(categoryId: Int): String {
        return "category_sort_${categoryId}"
    }

    /**
     * 生成云文件排序的存储键
     * @param categoryId 类别ID
     * @return 格式化后的云文件排序键字符串
     */
    fun getCloudFileKey(categoryId: Int): String {
        return "cloud_file_${categoryId}"
    }

    /**
     * 判断是否为云文件2053的排序键
     * @param key 排序键
     * @return 是否匹配
     */
    fun isCloudFile2053(key: String): Boolean {
        return key == "cloud_file_2053"
    }

    /**
     * 判断是否为类别3的排序键
     * @param key 排序键
     * @return 是否匹配
     */
    fun isCategorySort3(key: String): Boolean {
        // Built through getCategorySortKey, so it matches "category_sort_3".
        return key == getCategorySortKey(3)
    }
    /**
     * 判断是否为选择器类别3的排序键
     * @param key 排序键
     * @return 是否匹配
     */
    fun isPickerCategorySort3(key: String): Boolean {
        return key == getPickerCategorySortKey(3)
    }

    /**
     * 判断是否为云文件2052的排序键
     * @param key 排序键
     * @return 是否匹配
     */
    fun isCloudFile2052(key: String): Boolean {
        return key == "cloud_file_2052"
    }

    /**
     * 根据排序记录模式获取默认排序值
     * @param recordMode 排序记录模式
     * @return 默认排序值
     */
    fun getDefaultSortValue(recordMode: String): Int {
        FileLogger.debugWithTag(TAG, "getDefaultValue:$recordMode")
        // Order matters: the exact "category_sort_3" check must come before the "category_sort_"
        // prefix check, or that key would get 9 instead of 10. Keys such as
        // "picker_category_sort_5" or "picker_super_sort_x" match no prefix and get 0, and
        // "recycle_bin" gets 99.
        val result = with(recordMode) {
            when {
                recordMode == getCategorySortKey(3) -> 10
                recordMode == getPickerCategorySortKey(3) -> 10
                startsWith("category_sort_") -> 9
                recordMode == "recycle_bin" -> 99
                isCloudFile2052(recordMode) -> 10
                isCloudFile2053(recordMode) -> 9
                startsWith("super_sort_") -> 9
                recordMode == getAlbumMode() -> 20
                recordMode == getPickerAlbumMode() -> 20
                else -> 0
            }
        }
        return result

    }

    fun isRemoteMacKey(key: String): Boolean {
        return key == "remote_mac"
    }

    /**
     * 获取编号为2054的类别排序键
     * @return 类别排序键字符串
     */
    fun getDefaultCategoryKey(): String {
        // Yields "category_sort_2054", which getDefaultSortValue maps to 9 through the prefix
        // rule.
        return getCategorySortKey(2054)
    }

    /**
     * 获取标签排序键
     * @return 标签排序键字符串
     */
    fun getLabelSortKey(): String {
        // Uses the browser prefix, so the key is "browser_label_sort" unless a base path is a
        // prefix of "label_sort".
        return getBrowserKey("label_sort")
    }

    /**
     * 获取回收站排序键
     * @return 回收站排序键字符串
     */
    fun getRecycleBinKey(): String {
        return "recycle_bin"
    }

    fun getRemoteMacKey(): String {
        FileLogger.debugWithTag(TAG, "getRemoteMacKey")
        return "remote_mac"
    }

    /**
     * 获取存储根目录排序键
     * @return 存储根目录排序键字符串
     */
    fun getStorageRootKey(): String {
        // Passes through getFinalPath, so if a base path prefixes this root, the key uses that
        // base path instead.
        return getBrowserKey("/storage/emulated/0")
    }

    /**
     * 获取快捷文件夹排序键
     * @return 快捷文件夹排序键字符串
     */
    fun getShortcutFolderKey(): String {
        return getBrowserKey("shortcut_folder")
    }

    /**
     * 生成超级排序的存储键
     * @param relativePaths 相对路径数组，可为null
     * @return 格式化后的超级排序键字符串
     */
    fun getSuperSortKey(relativePaths: Array<String>?): String {
        // Elements are joined with no separator, so ["a","bc"] and ["ab","c"] both give
        // "super_sort_abc"; a null or empty array gives "super_sort_".
        val value = relativePaths?.let {
            val stringBuffer = StringBuffer()
            relativePaths.forEach {
                stringBuffer.append(it)
            }
            stringBuffer
        } ?: ""

        FileLogger.debugWithTag(TAG, "getSuperKey value = $value")
        return "super_sort_$value"
    }

    /**
     * 生成选择器超级排序的存储键
     * @param relativePaths 相对路径数组，可为null
     * @return 格式化后的选择器超级排序键字符串
     */
    fun getPickerSuperSortKey(relativePaths: Array<String>?): String {
        // Joined the same way as getSuperSortKey; a null or empty array gives
        // "picker_super_sort_".
        val value = relativePaths?.let {
            val stringBuffer = StringBuffer()
            relativePaths.forEach {
                stringBuffer.append(it)
            }
            stringBuffer
        } ?: ""

        FileLogger.debugWithTag(TAG, "getSuperKey value = $value")
        return "picker_super_sort_$value"
    }

    /**
     * 生成选择器浏览器模式的排序键
     * @param directory 目录路径
     * @return 格式化后的排序键字符串
     */
    fun getPickerBrowserKey(directory: String?): String {
        FileLogger.debugWithTag(TAG, "getBrowserKey directory = $directory")
        return "picker_browser_${getFinalPath(directory)}"
    }

    /**
     * 生成选择器类别排序的存储键
     * @param categoryId 类别ID
     * @return 格式化后的选择器类别排序键字符串
     */
    fun getPickerCategorySortKey(categoryId: Int): String {
        return "picker_category_sort_${categoryId}"
    }

    /**
     * 获取选择器标签排序键
     * @return 选择器标签排序键字符串
     */
    fun getPickerLabelSortKey(): String {
        // Goes through getBrowserKey, so the result starts with "browser_", not "picker_browser_".
        return getBrowserKey("picker_label_sort")
    }

    /**
     * 根据文件路径获取最终的基础路径
     * @param filePath 文件路径，可为null
     * @return 匹配的基础路径或默认根路径
     */
    fun getFinalPath(filePath: String?): String? {
        // A null path returns rootPath without filling basePaths, so before any reset it yields
        // the initial empty string.
        val path = filePath?.let {
            if (basePaths.isEmpty()) {
                FileLogger.debugWithTag(TAG, "resetAllPath")
                resetAllPath()
            }
            // Matches by plain startsWith in list order, so the earliest added root wins. The
            // return exits getFinalPath itself, because forEach and let are inline.
            basePaths.forEach {
                if (filePath.startsWith(it)) {
                    FileLogger.debugWithTag(TAG, "getBrowserKey getFinalPath = " + it)
                    return it
                }
            }
            // No volume matched, so the full path is used as-is and gives a per-directory key.
            return filePath
        } ?: rootPath

        return path
    }

    /**
     * 重置所有路径信息，包括外部SD卡和OTG路径
     */
    fun resetAllPath() {
        // The order of adding sets match priority in getFinalPath: the external SD dir first, then
        // the OTG path, then each non-null storage volume path. As a CopyOnWriteArrayList,
        // basePaths lets a getFinalPath that is iterating at the same time keep its own snapshot.
        basePaths.clear()
        rootPath = VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext())
        rootPath?.let {
            basePaths.add(it)
        }

        val externalSdPath = VolumeEnvironment.getOtgSdPath(MyApplication.getAppContext())
        externalSdPath?.let {
            basePaths.add(it)
        }

        val storageVolumePaths = VolumeEnvironment.getStorageVolumePaths(MyApplication.getAppContext())

        storageVolumePaths?.forEach {
            it?.let {
                basePaths.add(it)
            }
        }
    }
}
