/*
 * Loads super app items on the given dispatcher, lets the model sort them, and publishes them to
 * its LiveData.
 */
package com.oplus.filemanager.main.ui.category

import com.velvatra.common.MyApplication
import com.oplus.filemanager.main.ui.usecase.GetSuperAppItemsUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SuperAppFlowCollector(
    private val dispatcher: CoroutineDispatcher,
    private val model: MainCategoryViewModel
) {
    suspend fun collect() {
        withContext(dispatcher) {
            val superAppItems = GetSuperAppItemsUseCase(MyApplication.appContext).invoke()
            model.sortSuperAppItems(superAppItems)
            // postValue is callable off the main thread; rapid posts may coalesce so observers see
            // only the latest list.
            model.superAppItems.postValue(superAppItems)
        }
    }
}
