/*
 * An action called from a coroutine that shows the short try_again_later toast, just as
 * ShowTryAgainToastAction does.
 */
package com.oplus.filemanager.melvirex.ui

import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.ToastUtils

internal class ShowTryAgainToastSuspend {
    suspend operator fun invoke() {
        ToastUtils.showShortToast(FileManagerStringIds.try_again_later)
    }
}
