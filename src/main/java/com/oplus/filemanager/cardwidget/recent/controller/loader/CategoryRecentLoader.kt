/*
 * Loads the recent-files list for one file category and reports it through a
 * RecentCardLoadCallback. loadRecent picks a media database task by API level, then queries
 * RecentUtils on the IO dispatcher. The query uses the category type, the sub-category, the task's
 * selection and any extra directories returned by getSuperAppPaths. Those directories are resolved
 * against each available storage root by resolvePaths.
 */
package com.oplus.filemanager.cardwidget.recent.controller.loader

import filemanager.category.CategoryItem
import filemanager.category.FileCategoryProvider
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.recent.task.BaseMediaDBTask
import com.oplus.filemanager.recent.task.LoadMediaDBTaskQ
import com.oplus.filemanager.recent.task.LoadMediaDBTaskR
import com.oplus.filemanager.recent.utils.RecentUtils
import app.compat2.FeatureCompat
import app.category.OtaConfig
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.animation.VolumeEnvironment

class CategoryRecentLoader(
    private val categoryType: Int,
    private val subCategory: Int,
    private val categoryName: String
) {
    /**
     * Created on first use in loadRecent; the query coroutine switches to Dispatchers.IO, so no
     * query work runs on the main dispatcher of MainScope.
     */
    private val scope by lazy {
        MainScope()
    }
    private var task: BaseMediaDBTask? = null
    private var callback: RecentCardLoadCallback? = null

    /**
     * Returns null for the listed types, when no provider is injected, when the provider's list
     * holds no CategoryItem, or when no item matches or the matching item has no filePaths.
     */
    private fun getSuperAppPaths(): Array<String>? {
        return when (categoryType) {
            // These category types look up no extra app directories
            1, 2, 3, 4, 16, 32, 1003 -> null

            else -> {
                LazyResolver.injectFactory<FileCategoryProvider>()?.getCategoryList(MyApplication.getContext())?.filterIsInstance<CategoryItem>()
                    ?.let { list ->
                        if (list.isNotEmpty()) {
                            // Type 512 is matched by category name, all others by category type
                            val categoryItem = if (categoryType == 512) {
                                list.firstOrNull { it.name.equals(categoryName, true) }
                            } else {
                                list.firstOrNull { it.type == categoryType }
                            }
                            categoryItem?.filePaths?.let { paths ->
                                resolvePaths(paths)
                            }
                        } else {
                            null
                        }
                    }
            }
        }
    }

    /**
     * Produces up to three absolute paths per entry, grouped by entry. With sd and otg roots set,
     * ["A","B"] becomes sd/A, otg/A, sd/B, otg/B. Empty input or no roots gives an empty array,
     * not null.
     */
    private fun resolvePaths(paths: Array<String>): Array<String> {
        val resolvedPaths = mutableListOf<String>()
        val sdDir = VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext())
        val otgDir = VolumeEnvironment.getOtgSdPath(MyApplication.getAppContext())
        val multiAppSdDir = if (FeatureCompat.isFlagPEnabled()) {
            OtaConfig.multiAppSdDir
        } else {
            null
        }
        for (path in paths) {
            if (sdDir != null) {
                resolvedPaths.add(File(sdDir, path).absolutePath)
            }
            if (otgDir != null) {
                resolvedPaths.add(File(otgDir, path).absolutePath)
            }
            if (multiAppSdDir != null) {
                resolvedPaths.add(File(multiAppSdDir, path).absolutePath)
            }
        }
        return resolvedPaths.toTypedArray()
    }

    fun loadRecent(callback: RecentCardLoadCallback) {
        this.callback = callback
        this.task = if (AndroidVersionChecks.isAtLeastApi30()) {
            LoadMediaDBTaskR()
        } else {
            LoadMediaDBTaskQ()
        }
        // getSuperAppPaths and the selection are evaluated inside this coroutine, so the provider
        // lookup also runs off the main thread and the callback is invoked on an IO thread. The
        // run branch is taken whenever the let yields null, including a null query result or null
        // mEntities.
        scope.launch(Dispatchers.IO) {
            RecentUtils.queryCardRecentFiles(
                MyApplication.getContext(),
                OtaConfig.multiAppSdDir,
                categoryType,
                subCategory,
                getSuperAppPaths(),
                task?.getSelection(MyApplication.getContext())
            )?.mEntities?.let {
                callback.onLoadSuccess(it)
            } ?: run {
                callback.onLoadStart()
            }
        }
    }
}
