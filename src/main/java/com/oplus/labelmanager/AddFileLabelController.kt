/*
 * Shows the add-label dialog as a tagged fragment and lets a caller re-attach its dismiss listener
 * or ask whether the dialog is showing, always finding the dialog by
 * ADD_LABEL_DIALOG_FRAGMENT_TAG. The controller observes the given lifecycle and clears its
 * listener on destroy.
 */
package com.oplus.labelmanager

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

import com.garberex.appcompat.panel.f_2
import com.velvatra.common.controller.BaseLifeController
import com.velvatra.common.utils.FileLogger

import app.base.BaseFileBean

/*
 * AddFileLabelController is created for add label panel for files
 */
class AddFileLabelController(lifecycle: Lifecycle) : BaseLifeController {

    private var dialog: AddLabelDialog? = null

    init {
        lifecycle.addObserver(this)
    }

    companion object {
        private const val TAG = "AddFileLabelController"
        const val ADD_LABEL_DIALOG_FRAGMENT_TAG = "ADD_LABEL_DIALOG_FRAGMENT_TAG"
    }

    fun isDialogShowing(fragmentManager: FragmentManager): Boolean {
        // Returns false when no fragment has the tag, when that fragment is not an AddLabelDialog,
        // or when its dialog is null.
        return (fragmentManager.findFragmentByTag(ADD_LABEL_DIALOG_FRAGMENT_TAG) as? AddLabelDialog)
            ?.dialog?.isShowing ?: false
    }

    fun setDismissListener(fragmentManager: FragmentManager, listener: f_2.g_2?) {
        (fragmentManager.findFragmentByTag(ADD_LABEL_DIALOG_FRAGMENT_TAG) as? AddLabelDialog)?.let {
            FileLogger.debugWithTag(TAG, "setOnDismissListener $it")
            it.Q1(listener)
        }
    }

    fun showDialog(
        fragmentManager: FragmentManager,
        fileList: ArrayList<BaseFileBean>,
        listener: f_2.g_2? = null
    ) {
        try {
            val curDialog = fragmentManager.findFragmentByTag(ADD_LABEL_DIALOG_FRAGMENT_TAG)
            (curDialog as? AddLabelDialog)?.let {
                // An existing dialog is removed synchronously and then reused below. Once removed
                // it is no longer added, so showPanel takes its show path again.
                fragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
            }
            dialog = (curDialog as? AddLabelDialog) ?: AddLabelDialog().apply {
                O1(false)
            }
            dialog?.apply {
                mFileList = fileList
                showPanel(fragmentManager, ADD_LABEL_DIALOG_FRAGMENT_TAG)
                Q1(listener)
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "Failed to show dialog:error=${e.message}")
        }
    }

    override fun onDestroy() {
        // Passing null to Q1 and dropping the reference keeps the dialog from holding the caller's
        // listener after destroy.
        dialog?.Q1(null)
        dialog = null
    }

}
