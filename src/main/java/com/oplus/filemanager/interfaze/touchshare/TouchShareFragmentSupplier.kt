/*
 * Supplies a list page's files to tap share. While a preview is showing, it offers the previewed
 * file. Otherwise it offers the view model's selection. It leaves the intercept decision to
 * TouchShareInterceptor, passing the held activity and hook.
 */
package com.oplus.filemanager.interfaze.touchshare

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import com.velvatra.common.utils.Logger2
import ui.hooks.ActivityHook
import preview3.PreviewState

internal open class TouchShareFragmentSupplier(
    id: Int,
    var activity: Activity?,
    viewModel: BaseSelectionViewModel?,
    private var hook: ActivityHook?,
) : TouchShareSupplier(id, viewModel) {

    override fun shouldIntercept(): Boolean {
        return TouchShareInterceptor.INSTANCE.shouldIntercept(activity, hook)
    }

    /**
     * Registration is also blocked while there is nothing to share, so an empty page never
     * registers.
     */
    override val isRegisterBlocked: Boolean
        get() = super.isRegisterBlocked || get().isEmpty()

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Clearing these references after destruction stops the supplier from keeping the
        // activity, view model and hook alive.
        activity = null
        viewModel = null
        hook = null
    }

    override fun get(): List<BaseFileBean> {
        // current preview file
        if (PreviewState.isPreviewVisible()) {
            val file = viewModel?.extraLiveData?.value
            Logger2.debugWithTag("TouchShareSupplier", "get previewFile:$file")
            if (file != null) {
                return listOf(file)
            }
        }
        // current selection
        return viewModel?.getSelectedItems() ?: emptyList()
    }
}
