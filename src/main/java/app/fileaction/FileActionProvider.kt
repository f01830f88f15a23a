package app.fileaction

import android.content.Context

import androidx.lifecycle.Lifecycle

import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.lifecycle.FragmentNavigator

import ui.hooks.ActionHandle
import ui.hooks.ActivityHook

interface FileActionProvider : FragmentNavigator {

    fun bindLifecycle(lifecycle: Lifecycle, viewModel: BaseSelectionViewModel): ActivityHook

    fun isSupported(actionType: Any?): Boolean

    // Arguments left out take their defaults: confirm false, offset 0, count 0 and flag false.
    // Context and files are always passed as given.
    fun getFileActionDelete(
        context: Context,
        files: List<BaseFileBean>,
        confirm: Boolean = false,
        offset: Int = 0,
        count: Int = 0,
        flag: Boolean = false
    ): ActionHandle?

    fun onCreate(context: Context)

    fun onDestroy(context: Context)

    fun resolveFileName(path: String, name: String?, callback: ResultListener): String?
}
