/*
 * Builds the recycle-bin prompts and labels, and starts the recycle, delete and erase operations.
 * Each inner* entry point wraps the caller's OperationCallback in an operation-specific listener.
 * It then hands at most one list from BaseOperation.FileLists to the matching operation, and runs
 * the operation only when that list was accepted. The tip, title and message getters choose
 * between a plain string and a plural quantity string, based on the selection size and the
 * select-all flag. The two format methods join parts with " ｜ " and colour each separator at
 * character offsets computed from the exact joined text.
 */
package app.provider3

import android.content.Context
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import app.recyclebin.listener.DeleteOperationListener
import app.recyclebin.listener.EraseOperationListener
import app.recyclebin.listener.RecycleOperationListener
import com.oplus.filemanager.R.attr as ColorRes
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.recyclebin.operation.BaseOperation
import com.velvatra.recyclebin.operation.DeleteOperation
import com.velvatra.recyclebin.operation.EraseOperation
import com.velvatra.recyclebin.operation.OperationCallback
import com.velvatra.recyclebin.operation.RecycleOperation
import com.oplus.filemanager.dfm.DFMManager
import data.RecycleFileWrapper
import java.io.File
import kotlin.math.abs
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils

/**
 * 回收站相关操作的入口，以及删除/回收提示文案、文件大小等工具方法。
 */
object RecycleBinUtils {

    /**
     * Converts the elapsed whole days into a localized count of days left. Example: timestamps 5.5
     * days apart give 5 elapsed days and 25 left. A value above 30 is clamped to 0 instead of
     * going negative, so the plural lookup never receives a negative count.
     */
    fun getRecycleRemainingTip(startTime: Long, currentTime: Long): String {
        val recycleRemainingDay = daysBetween(startTime, currentTime)
        // 回收站文件最多保留 30 天
        var remainingDay = 30 - recycleRemainingDay
        if (recycleRemainingDay > 30) {
            remainingDay = 0
        }
        return MyApplication.getAppContext().resources.getQuantityString(
            StringResources.tip_recycle_bin_will_be_deleted_after_x_days,
            remainingDay,
            remainingDay
        )
    }

    /**
     * Returns true only for the eight listed page category ids; every other id returns false.
     */
    fun isRecycleType(pageCategoryId: Int): Boolean {
        return when (pageCategoryId) {
            1,
            2,
            3,
            4,
            16,
            32,
            1002,
            1003 -> true

            else -> false
        }
    }

    /**
     * Gives whole days between two millisecond timestamps, in either order: Long division by
     * 86,400,000 drops the fraction, and abs then makes the result positive. Example: a gap of
     * 129,600,000 ms (1.5 days) gives 1, whichever argument is larger.
     */
    fun daysBetween(date1: Long, date2: Long): Int {
        return abs((date1 - date2) / (24 * 60 * 60 * 1000)).toInt()
    }

    /**
     * A null fileLists returns silently. Otherwise the URI list wins over the path list, which
     * wins over the bean list, so only the first non-null list is added. execute runs only when
     * that add call returns true. When all three lists are null, a warning is logged and nothing
     * runs.
     */
    @JvmStatic
    fun innerDelete(context: ComponentActivity, fileLists: BaseOperation.FileLists?, listener: OperationCallback?, forceDelFlagInCompat: Boolean) {
        if (null == fileLists) {
            return
        }
        val deleteListener = DeleteOperationListener(context, listener)
        val operation = DeleteOperation(context, deleteListener, forceDelFlagInCompat)
        if (fileLists.firstList != null) {
            if (operation.addUris(fileLists.firstList)) {
                operation.execute()
            }
        } else if (fileLists.secondList != null) {
            if (operation.addPaths(fileLists.secondList)) {
                operation.execute()
            }
        } else if (fileLists.thirdList != null) {
            if (operation.addFileBeans(fileLists.thirdList)) {
                operation.execute()
            }
        } else {
            FileLogger.warnWithTag("RecycleBinUtils", "innerDelete invalid parameters")
            return
        }
    }

