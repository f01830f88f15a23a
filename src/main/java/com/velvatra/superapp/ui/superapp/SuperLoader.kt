/*
 * Collects files for the super-app lists under relative paths on each storage root, keeps those
 * allowed for the category, then deduplicates, sorts and optionally mime-filters them.
 * createFromPath joins volume, parentPath and path, and either descends into the entry when its
 * isSelected is true, depth-limited through listFiles or unbounded through collectFiles, or tests
 * the single entry; every candidate passes through filterFile. The results field is scratch state
 * shared by createFromPath and collectFiles and cleared at the start of each createFromPath call.
 * preHandleResultBackground sorts with either the positions from setPositions or stored sort
 * preferences.
 */
package com.velvatra.superapp.ui.superapp

import android.content.Context
import android.text.TextUtils
import app.base.BaseFileBean
import app.base.BasePathLoader
import app.activity.ActivityCallbacks
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.BlacklistUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.FileExtensions
import app.compat2.FeatureCompat
import app.category.OtaConfig
import app.category2.FileListHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import app.animation.VolumeEnvironment
import data.PathFileWrapper
import java.io.File
import java.util.Locale

class SuperLoader(
    context: Context,
    private val fileCategory: Int,
    paths: Array<out String>,
    private val maxDepth: Int,
    private var useMimeFilter: Boolean,
    private var mimeTypes: Array<out String>?,
) : BasePathLoader(context) {

    private var paths: Array<out String> = paths

    private val internalStorage: String? =
        VolumeEnvironment.resolveExternalSdDir(MyApplication.context)

    private val externalStorage: String? =
        VolumeEnvironment.getOtgSdPath(MyApplication.context)
    
    private var multiAppPath: String? = null

    /**
     * The multi-app directory is read only when the feature is on; otherwise it stays null and
     * getRootPaths leaves it out.
     */
    init {
        if (FeatureCompat.isMultiAppEnabled()) {
            multiAppPath = OtaConfig.multiAppSdDir
            FileLogger.debugWithTag(
                TAG,
                "MultiAppPath: " + multiAppPath
            )
        }
    }

    private val results = ArrayList<BaseFileBean>()

    private var tabPosition = -1

    private var sortPosition = -1

    /**
     * Runs after every property above is initialised, since Kotlin runs initialisers and init
     * blocks in declaration order.
     */
    init {
        initLoader()
    }

    /**
     * While tabPosition stays -1, sorting uses stored preferences; sortPosition 0 makes the
     * reverse flag passed to selectRange true.
     */
    fun setPositions(tabPosition: Int, sortPosition: Int) {
        this.tabPosition = tabPosition
        this.sortPosition = sortPosition
    }

    public override fun createFromPath(
        volume: String,
        parentPath: String,
        path: String,
    ): List<BaseFileBean> {
        var parentPath = parentPath
        val sep = File.separator
        // Keeps one separator before path, e.g. volume /storage, parentPath Download, path a gives
        // /storage/Download/a.
        if (parentPath.endsWith(File.separator).not()) {
            parentPath = parentPath + sep
        }
        val root = PathFileWrapper(volume + sep + parentPath + path)
        results.clear()
        if (root.isSelected) {
            try {
                // A positive maxDepth walks with File.walk to that depth; zero or negative uses
                // unbounded recursion.
                if (maxDepth > 0) {
                    results.addAll(
                        listFiles(
                            root.path,
                            maxDepth
                        ) { file: PathFileWrapper -> filterFile(file) }
                    )
                } else {
                    collectFiles(root)
                }
            } catch (e: StackOverflowError) {
                FileLogger.errorWithTag(
                    TAG,
                    e.message
                )
            }
        } else {
            if (filterFile(root)) {
                results.add(root)
            }
        }
        FileLogger.debugWithTag(TAG,
            "createFromPath volume:" + volume +
                    " parentPath:" + parentPath +
                    " path:" + path +
                    " -> result:" + results.size
        )
        return results
    }

    /**
     * Rejects empty names, and names without an extension when unknownNoSuffixFlag is 1, before
     * the category checks; unrestricted files in other categories pass.
     */
    fun filterFile(file: BaseFileBean): Boolean {
        val name = file.displayName

        if (TextUtils.isEmpty(name)) {
            return false
        }

        if (BlacklistUtils.unknownNoSuffixFlag == 1) {
            if (BlacklistUtils.hasNoExtension(name)) {
                return false
            }
        }
        val isRestrictedType = StorageUtils.isRestrictedType(
            fileCategory,
            file.localType
        )
        if (isRestrictedType) {
            // In category 4 a restricted file is kept only when the helper says it cannot open it,
            // so with no helper it is kept.
            if (fileCategory == 4) {
                val helper = LazyResolver.injectFactory<FileListHelper>()
                return !(helper?.canOpen(file) ?: false)
            }
            return false
        } else {
            // In category 5 an unrestricted file is kept only when the helper can open it; with no
            // helper it is dropped.
            if (fileCategory == 5) {
                val helper = LazyResolver.injectFactory<FileListHelper>()
                return helper?.canOpen(file) ?: false
            }
        }

        return true
    }


    public override fun getExtraFiles(): List<BaseFileBean?>? {
        return null
    }



    /**
     * Lower-cases the path in the default locale first, so paths differing only in case hash
     * alike; a null or empty path gives null.
     */
    public override fun nameHash(item: BaseFileBean): Int? {
        var name = item.path ?: return null
        if (name.isEmpty()) {
            return null
        }
        name = name.lowercase(Locale.getDefault())
        return name.hashCode()
    }

    public override fun getPaths(): Array<out String> {
        return paths
    }

    /**
     * Each root is added only when resolved, in this order; with none resolved the list is empty.
     */
    public override fun getRootPaths(): List<String?> {
        val roots: MutableList<String?> = ArrayList()
        if (internalStorage != null) {
            roots.add(internalStorage)
        }
        if (externalStorage != null) {
            roots.add(externalStorage)
        }
        if (multiAppPath != null) {
            roots.add(multiAppPath)
        }
        return roots
    }

    /**
     * Children whose isSelected is true are recursed into, others are added when filterFile
     * accepts them; a null listing adds nothing.
     */
    fun collectFiles(baseFileBean: BaseFileBean) {
        val files = JavaFileHelper.listFileModels(
            baseFileBean,
            !FileVisibility.isShowHiddenFiles()
        )
        if (files != null) {
            for (child in files) {
                if (child.isSelected) {
                    collectFiles(child)
                } else {
                    if (filterFile(child)) {
                        results.add(child)
                    }
                }
            }
        }
    }


    public override fun preHandleResultBackground(list: List<BaseFileBean>): List<BaseFileBean?> {
        val locale = Locale.getDefault()
        // Keeps the first item of each lower-cased path; all null paths share one null key, so
        // only the first of them survives.
        val nameSet = HashSet<String?>()
        val results: MutableList<BaseFileBean> = ArrayList()
        for (item in list) {
            val name = item.path?.lowercase(locale)
            if (nameSet.add(name)) {
                results.add(item)
            }
        }
        val helper = LazyResolver.injectFactory<FileListHelper>()
        // With a tab set, the tab position stands in for the primary sort type.
        if (tabPosition != -1) {
            val order2 = SortPrefs.getSortType(
                MyApplication.getAppContext(),
                "browser_last"
            )
            helper?.selectRange(results, tabPosition, order2, sortPosition == 0)
        } else {
            // Picker mode and normal mode read sort type and order from different preference keys
            // built from the same paths.
            val sortKey = if (useMimeFilter) {
                SortRecordModeFactory.getPickerSuperSortKey(paths.map { it }.toTypedArray())
            } else {
                SortRecordModeFactory.getSuperSortKey(paths.map { it }.toTypedArray())
            }
            val order1 =
                SortPrefs.getSortType(
                    MyApplication.context,
                    sortKey
                )
            val order2 = SortPrefs.getSortType(
                MyApplication.context,
                "browser_last"
            )
            val reverse = SortPrefs.getSortOrder(sortKey)

            helper?.selectRange(results, order1, order2, reverse)
        }
        // The callback receives the sorted list before the mime filter, so it can hold files the
        // returned list drops.
        val instance = LazyResolver.injectFactory<ActivityCallbacks>()
        instance?.updateList(results)
        if (useMimeFilter) {
            return results.filter { file ->
                FileExtensions.matchesSelectedTypes(file, mimeTypes?.map { it }?.toTypedArray(), listOf("*/*"))
            }.toList()
        }
        return results
    }

    fun setPaths(path: Array<out String>) {
        this.paths = path
    }

    // Walks the tree up to the given depth; hidden entries are skipped unless they are shown
    fun listFiles(
        path: String?,
        depth: Int = Int.MAX_VALUE,
        includeDirs: Boolean = false,
        fileFilter: ((PathFileWrapper) -> Boolean)? = null
    ) =
        mutableListOf<PathFileWrapper>().apply {
            var parent: File
            // A null path leaves the list empty.
            path?.let {
                parent = File(path)
                // maxDepth counts the start directory as depth 0, so depth 1 yields its direct
                // children; directories are dropped unless includeDirs is true.
                parent.walk().maxDepth(depth).filter {
                    includeDirs || it.isFile
                }.filter {
                    FileVisibility.isShowHiddenFiles() || !FileVisibility.isDotName(
                        it.name
                    )
                }.forEach {
                    PathFileWrapper(it.absolutePath).apply {
                        // return@apply only skips adding this entry; the walk goes on.
                        if (fileFilter != null && fileFilter(this).not()) return@apply
                        add(this)
                    }
                }
            }
        }

    companion object {
        private const val TAG = "BasePathLoader"
    }
}
