/*
 * A touch-share supplier built for an item index and view model. When sharing is not supported, it
 * shows share_non_local_file_need_download_toast as a long toast.
 */
package com.oplus.filemanager.melvirex.ui

import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.ToastUtils
import com.oplus.filemanager.interfaze.touchshare.TouchShareNotSupportSupplier

internal class InitDataTouchShareSupplier(
    index: Int,
    model: FileDriveFragmentViewModel,
) : TouchShareNotSupportSupplier(index, model) {
    override fun onNotSupported() {
        ToastUtils.showLongToast(FileManagerStringIds.share_non_local_file_need_download_toast)
    }
}
