/*
 * Maps an input error code to a message from FileManagerStringIds. Code 1 formats its message with
 * the disallowed characters passed as an argument. Code 2 and any unlisted code give the
 * unsupported-character text. Codes 8 and 9 give the upper-limit and folder-exists texts.
 */
package com.velvatra.common.utils

import android.content.res.Resources
import com.velvatra.common.FileManagerStringIds

object InputErrorUtils {
    @JvmStatic
    fun getErrorMessage(error: Int, resources: Resources): String {
        return when (error) {
            1 -> {
                resources.getString(
                    FileManagerStringIds.error_symbol_in_input_text,
                    " \\ / : * ? \" < > |"
                )
            }

            2 -> {
                resources.getString(FileManagerStringIds.unsupported_input_the_char)
            }

            8 -> {
                resources.getString(FileManagerStringIds.input_over_upper_limit)
            }

            9 -> {
                resources.getString(FileManagerStringIds.toast_folder_exist)
            }

            else -> resources.getString(FileManagerStringIds.unsupported_input_the_char)
        }
    }
}