    /**
     * Accepts only the URI list or the third list. A FileLists that carries just the path list
     * falls through to the warning, and nothing is erased.
     */
    fun innerEraseRecycle(context: ComponentActivity, fileLists: BaseOperation.FileLists?, listener: OperationCallback?) {
        if (null == fileLists) {
            return
        }
        // The loading-animation flag comes from the third list whenever that list is non-null,
        // even when the URI list is also set and is the one added below.
        val isIndeterminate = if (fileLists.thirdList != null) {
            EraseOperationListener.shouldUseLoadingAnimation(fileLists.thirdList)
        } else {
            false
        }
        val opListener = EraseOperationListener(context, listener, isIndeterminate)
        val operation = EraseOperation(context, opListener)
        if (fileLists.firstList != null) {
            if (operation.addUris(fileLists.firstList)) {
                operation.execute()
            }
        } else if (fileLists.thirdList != null) {
            if (operation.addFileItems(fileLists.thirdList)) {
                operation.execute()
            }
        } else {
            FileLogger.warnWithTag("RecycleBinUtils", "innerEraseRecycle invalid parameters")
            return
        }
    }

    @JvmStatic
    fun innerRecycle(
        context: ComponentActivity,
        fileLists: BaseOperation.FileLists?,
        listener: OperationCallback?,
        containsNoMediaFile: Boolean,
        shouldShowQuickDeleteButton: Boolean = false,
        needProgressDialog: Boolean = true,
    ) {
        if (null == fileLists) {
            return
        }
        val recycleListener = RecycleOperationListener(context, listener, shouldShowQuickDeleteButton, needProgressDialog)
        val operation = RecycleOperation(context, recycleListener, containsNoMediaFile)
        if (fileLists.firstList != null) {
            if (operation.addUris(fileLists.firstList)) {
                operation.execute()
            }
        } else if (fileLists.secondList != null) {
            if (operation.addPaths(fileLists.secondList)) {
                operation.execute()
            }
        } else if (fileLists.thirdList != null) {
            if (operation.addFileItems(fileLists.thirdList)) {
                operation.execute()
            }
        } else {
            FileLogger.warnWithTag("RecycleBinUtils", "innerRecycle invalid parameters")
            return
        }
    }

    /**
     * 获取删除文件操作的对话框信息
     *
     * @param size  选择的文件个数
     * @param isAll 是否是全选操作
     */
    @JvmStatic
    fun getDeleteFileMessage(size: Int, isAll: Boolean): String {
        // A non-positive size returns an empty message before the select-all flag is checked.
        if (size <= 0) {
            return ""
        }
        val remoteDeviceName = DFMManager.remoteDeviceName
        val remoteDirectory = remoteDeviceName ?: "/mnt/dfs/"
        // Select-all is checked before the count, so isAll with size 1 still gets the all-files
        // wording. The fixed "/mnt/dfs/" path stands in when no remote device name is set.
        return if (isAll) { // 全选操作
            MyApplication.getAppContext().getString(FileManagerStringIds.delete_all_file_msg, remoteDirectory)
        } else {
            if (size == 1) { // 单选操作
                MyApplication.getAppContext().getString(FileManagerStringIds.delete_one_file_msg, remoteDirectory)
            } else { // 多选操作
                // size is passed twice: once to choose the locale's plural form, and once as the
                // first format argument, followed by the directory.
                MyApplication.getAppContext().resources.getQuantityString(
                    StringResources.delete_some_file_msg,
                    size,
                    size,
                    remoteDirectory
                )
            }
        }
    }

    fun getMoveOrDeleteTip(size: Int, forceDelFlagInCompat: Boolean, permanentlyDelete: Boolean, isAll: Boolean): String {
        if (size <= 0) {
            return ""
        }
        // Either flag selects the permanent-delete wording. The move-to-recycle wording is used
        // only when both flags are false.
        return if (forceDelFlagInCompat || permanentlyDelete) { // 永久删除操作
            if (isAll) { // 全选操作
                MyApplication.getAppContext().getString(FileManagerStringIds.delete_all_forever_tip)
            } else {
                if (size == 1) { // 单选操作
                    MyApplication.getAppContext().getString(FileManagerStringIds.delete_one_forever_tip)
                } else { // 多选操作
                    MyApplication.getAppContext().resources.getQuantityString(StringResources.delete_forever_tip_new, size, size)
                }
            }
        } else { // 回收操作
            if (isAll) { // 全选操作
                MyApplication.getAppContext().getString(FileManagerStringIds.move_all_to_recycle_tip)
            } else {
                if (size == 1) { // 单选操作
                    MyApplication.getAppContext().getString(FileManagerStringIds.move_one_to_recycle_tip)
                } else { // 多选操作
                    MyApplication.getAppContext().resources.getQuantityString(StringResources.move_to_recycle_tip_new, size, size)
                }
            }
        }
    }

