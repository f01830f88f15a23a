/*
 * Collects files under the given relative paths across the volumes from getVolumes for super-app
 * analysis. For each entry, scanEntries builds a full path and keeps the entry itself when
 * isSelected is false. When isSelected is true it expands the entry: depth > 0 walks it with a
 * bounded FileTreeWalk, and depth <= 0 recurses without a limit. Every candidate passes
 * isAcceptedFile, which rejects empty names and, when the blacklist flag is 1, names without an
 * extension. All results build up in one shared list that each scanEntries call clears. sortItems
 * then applies FileListHelper.selectRange using offset and lastOffset.
 */
package com.oplus.fileservice.filelist.scanner

import app.base.BaseFileBean
import app.category.OtaConfig
import app.category2.FileListHelper
import app.compat2.FeatureCompat
import app.animation.VolumeEnvironment
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.BlacklistUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import data.PathFileWrapper
import org.koin.core.component.inject
import java.io.File

/**
 * 超级应用分析使用扫描器
 *
 * @see OtaConfig
 */
class SuperAppScanner(
    private var paths: Array<String>,
    private val depth: Int,
    private var offset: Int,
    countFile: Int,
    fileSize: Int,
    isGetFolderCount: Boolean
) : BasePathScanner(countFile, fileSize, isGetFolderCount) {

    companion object {
        const val TAG = "SuperAppScanner"
    }

    private var lastOffset = 0

    //内置外置卷路径
    private val internalPath: String? = VolumeEnvironment.resolveExternalSdDir(MyApplication.getContext())
    /**
     * Either volume path may be null; getVolumes skips null ones.
     */
    private val externalPath: String? = VolumeEnvironment.getOtgSdPath(MyApplication.getContext())

    /**
     * 多账号存储空间路径
     */
    private var multiAppPath: String? = null

    /**
     * scanEntries returns this same list instance, so the next call clears and refills what a
     * caller still holds.
     */
    private val results = ArrayList<BaseFileBean>()

    init {
        // Without multi-app support multiAppPath stays null and adds no volume.
        if (FeatureCompat.isMultiAppSupported()) {
            multiAppPath = OtaConfig.multiAppSdDir
            FileLogger.debugWithTag(TAG, "MultiAppPath: $multiAppPath")
        }
    }

    override fun scanEntries(volume: String?, parentPath: String, path: String): List<BaseFileBean>? {
        // Ensures exactly one separator before the name, e.g. "DCIM" becomes "DCIM/" while "DCIM/"
        // is left as is.
        val rp = if (parentPath.endsWith(File.separator)) parentPath else parentPath + File.separator
        // Example: volume "/storage/emulated/0", parentPath "DCIM", path "a.jpg" give
        // "/storage/emulated/0/DCIM/a.jpg".
        val filePath = volume + File.separator + rp + path
        // 创建PathFileWrapper对象
        val item = PathFileWrapper(filePath)
        //是文件夹则遍历其中的文件
        results.clear()
        if (item.isSelected) {
            try {
                // For FileTreeWalk, maxDepth 1 means the root and its direct children, so depth 1
                // collects only files directly inside the entry.
                if (depth > 0) {
                    results.addAll(scanDirectory(item.path, depth) { file ->
                        //过滤名称为空或无后缀的文件
                        isAcceptedFile(file)
                    })
                } else {
                    //不限制层级，遍历文件夹，并过滤文件。
                    scanRecursively(item)
                }
            } catch (e: StackOverflowError) {
                // Unbounded recursion in scanRecursively can overflow on deep trees; results then
                // keep whatever was added before the error.
                FileLogger.errorWithTag(TAG, e.message)
            }
        } else {
            // Entries with isSelected false are kept themselves, subject to the same name filter.
            if (isAcceptedFile(item)) {
                results.add(item)
            }
        }
        return results
    }

    override fun getSelectedTypes(): List<Int>? {
        return null
    }

    override fun getPaths(): Array<String> {
        return paths
    }

    /**
     * Order is internal, external, then multi-app; the list can be empty if all three are null.
     */
    override fun getVolumes(): MutableList<String> {
        val volumePathList: MutableList<String> = ArrayList()
        internalPath?.let(volumePathList::add)
        externalPath?.let(volumePathList::add)
        multiAppPath?.let(volumePathList::add) //加入多账号存储空间
        return volumePathList
    }

    override fun sortItems(fileItems: List<BaseFileBean>): List<BaseFileBean> {
        val list = fileItems.toMutableList()
        runCatching {
            LazyResolver.inject<FileListHelper>().value
        }.onFailure {
            FileLogger.errorWithTag("Injector", "inject has error:${it.message}")
        }.getOrNull()?.apply {
            selectRange(list, offset, lastOffset, true)
        }
        // Recorded whether or not the helper was injected.
        lastOffset = offset
        return list
    }

    /** 过滤文件：过滤名称为空的文件，按配置过滤无后缀文件  */
    private fun isAcceptedFile(file: BaseFileBean): Boolean {
        val fileName = file.displayName
        // A null or empty display name is always rejected.
        if (fileName.isNullOrEmpty()) return false
        // Example: with unknownNoSuffixFlag 1, "README" is rejected and "a.txt" kept; with any
        // other flag value both are kept.
        return BlacklistUtils.unknownNoSuffixFlag != 1 || !BlacklistUtils.hasNoExtension(fileName)
    }

    /** 遍历文件夹，并调用[isAcceptedFile]过滤自己想要的文件  */
    private fun scanRecursively(file: BaseFileBean) {
        // Hidden children are excluded unless hidden files are shown; a null listing adds nothing.
        val childFiles = JavaFileHelper.listFileModels(file, !FileVisibility.isShowHiddenFiles())
        if (childFiles != null) {
            for (childFile in childFiles) {
                // Recursion depth follows folder nesting, which is what can raise the
                // StackOverflowError caught in scanEntries.
                if (childFile.isSelected) {
                    scanRecursively(childFile)
                } else {
                    if (isAcceptedFile(childFile)) {
                        results.add(childFile)
                    }
                }
            }
        }
    }

    /**
     * 扫描给定目录及其子目录下的文件
     *
     * 此函数遍历指定路径下的文件，并根据最大深度进行限制，根据隐藏文件显示设置过滤隐藏文件。
     *
     * @param rootPath 待扫描的根目录路径。
     * @param maxDepth 扫描的最大深度。
     * @param all 是否同时返回目录（false 表示只返回文件）。
     * @param filter 可选的过滤函数，用于进一步筛选需要添加到结果集合中的文件。
     * @return 返回符合条件的文件列表。
     */
    private fun scanDirectory(
        rootPath: String?,
        maxDepth: Int = Int.MAX_VALUE,
        all: Boolean = false,
        filter: ((PathFileWrapper) -> Boolean)? = null
    ): List<PathFileWrapper> {
        // Fresh list per call, separate from the shared results.
        val collectedFiles: MutableList<PathFileWrapper> = ArrayList()

        // 检查rootPath是否为空，若为空则直接返回空的文件列表
        if (rootPath == null) {
            return collectedFiles
        }

        // 使用FileTreeWalk进行文件遍历
        File(rootPath).walk()
            .maxDepth(maxDepth) // 设置最大深度
            .filter { all || it.isFile } // 根据all参数过滤文件或文件夹
            .filter { FileVisibility.isShowHiddenFiles() || !FileVisibility.isDotName(it.name) } // 过滤隐藏文件
            .forEach { file: File ->
                val filePath: String = file.absolutePath
                // The filter receives a new wrapper built from the absolute path, not the original
                // File.
                val pathFileWrapper = PathFileWrapper(filePath)
                // 如果提供了过滤器，并且文件不通过过滤器，则跳过此文件
                if (filter != null && !filter(pathFileWrapper)) return@forEach
                // 将通过筛选的文件添加到结果列表中
                collectedFiles.add(pathFileWrapper)
            }
        // 返回包含所有符合条件文件的列表
        return collectedFiles
    }
}
