/*
 * Gives each ViewModelStoreOwner one LoaderController that survives configuration changes; all of
 * its loaders are destroyed when the ViewModel is cleared.
 */
package com.velvatra.common.controller

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.base.BaseViewModel

/**
 * ViewModel holding a [LoaderController]
 */
class LoaderViewModel : BaseViewModel() {
    private var controller: LoaderController? = null

    val loaderController: LoaderController
        get() {
            // Created on first access, so onCleared does nothing if the controller was never
            // requested.
            if (controller == null) {
                controller = LoaderController()
            }
            return controller!!
        }


    companion object {
        /**
         * ViewModelProvider returns the same LoaderViewModel for the same owner, so repeated calls
         * share one controller.
         */
        fun getLoaderController(owner: ViewModelStoreOwner): LoaderController {
            return ViewModelProvider(owner).get(LoaderViewModel::class.java).loaderController
        }

    }

    override fun onCleared() {
        super.onCleared()
        controller?.destroyAll()
    }
}