    /**
     * No size guard: isAll wins, 1 gives the single title, and any other value, 0 included, goes
     * into the quantity string.
     */
    @JvmStatic
    fun getDeleteTitle(size: Int, isAll: Boolean): String {
        if (isAll) {
            return MyApplication.getAppContext().getString(FileManagerStringIds.delete_all_title)
        }
        if (size == 1) {
            return MyApplication.getAppContext().getString(FileManagerStringIds.delete_one_title)
        }
        return MyApplication.getAppContext().resources.getQuantityString(StringResources.delete_item_title, size, size)
    }

    @JvmStatic
    fun getMemoryFullMessage(size: Int, isAll: Boolean): String {
        // Here the single-item check comes before select-all, the reverse of the other getters, so
        // size 1 with isAll set returns the one-item message.
        return if (size == 1) {
            MyApplication.getContext().getString(FileManagerStringIds.memory_is_full_message_delete_one)
        } else {
            if (isAll) {
                MyApplication.getContext().getString(FileManagerStringIds.memory_is_full_message_delete_all)
            } else {
                MyApplication.getContext().resources.getQuantityString(
                    StringResources.memory_is_full_message_delete_more_one,
                    size,
                    size
                )
            }
        }
    }

    fun formatFileSize(recycleFile: RecycleFileWrapper?): String {
        // A null wrapper yields an empty size string, which still goes through applyDirectionMark,
        // so the result is never null.
        val recycleFileSize = if (recycleFile == null) {
            FileLogger.warnWithTag("RecycleBinUtils", "file is null")
            ""
        } else {
            FileManagerUtils.formatByteSize(JavaFileHelper.computeFileSize(recycleFile))
        }
        return FileManagerUtils.applyDirectionMark(recycleFileSize, 3)
    }

