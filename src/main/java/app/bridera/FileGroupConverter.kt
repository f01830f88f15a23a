/*
 * Inserts a header item before each run of adjacent files that share a group name, with subclasses
 * supplying the name.
 */
package app.bridera

import com.velvatra.common.utils.FileLogger
import data.MediaFileWrapper

abstract class FileGroupConverter : BrideRa {

    /**
     * Null or empty input yields an empty list; each item is compared only with the one before it,
     * so unsorted input gets one header per run, and a name can repeat.
     */
    override fun transform(oldList: List<MediaFileWrapper>?): List<MediaFileWrapper> {
        val newList = arrayListOf<MediaFileWrapper>()
        if (!oldList.isNullOrEmpty()) {
            var curDateStr = ""
            oldList.forEachIndexed { index, item ->
                val dateStr = getGroupName(item)
                // Insert a header item whenever the group name changes
                if (curDateStr != dateStr) {
                    curDateStr = dateStr
                    val dateWrapper = MediaFileWrapper()
                    // Header items get negative ids
                    dateWrapper.id = -10000 - index
                    dateWrapper.displayName = curDateStr
                    dateWrapper.fileWrapperViewType = 106
                    newList.add(dateWrapper)
                }
                newList.add(item)
            }
            FileLogger.debugWithTag(
                "DocumentFragment",
                "convertGroupFileList end: convertList.size: ${newList.size}"
            )
        }
        return newList
    }

    protected abstract fun getGroupName(item: MediaFileWrapper): String

    companion object
}
