/*
 * Forwards single-picker queries and commands to a "FileChoose" component through ActionRequest,
 * but only when OsStitchHelper reports that component as present. Each method returns early on a
 * null context, and the query answers false when the component is absent.
 */
package com.oplus.filemanager.action

import android.content.Context
import com.inno.ostitch.OsStitchHelper
import request.ActionRequest

object FileChooseAction {

    /**
     * Presence is checked once, on first access, and then cached for the lifetime of the object.
     */
    val mHasComponent: Boolean by lazy {
        OsStitchHelper.hasComponent("FileChoose")
    }

    fun isSinglePickerActivity(context: Context?): Boolean {
        context ?: return false
        return if (mHasComponent) {
            var resultValue =
                ActionRequest.ActionRequestBuilder("FileChoose", "isSinglePickerActivity")
                    .args(context)
                    .build().execute<Boolean>()
            // A null result from the component is treated as false.
            resultValue ?: false
        } else {
            false
        }
    }

    fun singlePickerOnBackPressed(context: Context?) {
        context ?: return
        if (mHasComponent) {
            ActionRequest.ActionRequestBuilder("FileChoose", "singlePickerOnBackPressed")
                .args(context)
                .build().execute<Void>()
        }
    }

    fun singlePickerTransformToPickerFragment(context: Context?, path: String) {
        context ?: return
        if (mHasComponent) {
            ActionRequest.ActionRequestBuilder(
                "FileChoose",
                "singlePickerTransformToPickerFragment"
            ).args(context, path)
                .build().execute<Void>()
        }
    }
}
