/*
 * Decides whether suggestion cards may appear on the file page and on image or video feeds. Each
 * gate reads close timestamps from one preference file, compares them with day windows from
 * PhoneSuggestCloudConfig, checks a per-page daily request count, adds a device and export-build
 * check, and ANDs the results after logging them. isRecentlyClosed, isExceedRequestLimit and
 * isOnePlusAndExport are the shared building blocks. The feed gate is a suspend function that
 * moves the deep-scan check and the preference read to the IO dispatcher. View helpers for a
 * fade-in and for item margins sit alongside.
 */
package app.suggest

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PhoneSuggestCloudConfig
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.WindowUtils
import com.oplus.filemanager.suggest.CustomScanManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.browse.path.StorageRootPathHelper
import com.velvatra.common.utils.KtAppUtils
import app.compat2.FeatureCompat as DeviceUtil

/**
 * 手机至简推荐通用逻辑
 */
object PhoneUseSuggestUtil {

    private const val TAG = "PhoneUseSuggestUtil"
    private const val TAG_PHONE_SUGGEST = "PhoneUseSuggestUtilPhoneSuggest"
    /**
     * Every close-time key below lives in this preference file and holds epoch milliseconds, with
     * 0 read as never closed.
     */
    private const val PREF_NAME = "pref_phone_suggest"
    private const val KEY_CLOSE_TIME_TRASH_CLEAR = "main_close_time_trash"
    private const val KEY_CLOSE_TIME_UNUSED_APP = "main_close_time_unused_app"
    private const val KEY_VIDEO_CLOSE_TIME = "video_close_time"
    private const val KEY_IMAGE_CLOSE_TIME = "image_close_time"

    /**
     * 文件页在大屏下的展示逻辑
     * 1. 只在根路径下展示
     * 2. 只在大屏下展示
     * 3. 用户未全部点叉忽略掉
     * 4. 非欧加切版本
     * 5. 按页面来进行接口请求频次管理 与上限频次管理
     */
    @JvmStatic
    fun canShowPhoneSuggest(appContext: Context, page: String, path: String?): Boolean {
        // A null path leaves isRootPath null, and the later == true comparison turns that into a
        // hidden suggestion.
        val isRootPath = path?.let { StorageRootPathHelper(it).isRootPath(it) }
        val isLargeScreen = WindowUtils.isTabletLayout(appContext)
        val notAllIgnore = isNotAllIgnored()
        val isOnePlusAndExport = isOnePlusAndExport()
        val isExceedRequestLimit = isExceedRequestLimit(page)
        FileLogger.debugWithTag(
            TAG, "currentPath: $path, " +
                "isRootPath: $isRootPath, " +
                "isLargeScreen: $isLargeScreen, " +
                "notAllIgnore: $notAllIgnore, " +
                "isOnePlusAndExport: $isOnePlusAndExport, " +
                "isExceedRequestLimit: $isExceedRequestLimit"
        )
        // All five conditions must hold; any single failure hides the suggestion.
        return isRootPath == true && notAllIgnore &&
            isLargeScreen && !isOnePlusAndExport && !isExceedRequestLimit

    }

    /**
     * 通用的展示逻辑
     * 1. 用户未全部点叉忽略掉
     * 2. 非欧加切版本
     * 3. 按页面来进行接口请求频次管理 与上限频次管理
     */
    @JvmStatic
    fun canShowPageSuggest(appContext: Context, page: String): Boolean {
        val notAllIgnore = isNotAllIgnored()
        val isOnePlusAndExport = isOnePlusAndExport()
        val isExceedRequestLimit = isExceedRequestLimit(page)
        FileLogger.debugWithTag(
            TAG, "notAllIgnore: $notAllIgnore, " +
                "isOnePlusAndExport: $isOnePlusAndExport, " +
                "isExceedRequestLimit: $isExceedRequestLimit"
        )
        return notAllIgnore && !isOnePlusAndExport && !isExceedRequestLimit

    }

    /**
     * 获取文件页或至简推荐页是否全部都点叉了
     */
    @JvmStatic
    fun isNotAllIgnored(): Boolean {
        // True while at least one of the trash and unused-app cards is outside its close window;
        // false only when both were closed within their configured days.
        return !isRecentlyClosed(
            PREF_NAME,
            KEY_CLOSE_TIME_TRASH_CLEAR,
            PhoneSuggestCloudConfig.readConfig().exceedDaysTrash
        ) ||
            !isRecentlyClosed(
                PREF_NAME,
                KEY_CLOSE_TIME_UNUSED_APP,
                PhoneSuggestCloudConfig.readConfig().exceedDaysUnusedApp
            )
    }

