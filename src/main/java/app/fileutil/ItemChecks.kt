package app.fileutil

import app.transfer.TransferProgress

// 16 is the video file type code
fun TransferProgress.isSpecialItem(): Boolean {
    // state holds the file type code when the item comes from toFileItem.
    return state == 16
}
