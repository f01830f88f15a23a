/*
 * Collects the view model's UI state through a CategoryListCollector. It returns early if either
 * the view model or its flow is null.
 */
package com.oplus.filemanager.main.ui.category

import com.velvatra.common.utils.FileLogger

private suspend fun startObserveCoroutine(fragment: MainCategoryFragment) {
    FileLogger.infoWithTag("MainCategoryFragment", "launchAndRepeatWithViewLifecycle callback")
    val vm = fragment.viewModel ?: return

    val flow = vm.uiState ?: return

    flow.collect(CategoryListCollector(fragment))
}
