package app.loader

import androidx.lifecycle.MutableLiveData

import app.base.BaseViewModel
import app.base.ContentObservers

import com.velvatra.common.controller.LoaderCallbacks

abstract class BaseLoaderCallbacks(
    viewModel: BaseViewModel,
    mLoadingState: MutableLiveData<Int>
) : LoaderCallbacks {

    var viewModel: BaseViewModel? = viewModel
        private set
    private var loader: ContentObservers? = null
    val loadingState: MutableLiveData<Int> = mLoadingState

    /**
     * Keeps the created loader so getLoader can return it until onLoadDestroy clears it.
     */
    final override fun onCreateLoader(): ContentObservers {
        return createLoader(viewModel).also { loader = it }
    }

    abstract fun createLoader(baseViewModel: BaseViewModel?): ContentObservers

    /**
     * loadingState codes: 0 means started, 1 means complete, 2 means canceled.
     */
    final override fun onLoadStart() {
        loadingState.value = 0
    }

    final override fun onLoadCanceled() {
        loadingState.value = 2
    }

    override fun onLoadComplete(data: Any?) {
        loadingState.value = 1
        deliverResult(viewModel, data)
    }

    abstract fun deliverResult(baseViewModel: BaseViewModel?, data: Any?)

    fun getLoader(): ContentObservers? {
        return loader
    }

    /**
     * Drops both references, so a later onLoadComplete passes a null view model to deliverResult.
     */
    override fun onLoadDestroy() {
        loader = null
        viewModel = null
    }
}
