/*
 * Builds selection-summary text: a pluralized item count, and a detail line that joins the
 * formatted total size with a per-type description. Type ids 0 to 7 map to plural string
 * resources. statOrder fixes display order, with 1 first and 0 last. buildDescription collects one
 * string per type that has items, and joinTypeNames joins them with a template chosen by how many
 * strings there are.
 */
package app.selection.stat

import android.content.Context
import app.selection.SelectionFilesStat
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.StringResources
import app.provider3.RecycleBinUtils
import com.velvatra.common.utils.FileManagerUtils

/**
 * 统文选择状态和文本结果。
 */
class SelectionStatStringHelper(private val context: Context) {

    companion object {
        /** 统计类型展示优先级 */
        val statOrder = intArrayOf(1, 2, 3, 4, 5, 6, 7, 0)
    }

    /** 获取选中数量 */
    fun getCountText(statData: SelectionFilesStat): CharSequence {
        // The count is passed twice: once to choose the plural form and once as the format
        // argument.
        return context.getResources().getQuantityString(
            StringResources.preview_selection_all_count,
            statData.selectionCount, statData.selectionCount
        )
    }

    /** 获取选中文件总大小与描述文本 */
    fun getDetailText(statData: SelectionFilesStat): CharSequence {
        val size: String = FileManagerUtils.formatByteSize(statData.sumSize)
        val desc = buildDescription(statData)

        // The description may be an empty string when no types are counted.
        return RecycleBinUtils.formatDetailList(context, listOf(size, desc))
    }

    fun getTypeCountText(statType: Int, count: Int): String {
        val resId: Int = when (statType) {
            0 -> StringResources.preview_selection_other_count
            1 -> StringResources.preview_selection_folder_count
            2 -> StringResources.preview_selection_image_count
            3 -> StringResources.preview_selection_video_count
            4 -> StringResources.preview_selection_audio_count
            5 -> StringResources.preview_selection_doc_count
            6 -> StringResources.preview_selection_apk_count
            7 -> StringResources.preview_selection_archive_count
            else -> throw IllegalArgumentException("SelectionStatStringHelper: incorrect file stat type $statType")
        }

        // 因为有大于 1 数量的情况，这里使用 Resource.getQuantityString()
        return context.resources.getQuantityString(resId, count, count)
    }

    /**
     * 根据选中的文件统计，构建描述字符串
     */
    fun buildDescription(statData: SelectionFilesStat): String {
        // A non-empty map whose counts are all zero still produces an empty string, through
        // joinTypeNames.
        if (statData.typesCountMap.isEmpty()) {
            return ""
        }

        // Insertion follows statOrder, although joinTypeNames walks statOrder again regardless of
        // map order.
        val strings: MutableMap<Int, String> = LinkedHashMap()

        for (type in statOrder) {
            val count = statData.countForType(type)
            if (count > 0) {
                strings[type] = getTypeCountText(type, count)
            }
        }

        return joinTypeNames(strings)
    }

    /**
     * 1 个单项传入，直接输出结果
     * 多个单项传入，按统计类型优先级拼接
     */
    fun joinTypeNames(strings: Map<Int, String>): String {
        if (strings.isEmpty()) {
            return ""
        }

        val descriptions: MutableList<String> = ArrayList()

        // Iterates statOrder rather than the map, so map keys not in statOrder are dropped.
        for (type in statOrder) {
            val desc = strings[type]
            if (desc != null) {
                descriptions.add(desc)
            }
        }

        if (descriptions.isEmpty()) {
            return ""
        }

        if (descriptions.size == 1) {
            return descriptions[0]
        }

        // Example: folders and images present give two strings and the two-type template, filled
        // in folder-then-image order. buildDescription yields at most eight strings, one per
        // statOrder entry.
        val id: Int = when (descriptions.size) {
            2 -> FileManagerStringIds.preview_selection_2_type
            3 -> FileManagerStringIds.preview_selection_3_type
            4 -> FileManagerStringIds.preview_selection_4_type
            5 -> FileManagerStringIds.preview_selection_5_type
            6 -> FileManagerStringIds.preview_selection_6_type
            7 -> FileManagerStringIds.preview_selection_7_type
            8 -> FileManagerStringIds.preview_selection_8_type
            else -> throw IllegalArgumentException("SelectionStatStringHelper: incorrect join count " + descriptions.size)
        }

        // The strings are spread as varargs, in the same order as the template's placeholders.
        return context.getString(id, *descriptions.toTypedArray())
    }
}
