/*
 * Shows a long toast about non-local files needing a download when the base class reports that
 * sharing isn't supported. It hands the base a fixed code and the view model.
 */
package com.oplus.filemanager.category.remotedevice

import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.ToastUtils
import com.oplus.filemanager.interfaze.touchshare.TouchShareNotSupportSupplier

class NonLocalFileNotSupportSupplier(
    model: CategoryRemoteFileViewModel,
) : TouchShareNotSupportSupplier(1010001, model) {

    override fun onNotSupported() {
        // Only the toast is shown here; any other handling stays in the base class.
        ToastUtils.showLongToast(FileManagerStringIds.share_non_local_file_need_download_toast)
    }
}
