package com.velvatra.common.fileutils

import android.view.View
import com.velvatra.common.utils.PreferenceUtils

/**
 * 隐藏文件可视控制器：决定隐藏项是否可见，并给出对应的 alpha。
 *
 * ## 可见性规则
 * - 显示隐藏文件开关（偏好 `need_show_hidden_files`）开启时所有路径都可见。
 * - 内存级一次性标记 [suppressNext]：由 [takeSuppressNext] 读取后清零。
 *
 * ## "点号 / 隐藏"语义
 * - [isDotName]：以 `.` 开头 → 隐藏项。
 * - [isHiddenPath]：以 `.` 开头或含 `/.` → 也视为隐藏。
 */
object FileVisibility {

    private const val PREF_SHOW_HIDDEN_FILES = "need_show_hidden_files"

    /** 内存级一次性标记，由 [takeSuppressNext] 读取后清零。 */
    @JvmStatic
    var suppressNext: Boolean = false

    /** 是否显示隐藏文件的持久配置开关（带懒加载偏好缓存）。 */
    @JvmStatic
    var showHiddenFiles: Boolean? = null
        get() {
            // Read once, then cached. Later preference changes are only seen after the field is
            // set back to null.
            if (field == null) {
                field = PreferenceUtils.getBoolean(key = PREF_SHOW_HIDDEN_FILES)
            }
            return field
        }

    /**
     * 取当前 [suppressNext] 值，若为 true 则立即清零。
     *
     * @return 取走时的 suppressNext。
     */
    @JvmStatic
    fun takeSuppressNext(): Boolean {
        // Reports true at most once per setting; it is cleared only when it was set.
        val v = suppressNext
        if (v) suppressNext = false
        return v
    }

    /**
     * 按路径判断可见态并映射到 alpha。
     *
     * 路径以 `.` 开头即视为隐藏项；隐藏项 normal 0.3f / inLoading 0.5f，正常项 1.0f。
     */
    fun getAlphaForPath(path: String?, inLoading: Boolean): Float =
        getAlphaForState(isDotName(path), inLoading)

    /**
     * 按已知隐藏态映射 alpha：隐藏项 inLoading 为 0.5f，否则 0.3f；hidden=false 时恒 1.0f。
     */
    fun getAlphaForState(hidden: Boolean, inLoading: Boolean): Float = when {
        hidden -> if (inLoading) 0.5f else 0.3f
        else -> 1.0f
    }

    /**
     * 视图当前 alpha 不为 1.0f（或视图为 null）时按隐藏项映射 alpha。
     * @param inPreLoading 决定隐藏项用 0.5f 还是 0.3f。
     */
    fun getAlphaForView(view: View?, inPreLoading: Boolean): Float {
        // A null view compares unequal to 1.0f, so it maps to the hidden alpha. The check is an
        // exact float comparison.
        return getAlphaForState(view?.alpha != 1.0f, inPreLoading)
    }

    /** 是否该路径对用户可见：开关已开，或路径本身不是隐藏项。 */
    fun isVisiblePath(pathOrName: String): Boolean =
        isShowHiddenFiles() || !isHiddenPath(pathOrName)

    /** 当前是否允许显示隐藏文件。 */
    fun isShowHiddenFiles(): Boolean = showHiddenFiles!!

    /** The same switch for the callers that read it as a property, on the object or its [instance]. */
    @get:JvmName("showHiddenFilesValue")
    val isShowHiddenFiles: Boolean get() = showHiddenFiles!!

    val instance: FileVisibility get() = this
    /** 是否以 `.` 开头——是则为隐藏项。与 [isHiddenPath] 的差别：不看 `/.`。 */
    fun isDotName(pathOrName: String?): Boolean = pathOrName?.startsWith(".") == true

    /** 路径/名称是否属于隐藏项：以 `.` 开头或含 `/.`。 */
    fun isHiddenPath(pathOrName: String?): Boolean =
        isDotName(pathOrName) || pathOrName?.contains("/.") == true

    /**
     * 相机 / 截图目录的相对路径。
     */
    val cameraScreenshotDirs: Array<String> =
        arrayOf("DCIM/Camera/", "Pictures/Screenshots/", "DCIM/Screenshots/")

    /**
     * 是否显示最近的相机照片 / 截图（偏好 `need_show_recent_camera_screenshot`，首次读取时加载）。
     */
    @JvmStatic
    var isRecentCameraScreenshot: Boolean? = null
        get() {
            if (field == null) {
                field = PreferenceUtils.getBoolean(key = "need_show_recent_camera_screenshot")
            }
            return field
        }
}