    @JvmStatic
    fun formatTimeLeftLabel(
        context: Context,
        groupByTip: String?,
        fileAmount: String?,
        timeLeftString: String,
    ): CharSequence {
        // Returns an empty string when either fileAmount or groupByTip is null, and a
        // SpannableString otherwise.
        if (fileAmount == null || groupByTip == null) {
            return ""
        }
        val timeLeftFormat = FileManagerUtils.applyDirectionMark(timeLeftString, 3)
        val groupByFormat = FileManagerUtils.applyDirectionMark(groupByTip, 3)
        var str = timeLeftFormat + " ｜ " + groupByFormat + " ｜ " + fileAmount
        if (FileManagerUtils.isRtl()) {
            // In right-to-left layouts every part is prefixed with U+200F, the right-to-left mark,
            // and the offsets below account for these marks.
            str = "\u200F$timeLeftFormat ｜ \u200F$groupByFormat ｜ \u200F$fileAmount"
        }
        val stringBuilder = createSpannable(str)
        val color = ColorUtils.getColor(context, ColorRes.couiColorLabelTertiary)
        val foregroundColorSpan1 = ForegroundColorSpan(color)
        // RTL 时分隔符前多一个方向标记字符
        val offset = if (FileManagerUtils.isRtl()) 2 else 1
        // Left-to-right, str is timeLeftFormat, a space, then the separator. With a 6-character
        // timeLeftFormat the separator is at 7; right-to-left the leading mark moves it to 8.
        val index1 = timeLeftFormat.length + offset
        val foregroundColorSpan2 = ForegroundColorSpan(color)
        // Counted back from the end. Left-to-right, with str length 20 and fileAmount length 3,
        // the separator sits at 20 - 3 - 1 - 1 = 15. Right-to-left, a mark sits between the space
        // and fileAmount, and offset 2 covers it.
        val index2 = str.length - fileAmount.length - 1 - offset
        stringBuilder.setSpan(
            foregroundColorSpan1,
            index1,
            index1 + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        stringBuilder.setSpan(
            foregroundColorSpan2,
            index2,
            index2 + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return stringBuilder
    }

    fun getDeleteText(isAll: Boolean): String {
        val deleteText: String = if (isAll) {
            MyApplication.getAppContext().getString(FileManagerStringIds.delete_all)
        } else {
            MyApplication.getAppContext().getString(FileManagerStringIds.menu_file_list_delete)
        }
        return deleteText
    }

    /**
     * 获取文件或文件夹的大小
     *
     * @param file 目标文件或文件夹
     */
    fun getFileOrFolderSize(file: File?): Long {
        // Sums the directory's own length() plus, recursively, the lengths of everything inside
        // it. A plain file contributes just its length(); null gives 0, and a null listing leaves
        // only the directory's own length.
        var size = 0L
        if (file == null) {
            return 0
        }
        try {
            if (file.isDirectory) {
                size = file.length()
                val files = JavaFileHelper.listFileObjects(file)
                if (files != null) {
                    val length = files.size
                    for (index in 0 until length) {
                        // Checked before each child: an interrupted thread gets the partial total
                        // gathered so far instead of an exception. A nested call returns its own
                        // partial total, and the parent stops at its next check.
                        if (Thread.currentThread().isInterrupted) {
                            return size
                        }
                        size += if (files[index].isDirectory) {
                            getFileOrFolderSize(files[index])
                        } else {
                            files[index].length()
                        }
                    }
                }
            } else {
                size = file.length()
            }
        } catch (e: Exception) {
            // The exception is logged and this call's running total is returned. A nested call
            // catches its own exceptions, so sibling entries are still counted.
            FileLogger.errorWithTag("RecycleBinUtils", "getFileOrFolderSize ${e.message}")
        }
        return size
    }

    /**
     * 拼接类别说明列表，并为其中的分隔符着色
     *
     * @param context 执行上下文
     * @param detail 类别说明列表
     * @return 高亮处理后的文本
     */
    @JvmStatic
    fun formatDetailList(context: Context, detail: List<String>): CharSequence {
        // Empty input returns "", and a single part is returned as is, with no mark and no span.
        val isRtl = FileManagerUtils.isRtl()
        val size = detail.size
        if (size <= 0) {
            return ""
        }
        if (size == 1) {
            return detail[0]
        }

        val builder = StringBuffer()
        val separators = mutableListOf<Int>()
        // After each separator, length runs one short of the builder, because the three-character
        // " ｜ " adds only 2. Adding separators.size - 1 when recording an index restores the true
        // position of the separator character.
        var length = 0

        detail.forEachIndexed { index, text ->
            if (isRtl) {
                builder.append('\u200F')
                length += 1
            }
            builder.append(text)
            length += text.length
            if (index < size - 1) {
                builder.append(" ｜ ")
                length += 2
                // Example, left-to-right ["ab", "cde", "f"]: after "ab ｜ " length is 4, so the
                // index is 4 + 0 - 1 = 3. After "cde ｜ " length is 9, so the index is 9 + 1 - 1 =
                // 9. Both are the separators in "ab ｜ cde ｜ f". Right-to-left, each counted mark
                // moves later separators by one.
                separators.add(length + separators.size - 1)
            }
        }

        val joined = builder.toString()
        val spanText = createSpannable(joined)
        val separatorColor = ColorUtils.getColor(context, ColorRes.couiColorLabelTertiary)

        // A new ForegroundColorSpan is created per index, because setting the same span object
        // again would move it rather than add a second range.
        separators.forEach { start ->
            val end = start + 1
            spanText.setSpan(
                ForegroundColorSpan(separatorColor),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spanText
    }

    /**
     * 将文本包装为 SpannableString
     *
     * @param detail 待转换文本
     * @return 转换后的 SpannableString
     */
    fun createSpannable(detail: String): SpannableString {
        return SpannableString(detail)
    }

    @JvmStatic
    fun fillPathList(paths: ArrayList<String>?, pathList: ArrayList<String>?, uriList: ArrayList<Uri>?, fileList: ArrayList<BaseFileBean>?) {
        // A null target returns before anything is cleared. Otherwise paths is cleared first, so
        // it never keeps earlier entries, and it ends up empty when all three sources are null.
        // Precedence is path list, then URIs, then beans.
        if (paths == null) {
            return
        }
        paths.clear()
        if (pathList != null) {
            for (path in pathList) {
                paths.add(path)
            }
        } else if (uriList != null) {
            for (uri in uriList) {
                // Each Uri or bean must have a non-null path; otherwise !! throws
                // NullPointerException, after earlier items have already been added.
                paths.add(uri.path!!)
            }
        } else if (fileList != null) {
            for (bean in fileList) {
                paths.add(bean.path!!)
            }
        }
    }

}
