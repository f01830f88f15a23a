/*
 * Tracks the stored sort type and direction for one category and supplies a shared
 * ScaleFadeItemAnimator. hasSortChanged compares the preferences with the last values seen and
 * records any new ones. applyToRecyclerView reloads those values, installs the animator, and
 * either zeroes its durations for scan mode 1 or restores the durations captured when the animator
 * was built.
 */
package app.animation

import android.view.animation.PathInterpolator
import androidx.recyclerview.widget.RecyclerView
import app.animation2.ScaleFadeItemAnimator
import app.sort.SortPrefs
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger

/**
 * SortAnimationHelper.kt
 *
 * 用于检测排序是否发生变化，并根据扫描模式设置相应的动画播放时长。
 * 同时管理 ScaleFadeItemAnimator 的创建和应用，以及存储当前的默认时长值。
 */
class SortAnimationHelper(
    type: String
) {
    private var sortType = 0
    private var isDescending = true
    private var categoryType: String = type

    // 存储默认的动画时长值
    private var addDuration: Long = 0L
    private var changeDuration: Long = 0L
    private var moveDuration: Long = 0L
    private var removeDuration: Long = 0L

    init {
        loadSortConfig()
    }

    private fun loadSortConfig() {
        sortType = SortPrefs.getSortType(MyApplication.getAppContext(), categoryType)
        isDescending = SortPrefs.getSortOrder(categoryType)

        FileLogger.debugWithTag("SortAnimationHelper", "init categoryType=$categoryType sortType=$sortType isDesc=$isDescending")

    }

    // 缓存 ScaleFadeItemAnimator 实例，避免重复创建
    val sortAnimator: ScaleFadeItemAnimator by lazy {
        // Built on first access. The fields below are read from the configured animator, so they
        // hold 500 ms change and 167 ms move and remove, plus the animator's own add duration.
        ScaleFadeItemAnimator().apply {
            setInterpolatorForType(PathInterpolator(0.31f, 0.0f, 0.11f, 1.0f), 3)
            disableDelayAdditions()
            disableDelayMoves()
            setChangeDuration(500L)
            setMoveDuration(167L)
            setRemoveDuration(167L)

            // 保存默认的动画时长值
            this@SortAnimationHelper.addDuration = getAddDuration()
            this@SortAnimationHelper.changeDuration = getChangeDuration()
            this@SortAnimationHelper.moveDuration = getMoveDuration()
            this@SortAnimationHelper.removeDuration = getRemoveDuration()
        }
    }

    fun hasSortChanged(): Boolean {
        val nowSortType = SortPrefs.getSortType(MyApplication.getAppContext(), categoryType)
        val nowIsDesc = SortPrefs.getSortOrder(categoryType)
        FileLogger.debugWithTag("SortAnimationHelper", "preSortType=$sortType preIsDesc=$isDescending nowSortType=$nowSortType nowIsDesc=$nowIsDesc")
        // Either value changing counts. Example: stored type 2 descending, now type 2 ascending,
        // returns true and stores ascending, so a second call right after returns false.
        if (nowIsDesc != isDescending || nowSortType != sortType) {
            sortType = nowSortType
            isDescending = nowIsDesc
            return true
        }
        return false
    }

    fun applyToRecyclerView(recyclerView: RecyclerView?, scanMode: Int) {
        FileLogger.debugWithTag("SortAnimationHelper", "scanMode=$scanMode")

        // A later hasSortChanged then compares against the preferences as of this call.
        loadSortConfig()

        // Assigning the animator forces the lazy build, so the saved durations are filled before
        // the branch below reads them.
        recyclerView?.itemAnimator = sortAnimator

        when (scanMode) {
            // 扫描模式 1：所有动画时长置 0
            1 -> {
                recyclerView?.itemAnimator?.apply {
                    // Zero is passed to every duration setter.
                    setAddDuration(0L)
                    setRemoveDuration(0L)
                    setChangeDuration(0L)
                    setMoveDuration(0L)
                }
            }

            else -> {
                // Restores from the saved fields, not the animator, so after mode 1 zeroed
                // everything a later call with another mode brings change back to 500 ms.
                recyclerView?.itemAnimator?.apply {
                    setAddDuration(this@SortAnimationHelper.addDuration)
                    setChangeDuration(this@SortAnimationHelper.changeDuration)
                    setMoveDuration(this@SortAnimationHelper.moveDuration)
                    setRemoveDuration(this@SortAnimationHelper.removeDuration)
                }
            }
        }
    }

    companion object
}
