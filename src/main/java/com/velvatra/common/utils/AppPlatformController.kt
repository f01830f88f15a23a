/*
 * Shows an app-disabled dialog for a package whose name is picked by OS version, and keeps one
 * dialog at a time. When a lifecycle owner is given, its onDestroy dismisses and drops the dialog.
 */
package com.velvatra.common.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import com.velvatra.common.R
import com.velvatra.common.controller.BaseLifeController
import app.compat2.PropertyCompat

class AppPlatformController(owner: LifecycleOwner?) {

    private var dialog: AlertDialog? = null

    /**
     * Computed on first read and then cached, so the version check runs once per instance.
     */
    private val packageNameLazy by lazy {
        if (PropertyCompat.osVersionCode < 22) {
            "com.heytap.appplatform"
        } else {
            "com.oplus.appplatform"
        }
    }

    val packageName: String
        get() = packageNameLazy

    init {
        // With a null owner no observer is added, and nothing here dismisses the dialog.
        owner?.lifecycle?.addObserver(
            object : BaseLifeController {
                override fun onDestroy() {
                    dialog?.let {
                        it.dismiss()
                        dialog = null
                    }
                }
            }
        )
    }

    fun showDisableDialog(activity: Activity) {
        // Returns early only while the earlier dialog is visible; a hidden one is replaced by a
        // new dialog.
        dialog?.let {
            if (it.isShowing) {
                return
            }
        }

        KtAppUtils.showAppDisabledDialog(
            activity,
            packageName,
            R.string.private_safe_disable_message
        ).let { dialog = it }
    }
}
