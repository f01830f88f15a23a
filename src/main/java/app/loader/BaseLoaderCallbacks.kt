package app.loader

import androidx.lifecycle.MutableLiveData

import app.base.BaseViewModel
import app.base.ContentObservers

import com.velvatra.common.controller.LoaderCallbacks

/**
 * Loader callbacks of a view model [VM] whose loader delivers a result of type [R]: the loading
 * state goes to [loadingState], the result to [deliverResult].
 */
abstract class BaseLoaderCallbacks<VM : BaseViewModel, R>(
    viewModel: VM,
    mLoadingState: MutableLiveData<Int>
) : LoaderCallbacks {

    var viewModel: VM? = viewModel
        private set

    /** The loader made by createLoader, until onLoadDestroy clears it. */
    var loader: ContentObservers? = null
        private set
    val loadingState: MutableLiveData<Int> = mLoadingState

    /**
     * Keeps the created loader so [loader] returns it until onLoadDestroy clears it.
     */
    final override fun onCreateLoader(): ContentObservers? {
        return createLoader(viewModel).also { loader = it }
    }

    abstract fun createLoader(viewModel: VM?): ContentObservers?

    /**
     * loadingState codes: 0 means started, 1 means complete, 2 means canceled.
     */
    final override fun onLoadStart() {
        loadingState.value = 0
    }

    final override fun onLoadCanceled() {
        loadingState.value = 2
    }

    @Suppress("UNCHECKED_CAST")
    override fun onLoadComplete(data: Any?) {
        loadingState.value = 1
        deliverResult(viewModel, data as R?)
    }

    abstract fun deliverResult(viewModel: VM?, result: R?)

    /**
     * Drops both references, so a later onLoadComplete passes a null view model to deliverResult.
     */
    override fun onLoadDestroy() {
        loader = null
        viewModel = null
    }
}
