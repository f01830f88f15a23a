/*
 * Declares the remote file preview contract: the companion factory builds the default
 * implementation from a fragment, lifecycle owner and view model, and callers then bindView and
 * later release.
 */
package com.oplus.filemanager.preview.remote

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

interface RemoteFilePreview {

    fun bindView(views: RemotePreviewViews)

    fun release()

    companion object RemoteFilePreviewFactory {

        /** Creates the default remote preview implementation. */
        fun create(
            fragment: Fragment,
            lifecycleOwner: LifecycleOwner,
            previewModel: RemotePreviewViewModel
        ): RemoteFilePreview = RemoteFilePreviewImpl(fragment, lifecycleOwner, previewModel)
    }
}
