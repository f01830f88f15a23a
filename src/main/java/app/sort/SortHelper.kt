/*
 * Chooses and applies comparators for file lists by numeric sort type, and for type 2 regroups the
 * sorted files into eight fixed categories. The getter methods each map a sort type to a
 * comparator from the comparator classes' factories and singletons, returning null for types they
 * do not map. The sort methods pass that comparator to Collections.sort and log an
 * IllegalArgumentException without rethrowing it. The grouping path sorts with the type-0
 * comparator, splits the result with categorizeFile, and rebuilds the list bucket by bucket,
 * reversing the bucket order when descending and optionally inserting a header item before each
 * non-empty bucket. getComparator also writes sortOrder into shared state in RecentComparator and
 * NameSortComparator, so the order of calls matters.
 */
package app.sort

import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import data.RecycleFileWrapper
import java.util.Collections

object SortHelper {

    /**
     * 根据文件类型分为：文件夹，图片，视频，音频，文档，应用，压缩，其它，放入各分类列表
     */
    fun <T : BaseFileBean> categorizeFile(
        fileItem: T,
        folderList: ArrayList<T>,
        imageList: ArrayList<T>,
        videoList: ArrayList<T>,
        audioList: ArrayList<T>,
        documentList: ArrayList<T>,
        appList: ArrayList<T>,
        compressedList: ArrayList<T>,
        otherList: ArrayList<T>,
    ) {
        // Branches are tested top down, so a localType matched by an earlier constant never
        // reaches the audio or document helpers; anything unmatched lands in otherList.
        when {
            fileItem.localType == 2 -> folderList.add(fileItem)
            fileItem.localType == 4 -> imageList.add(fileItem)
            fileItem.localType == 16 -> videoList.add(fileItem)
            FileTypeHelper.isAudioType(fileItem.localType) -> audioList.add(fileItem)
            FileTypeHelper.isDocType(fileItem.localType) -> documentList.add(fileItem)
            fileItem.localType == 64 -> appList.add(fileItem)
            fileItem.localType == 128 -> compressedList.add(fileItem)
            else -> otherList.add(fileItem)
        }
    }

    fun getCategoryLabelIds(): IntArray {
        return categoryLabelIds
    }

    /**
     * 按排序类型获取分类列表使用的Comparator
     */
    private fun getCategoryComparator(
        sortType: Int,
        sortOrder: Int,
        isAsc: Boolean
    ): Comparator<BaseFileBean>? {
        FileLogger.debugWithTag(TAG,"getComparatorCategory order = $sortType isDesc = $isAsc")
        // sortOrder only matters for types 0 and 2: for type 0 a non-negative value picks the
        // category name comparator and a negative one the type comparator, and for type 2 a
        // positive value is first passed to NameSortComparator.setSortFlags.
        return when (sortType) {
            0 -> {
                if (sortOrder >= 0) ChineseFileComparator.factory.getNameComparator(isAsc)
                else ChineseFileComparator.factory.getComparatorByOrder(isAsc)
            }
            9 -> SizeComparator.getComparator(isAsc)
            7 -> {
                RecentComparator.factory5.getComparator(isAsc)
            }
            10 -> TimeSortComparator.getTimeComparator(isAsc)
            2 -> {
                if (sortOrder > 0) NameSortComparator.setSortFlags(sortOrder)
                NameSortComparator.getNameComparator(isAsc)
            }

            else -> null
        }
    }

    fun getComparator(sortType: Int,sortOrder: Int, isAsc: Boolean): Comparator<BaseFileBean>? {
        FileLogger.debugWithTag(TAG,"getComparator order = $sortType isDesc = $isAsc")
        // Unlike getCategoryComparator, type 7 stores sortOrder as RecentComparator's shared mode
        // (9 switches selected pairs to dateModified), and type 2 sets NameSortComparator's sort
        // type and flags -1 before returning its comparator.
        return when (sortType) {
            0 -> ChineseFileComparator.factory.getComparatorByOrder(isAsc)
            9 -> SizeComparator.getComparator(isAsc)
            7 -> {
                val sortOrderTmp = sortOrder
                RecentComparator.factory5.setSortOrder(sortOrderTmp)
                RecentComparator.factory5.getComparator(isAsc)
            }
            10 -> TimeSortComparator.getTimeComparator(isAsc)
            2 -> {
                NameSortComparator.setSortType(sortOrder)
                NameSortComparator.setSortFlags(-1)
                NameSortComparator.getNameComparator(isAsc)
            }
            else -> null
        }
    }