    /**
     * 根据类型获取SP值
     */
    @JvmStatic
    fun needIgnoreType(type: String): Boolean {
        // Types other than the two known ones return false at once, so they are never ignored.
        val spKey = when (type) {
            "trash_clear" -> {
                KEY_CLOSE_TIME_TRASH_CLEAR
            }

            "unused_app" -> {
                KEY_CLOSE_TIME_UNUSED_APP
            }

            else -> {
                return false
            }
        }
        // Picks the cloud-configured day window that matches the chosen key.
        val spExceedDaysKey = when (type) {
            "trash_clear" -> {
                PhoneSuggestCloudConfig.readConfig().exceedDaysTrash
            }

            "unused_app" -> {
                PhoneSuggestCloudConfig.readConfig().exceedDaysUnusedApp
            }

            else -> {
                return false
            }
        }
        // Ignore only when a close time was stored and it still falls inside the window.
        val neetIgnore =
            PreferenceUtils.getLong(PREF_NAME, spKey, 0L) != 0L
                && isRecentlyClosed(PREF_NAME, spKey, spExceedDaysKey)
        FileLogger.debugWithTag(TAG_PHONE_SUGGEST, "type: $type spValueCloseTime: $spKey exceedDays: $spExceedDaysKey need ignore : $neetIgnore")
        return neetIgnore
    }

    /**
     * 返回值解读：
     * return true： 需要忽略（比如上次关闭时间还未达到以关闭时间计算的过期时间）
     * return false，需要展示。
     */
    @JvmStatic
    fun isRecentlyClosed(spPrefName: String, spKey: String, exceedDays: Int): Boolean {
        // The 0L default means no close was recorded, which ends in false.
        val closeTime = PreferenceUtils.getLong(spPrefName, spKey, 0L)
        if (closeTime != 0L) {
            // Taking the absolute value means a stored time later than now is judged by its
            // distance as well.
            val timeDiff = Math.abs(System.currentTimeMillis() - closeTime)
            // With exceedDays 3 this is 259,200,000 ms; a close 2 days ago gives 172,800,000,
            // which is smaller, so the result is true. A window of 0 or less never matches.
            val exceedMillis = 24L * 60 * 60 * 1000 * exceedDays
            if (timeDiff < exceedMillis) { // exceedDays 天内关闭过/取消过应用推荐
                FileLogger.warnWithTag(
                    TAG_PHONE_SUGGEST,
                    "spKey $spKey,currentTime:${formatTime(System.currentTimeMillis())}, closeSystemTime ${formatTime(closeTime)}," +
                        "diff:${System.currentTimeMillis() - closeTime},${exceedDays} days:${exceedMillis}"
                )
                FileLogger.warnWithTag(
                    TAG_PHONE_SUGGEST,
                    "$spKey : Less than $exceedDays days since last display phone suggest."
                )
                return true
            }
        }
        return false
    }

    /**
     * 以淡入动画显示视图，已可见时不处理
     */
    @JvmStatic
    fun showWithFadeIn(view: View) {
        // Returning early keeps an already visible view from being reset to alpha 0 and
        // flickering.
        if (view.visibility == View.VISIBLE) {
            return
        }
        // Alpha is zeroed before the view becomes visible, so its first drawn frame is
        // transparent.
        view.alpha = 0f
        view.visibility = View.VISIBLE
        // view.animate() hands back the view's reused animator, so clearing the listener keeps
        // callbacks from an earlier animation from firing at the end of this one.
        view.animate().alpha(1f).setDuration(100L).setListener(null)
    }

