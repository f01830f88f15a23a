package com.velvatra.common.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.velvatra.common.FileManagerStringIds

/** Dialogs the list pages open on their own. */
object DialogUtils {

    /**
     * Asks where an archive is decompressed: item 0 into its current folder, item 1 into a folder
     * the user chooses; [listener] gets the item. An empty [title] leaves the dialog untitled, an
     * empty [message] leaves it without a message.
     */
    @JvmStatic
    fun createDecompressPathDialog(
        activity: Activity,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener,
        title: String,
        message: String = ""
    ): Dialog {
        val items = arrayOf<CharSequence>(
            activity.getString(FileManagerStringIds.decompress_to_current_folder),
            activity.getString(FileManagerStringIds.choose_path)
        )
        val builder = COUIAlertDialogBuilder(activity).setItems(items, listener).setCancelable(cancelable)
        if (title.isNotEmpty()) {
            builder.setTitle(title)
        }
        if (message.isNotEmpty()) {
            builder.setMessage(message)
        }
        return builder.show()
    }
}
