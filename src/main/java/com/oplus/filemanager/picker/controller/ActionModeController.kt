package com.oplus.filemanager.picker.controller

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.oplus.filemanager.R
import com.oplus.filemanager.picker.PickerActivity

/**
 * The picker panel's bottom bar: the selected count (tapping it shows the selection) and the
 * confirm button, which hands the selection back or, when a folder is asked for, the folder
 * being browsed.
 */
class ActionModeController(lifecycle: Lifecycle) : DefaultLifecycleObserver {
    private var actionBar: View? = null
    private var countButton: TextView? = null
    private var confirmButton: TextView? = null
    private var actionListener: PickerCallback? = null
    private var folderMode = false
    private var currentPath: String? = null
    private var selectedCount = 0

    init {
        lifecycle.addObserver(this)
    }

    fun initView(activity: Activity, rootView: ViewGroup) {
        folderMode = (activity as? PickerActivity)?.isCreateOrTreeMode() == true
        actionBar = rootView.findViewById(R.id.picker_tool_bar)
        countButton = rootView.findViewById(R.id.picker_selected_count)
        confirmButton = rootView.findViewById(R.id.picker_confirm)
        countButton?.visibility = if (folderMode) View.GONE else View.VISIBLE
        countButton?.setOnClickListener { actionListener?.onConfirm() }
        confirmButton?.setOnClickListener {
            if (folderMode) {
                currentPath?.let { path -> actionListener?.onPathChanged(path) }
            } else {
                actionListener?.onCancel()
            }
        }
        updateSelectedCount(selectedCount)
    }

    fun setActionListener(listener: PickerCallback?) {
        actionListener = listener
    }

    fun setActionBarVisibility(visibility: Int) {
        actionBar?.visibility = visibility
    }

    fun updateNavigationBarHeight(height: Int) {
        actionBar?.let { it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, height) }
    }

    fun updateSelectedCount(count: Int) {
        selectedCount = count
        countButton?.let { it.text = it.context.getString(R.string.picker_selected_count, count) }
        countButton?.isEnabled = count > 0
        confirmButton?.isEnabled = if (folderMode) currentPath != null else count > 0
    }

    /** The folder now browsed; [resetFirst] starts the path over from it. */
    fun updateCurrentPath(path: String?, resetFirst: Boolean) {
        if (resetFirst || path != null) {
            currentPath = path
        }
        updateSelectedCount(selectedCount)
    }

    /** A single file picked by a tap: it is the result. */
    fun onPathSelected(path: String) {
        actionListener?.onItemSelected(path, true, null)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        actionListener = null
        owner.lifecycle.removeObserver(this)
    }
}