    private fun getFileComparator(sortOrder: Int, isAsc: Boolean): Comparator<BaseFileBean>? {
        FileLogger.debugWithTag(TAG,"getComparator order = $sortOrder isDesc = $isAsc")
        // Every value other than 99 and 7 ends at the same recycle comparator from
        // ChineseFileComparator, so 0 and 2 behave like the default case.
        return when (sortOrder) {
            99 -> FileSizeComparator.factory3.getSizeComparator(isAsc)
            7 -> ModifiedTimeComparator.factory4.getTimeComparator(isAsc)
            0 -> ChineseFileComparator.factory.getTimeComparator(isAsc)
            2 -> ChineseFileComparator.factory.getTimeComparator(isAsc)
            else -> ChineseFileComparator.factory.getTimeComparator(isAsc)
        }
    }

    fun sortByName(list: MutableList<BaseFileBean>) {
        list.sortWith(FileOrderComparator())
    }

    /**
     * 文件列表数据，各类排序 */
    fun sortFilesByCategory(files: MutableList<BaseFileBean>, sortType: Int,sortOrder: Int, isAsc: Boolean) {
        // TimSort can throw IllegalArgumentException when a comparator breaks its contract; it is
        // logged and the method returns normally.
        try {
            Collections.sort(
                files,
                getCategoryComparator(sortType, sortOrder, isAsc)
            )
        }catch (e: IllegalArgumentException) {
            FileLogger.errorWithTag(TAG,e.message)
        }
    }

    fun sortFileIgnoreHeadLabel(files: MutableList<BaseFileBean>, sortType: Int,sortOrder: Int, isAsc: Boolean) {
        try {
            FileLogger.debugWithTag(TAG,"sortFileIgnoreHeadLabel -> order = $sortType ; ${files is ArrayList}")
            // Grouping needs an ArrayList; any other MutableList with type 2 falls to the else
            // branch and is sorted only with type 2's NameSortComparator.
            if (sortType == 2 && files is ArrayList) {
                // adjustIndex(i, 8, false) maps i to 7 - i, so this must equal the number of
                // buckets in positionList.
                val positionSize = 8
                // Sorting before bucketing leaves each bucket in type-0 order, since
                // categorizeFile appends in iteration order.
                Collections.sort(files, getComparator(0, sortOrder, isAsc))
                val folderList = java.util.ArrayList<BaseFileBean>()
                val imageList = java.util.ArrayList<BaseFileBean>()
                val videoList = java.util.ArrayList<BaseFileBean>()
                val audioList = java.util.ArrayList<BaseFileBean>()
                val documentList = java.util.ArrayList<BaseFileBean>()
                val appList = java.util.ArrayList<BaseFileBean>()
                val compressedList = java.util.ArrayList<BaseFileBean>()
                val otherList = java.util.ArrayList<BaseFileBean>()
                for (file in files) {
                    categorizeFile(
                        file,
                        folderList,
                        imageList,
                        videoList,
                        audioList,
                        documentList,
                        appList,
                        compressedList,
                        otherList
                    )
                }
                // Clearing is fine here because every file now sits in exactly one bucket, and all
                // buckets are added back below.
                files.clear()
                val positionList = arrayOf(
                    folderList,
                    imageList,
                    videoList,
                    audioList,
                    documentList,
                    appList,
                    compressedList,
                    otherList
                )
                for (i in 0 until positionSize) {
                    // Example with 8 buckets descending: i = 0 gives index 7, so otherList is
                    // added first and folderList last.
                    val index = adjustIndex(i, positionSize, isAsc)
                    if (positionList[index].size > 0) {
                        files.addAll(positionList[index])
                        positionList[index].clear()
                    }
                }
            } else {
                Collections.sort(files, getComparator(sortType, sortOrder, isAsc))
            }

        }catch (e: IllegalArgumentException) {
            FileLogger.errorWithTag(TAG,e.message)
        }
    }