    /**
     * 格式化时间戳
     */
    @JvmStatic
    fun formatTime(time: Long): String {
        val date = Date(time)
        // A fresh SimpleDateFormat is built per call because that class is not thread-safe to
        // share.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * 判断是否超过最大请求频率
     */
    @JvmStatic
    fun isExceedRequestLimit(page: String): Boolean {
        // When the page is recorded, the pending request is counted too: 4 today becomes 5, which
        // is not over a limit of 5, while 5 becomes 6 and exceeds it.
        val totalNumWhenShowSuggest =
            if (PhoneSuggestCloudConfig.shouldRecordPage(page)) {
                PhoneSuggestCloudConfig.getTodayRequestCount(page) +
                    1
            }
            else {
                PhoneSuggestCloudConfig.getTodayRequestCount(page)
            }
        // Pages other than home, image and video are never limited.
        return when (page) {
            "home_page" -> {
                (totalNumWhenShowSuggest > PhoneSuggestCloudConfig.readConfig().homeFrequencyControl).also {
                    FileLogger.debugWithTag(
                        TAG_PHONE_SUGGEST,
                        "$page, isExceedMaxRequestLimit: $it total: " +
                            "$totalNumWhenShowSuggest frequency: " +
                            "${PhoneSuggestCloudConfig.readConfig().homeFrequencyControl}"
                    )
                }
            }
            "image_page" -> {
                (totalNumWhenShowSuggest > PhoneSuggestCloudConfig.readConfig().imageFrequencyControl).also {
                    FileLogger.debugWithTag(
                        TAG_PHONE_SUGGEST,
                        "$page, isExceedMaxRequestLimit: $it total: " +
                            "$totalNumWhenShowSuggest frequency: " +
                            "${PhoneSuggestCloudConfig.readConfig().imageFrequencyControl}"
                    )
                }
            }
            "video_page" -> {
                (totalNumWhenShowSuggest > PhoneSuggestCloudConfig.readConfig().videoFrequencyControl).also {
                    FileLogger.debugWithTag(
                        TAG_PHONE_SUGGEST,
                        "$page, isExceedMaxRequestLimit: $it total: " +
                            "$totalNumWhenShowSuggest frequency: " +
                            "${PhoneSuggestCloudConfig.readConfig().videoFrequencyControl}"
                    )
                }
            }
            else -> false
        }
    }

    /**
     * 判断是否是一加且是出海版本
     */
    @JvmStatic
    fun isOnePlusAndExport(): Boolean {
        // Both the device check and the export-build check must be true.
        val result =
            KtAppUtils.isOnePlus() &&
                DeviceUtil.isExportVersion()
        FileLogger.debugWithTag(TAG_PHONE_SUGGEST, "isOnePlusAndExport $result")
        return result
    }

    /**
     * 图片页、视频页的至简推荐条目边距
     * 左右边距为列表边距，顶部与底部边距按参数决定是否设置
     */
    @JvmStatic
    fun View.applyItemMargins(
        shouldApplyHorizontalMargin: Boolean,
        shouldApplyBottomMargin: Boolean
    ) {
        // The horizontal flag controls only the top margin, which takes the grid
        // horizontal-spacing dimension; left and right margins are set to the list margin no
        // matter what.
        var itemDecorationMarginTop = 0
        var itemDecorationMarginBottom = 0
        if(shouldApplyHorizontalMargin){
            itemDecorationMarginTop =
                MyApplication.getAppContext().resources.getDimensionPixelSize(
                    R.dimen.album_set_grid_item_horizontal_spacing_col_5
                )
        }
        if (shouldApplyBottomMargin) {
            itemDecorationMarginBottom =
                MyApplication.getAppContext().resources.getDimensionPixelSize(
                    R.dimen.album_set_grid_padding_bottom
                )
        }
        // Only ConstraintLayout params are changed; any other params type casts to null, and every
        // following step is skipped.
        val layoutParams: ViewGroup.MarginLayoutParams? = this.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.leftMargin = FileImageSizeUtils.getListMargin()
        layoutParams?.rightMargin = FileImageSizeUtils.getListMargin()
        layoutParams?.bottomMargin = itemDecorationMarginBottom
        layoutParams?.topMargin = itemDecorationMarginTop
        // Assigning the params back to the view requests a layout pass, so the new margins take
        // effect.
        layoutParams?.let { this.layoutParams = it }
    }

    /**
     *  是否可以展示至简推荐信息流
     */
    @JvmStatic
    suspend fun checkSuggestAllowed(
        appContext: Context,
        page: String
    ): Boolean {
        // Every page other than video_page uses the image close key and the image day window.
        val keyCloseTime =
            if (page == "video_page") {
                KEY_VIDEO_CLOSE_TIME
            }
            else {
                KEY_IMAGE_CLOSE_TIME
            }
        val exceedDays =
            if (page == "video_page") {
                PhoneSuggestCloudConfig.readConfig().exceedDaysVideo
            }
            else if (page == "image_page") {
                PhoneSuggestCloudConfig.readConfig().exceedDaysImage
            }
            else {
                PhoneSuggestCloudConfig.readConfig().exceedDaysImage
            }
        // The deep-scan check and the preference read run on the IO dispatcher, so callers must be
        // inside a coroutine.
        val isSupportDeepScan = withContext(Dispatchers.IO) {
            CustomScanManager.isDeepScanSupported(appContext)
        }
        // True when the page's close time is absent or older than its configured days.
        val isExceed5Days =
            withContext(Dispatchers.IO) {
                !isRecentlyClosed(
                    PREF_NAME,
                    keyCloseTime,
                    exceedDays
                )
            }
        // The device check and the request limit run on the caller's dispatcher.
        val isOnePlusAndExport = isOnePlusAndExport()
        val isExceedRequestLimit =
            isExceedRequestLimit(page)
        FileLogger.debugWithTag(
            TAG, "isSupportDeepScan: $isSupportDeepScan, " +
                "isExceed5Days: $isExceed5Days, " +
                "isOnePlusAndExport: $isOnePlusAndExport, " +
                "isExceedRequestLimit: $isExceedRequestLimit"
        )
        // All four conditions must hold for the feed to be shown.
        return isSupportDeepScan && isExceed5Days &&
            !isOnePlusAndExport && !isExceedRequestLimit
    }
}
