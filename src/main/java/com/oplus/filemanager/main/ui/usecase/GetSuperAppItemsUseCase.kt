/*
 * Assembles the category items on defaultDispatcher: the list from FileCategoryProvider, keeping
 * only CategoryItem entries, followed by up to two cloud-document items. Each extra item needs the
 * additional privacy agreement plus two preference switches. The first item's switches default to
 * true and the second's to false, so with no stored preferences only the first can appear. Neither
 * appears when no CloudDriveNavigator is injected.
 */
package com.oplus.filemanager.main.ui.usecase

import android.content.Context
import filemanager.category.CategoryItem
import filemanager.category.FileCategoryProvider
import cloud2.CloudDriveNavigator
import com.velvatra.common.R
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PreferencesUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetSuperAppItemsUseCase(
    private val context: Context,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    companion object {
        private const val TAG = "GetSuperAppItemsUseCase"
    }

    suspend operator fun invoke() = withContext(defaultDispatcher) {
        val result = mutableListOf<CategoryItem>()
        // A missing provider or a null list leaves the result empty before the cloud items are
        // added.
        val categoryProvider = LazyResolver.injectFactory<FileCategoryProvider>()
        categoryProvider?.getCategoryList(context)?.let {
            result += it.filterIsInstance<CategoryItem>()
        }
        addThirdCloudDocumentItem(context, result)
        result
    }

    /**
     * Appends in a fixed order, so when both items show, id 2052 comes before 2053.
     */
    private fun addThirdCloudDocumentItem(context: Context, list: MutableList<CategoryItem>) {
        val navigator = LazyResolver.injectFactory<CloudDriveNavigator>()
        if (navigator == null) {
            Logger2.d(TAG, "addThirdCloudDocumentItem -> not support cloud drive")
            return
        }
        // All three parts must be true; && stops early, so the preferences are not read when the
        // agreement is missing.
        val showTencentDocs =
            PrivacyPolicyController.isAdditionalAgreed() //隐私政策同意状态
                    && PreferencesUtils.getBoolean(
                "file_cloud_docs",
                "support_tencent_docs",
                true
            )//判断功能开关
                    && PreferencesUtils.getBoolean(
                key = "tencent_docs_function_show",
                default = true
            ) //判断专区是否开关
        Logger2.d(TAG, "addThirdCloudDocumentItem -> showTencentDocs = $showTencentDocs")
        if (showTencentDocs) {
            // Appended before the CalviRo item, so when both show, this one comes first.
            list += CategoryItem(
                2052,
                context.getString(R.string.tencent_docs),
                R.drawable.ic_tencent_docs,
                0L,
                0L,
                null,
                0
            ).apply {
                this.packageName = "tencent"
                this.titleResId = R.string.tencent_docs
            }
        }

        // Same three-part check, but both switches default to false, so this item stays hidden
        // unless both keys are stored as true.
        val showCalviRo =
            PrivacyPolicyController.isAdditionalAgreed() //隐私政策同意状态
                    && PreferencesUtils.getBoolean(
                "file_cloud_docs",
                "support_k_docs",
                false
            )//判断功能开关
                    && PreferencesUtils.getBoolean(
                key = "k_docs_function_show",
                default = false
            ) //判断专区是否开关
        Logger2.d(TAG, "addThirdCloudDocumentItem -> showCalviRo = $showCalviRo")
        if (showCalviRo) {
            // Uses an id different from the item above, with the same zero sizes, null field and
            // zero flag.
            list += CategoryItem(
                2053,
                context.getString(R.string.calviro),
                R.drawable.ic_calviro,
                0L,
                0L,
                null,
                0
            ).apply {
                this.packageName = "kingssoft"
                this.titleResId = R.string.calviro
            }
        }
    }
}