    /**
     * 其它根据文件类型分类的排列方法
     * [showType] 为 false 时按类型分组并在每组前插入标题项
     */
    fun sortFilesWithHeaders(files: MutableList<BaseFileBean>, sortType: Int,sortOrder: Int,
                          showType: Boolean, isAsc: Boolean) {
        try {
            if (sortType == 2 && files is ArrayList) {
                // Taken from the label array, so it stays 8 only while categoryLabelIds and
                // positionList have the same length.
                val positionSize = getCategoryLabelIds().size
                Collections.sort(files, getComparator(0, sortOrder, isAsc))
                // With showType true the list keeps the type-0 order with no grouping or headers.
                if (!showType) {
                    val folderList = java.util.ArrayList<BaseFileBean>()
                    val imageList = java.util.ArrayList<BaseFileBean>()
                    val videoList = java.util.ArrayList<BaseFileBean>()
                    val audioList = java.util.ArrayList<BaseFileBean>()
                    val documentList = java.util.ArrayList<BaseFileBean>()
                    val appList = java.util.ArrayList<BaseFileBean>()
                    val compressedList = java.util.ArrayList<BaseFileBean>()
                    val otherList = java.util.ArrayList<BaseFileBean>()
                    for (file in files) {
                        categorizeFile(
                            file,
                            folderList,
                            imageList,
                            videoList,
                            audioList,
                            documentList,
                            appList,
                            compressedList,
                            otherList
                        )
                    }
                    files.clear()
                    val positionList = arrayOf(
                        folderList,
                        imageList,
                        videoList,
                        audioList,
                        documentList,
                        appList,
                        compressedList,
                        otherList
                    )
                    for (i in 0 until positionSize) {
                        // 根据展示效果进行转换
                        val index = adjustIndex(i, positionSize, isAsc)
                        if (positionList[index].size > 0) {
                            // Header rows are plain BaseFileBean items with view type 103, the
                            // bucket's label id and its item count; for example, 3 images give a
                            // photos header with count 3 ahead of them.
                            val titleFile = BaseFileBean().apply {
                                fileWrapperLabelValue = getCategoryLabelIds()[index]
                                fileWrapperViewType = 103
                                fileWrapperTypeNum = positionList[index].size
                            }
                            files.add(titleFile)
                            files.addAll(positionList[index])
                            positionList[index].clear()
                        }
                    }
                }
            } else {
                Collections.sort(files, getComparator(sortType, sortOrder, isAsc))
            }

        }catch (e: IllegalArgumentException) {
            FileLogger.errorWithTag(TAG,e.message)
        }
    }

    fun adjustIndex(index: Int, size: Int, isAsc: Boolean): Int {
        // Mirrors the index for descending order: size 8, index 2 gives 5.
        return if (isAsc) index else size - index - 1
    }

    class FileOrderComparator : Comparator<BaseFileBean> {
        override fun compare(file1: BaseFileBean, file2: BaseFileBean): Int {
            // Ties on SizeSortComparator.defaultComparator are broken by ChineseFileComparator's
            // nameComparatorDesc.
            val resultSize = SizeSortComparator.defaultComparator.compare(file1, file2)
            return if (resultSize == 0) {
                ChineseFileComparator.factory.getNameComparatorDesc()
                    .compare(file1, file2)
            } else resultSize
        }
    }

    fun <T : RecycleFileWrapper> sortRecycleFiles(files: ArrayList<T>?, sortType: Int, isAsc: Boolean = true, showType: Boolean = true) {
        try {
            // Null or empty lists return after a warning, so the sorting and grouping below always
            // see at least one item.
            if (files.isNullOrEmpty()) {
                FileLogger.warnWithTag("SortHelper", "sortRecycleFiles files is Empty $sortType")
                return
            }
            // Unlike sortFileIgnoreHeadLabel and sortFilesWithHeaders, this path accepts any
            // ArrayList of wrappers and treats showType as the switch for inserting headers.
            if (sortType == 2) {
                val positionSize = getCategoryLabelIds().size
                // getFileComparator(0) is ChineseFileComparator's recycle comparator, so each
                // bucket keeps the order it produces.
                Collections.sort(files, getFileComparator(0, isAsc))
                val folderList = java.util.ArrayList<T>()
                val imageList = java.util.ArrayList<T>()
                val videoList = java.util.ArrayList<T>()
                val audioList = java.util.ArrayList<T>()
                val documentList = java.util.ArrayList<T>()
                val appList = java.util.ArrayList<T>()
                val compressedList = java.util.ArrayList<T>()
                val otherList = java.util.ArrayList<T>()

                for (file in files) {
                    categorizeFile(
                        file,
                        folderList,
                        imageList,
                        videoList,
                        audioList,
                        documentList,
                        appList,
                        compressedList,
                        otherList
                    )
                }

                files.clear()
                val positionList = arrayOf(
                    folderList,
                    imageList,
                    videoList,
                    audioList,
                    documentList,
                    appList,
                    compressedList,
                    otherList
                )
                for (i in 0 until positionSize) {
                    val index = adjustIndex(i, positionSize, isAsc)
                    if (positionList[index].size > 0) {
                        if (showType) {
                            // The header wrapper carries the bucket's label id, view type 103 and
                            // item count, the same values as the header beans in
                            // sortFilesWithHeaders.
                            files.add(
                                RecycleFileWrapper("", getCategoryLabelIds()[index], 103, positionList[index].size) as T
                            )
                        }
                        files.addAll(positionList[index])
                        positionList[index].clear()
                    }
                }
            } else {
                // Other sort types go through getFileComparator: 99 picks the recycle-date
                // comparator, 7 the size comparator, and the rest the name-based one.
                Collections.sort(files, getFileComparator(sortType, isAsc))
            }
        } catch (e: IllegalArgumentException) {
            FileLogger.errorWithTag(TAG,e.message + "; sort error")
        }
    }

    private const val TAG = "SortHelper"

    /**文件类型label*/
    @get:JvmName("categoryLabelIdArray")
    val categoryLabelIds = intArrayOf(
        FileManagerStringIds.folder,
        FileManagerStringIds.string_photos,
        FileManagerStringIds.string_videos,
        FileManagerStringIds.string_audio,
        FileManagerStringIds.string_documents,
        FileManagerStringIds.string_apk,
        FileManagerStringIds.string_compress,
        FileManagerStringIds.string_other,
    )

    @JvmStatic
    fun getAlbumComparator(sortType: Int, isAsc: Boolean): Comparator<BaseFileBean>? {
        FileLogger.debugWithTag(TAG,"getComparatorAlbum order = $sortType isDesc = $isAsc")
        // Types 9 and 20 both map to SizeComparator; anything besides 0, 9 and 20 gives null.
        return when (sortType) {
            0 -> ChineseFileComparator.factory.getComparatorByOrder(
                isAsc
            )

            9 -> SizeComparator.getComparator(isAsc)
            20 -> SizeComparator.getComparator(isAsc)
            else -> null
        }
    }

    @JvmStatic
    fun getRecentComparator(sortType: Int, isAsc: Boolean): Comparator<BaseFileBean>? {
        FileLogger.debugWithTag(TAG,"getComparatorRecent order = $sortType isDesc = $isAsc")
        // Unlike getComparator, type 7 here uses whatever mode RecentComparator last stored, and
        // type 2 leaves NameSortComparator's settings untouched.
        return when (sortType) {
            2 -> NameSortComparator.getNameComparator(
                isAsc
            )

            0 -> ChineseFileComparator.factory.getComparatorByOrder(
                isAsc
            )

            9 -> SizeComparator.getComparator(isAsc)
            7 -> RecentComparator.factory5.getComparator(isAsc)

            else -> null
        }
    }

    /**
     * 用于专辑媒体分类的相关文件
     */
    @JvmStatic
    fun sortFiles(files: MutableList<BaseFileBean>, sortType: Int, isAsc: Boolean) {
        try {
            // Uses the album mapping; for a type it does not map, Collections.sort receives a null
            // comparator and uses natural ordering.
            Collections.sort(
                files,
                getAlbumComparator(sortType, isAsc)
            )
        } catch (e: IllegalArgumentException) {
            FileLogger.errorWithTag(TAG, e.message)
        }
    }

    @JvmStatic
    fun <T : BaseFileBean> sortChildList(childList: MutableList<T>, sortType: Int, isAsc: Boolean) {
        FileLogger.debugWithTag(TAG,"childList size=${childList.size}")
        try {
            // Uses the recent-file mapping from getRecentComparator; as in the other helpers, only
            // IllegalArgumentException is caught.
            Collections.sort(
                childList,
                getRecentComparator(sortType, isAsc)
            )
        }catch (e: IllegalArgumentException) {
            FileLogger.errorWithTag(TAG, e.message)
        }
    }

}
