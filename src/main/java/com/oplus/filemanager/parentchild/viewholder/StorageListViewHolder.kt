package com.oplus.filemanager.parentchild.viewholder

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import app.sidebar.SideCategory
import com.oplus.filemanager.main.ui.uistate.StorageState

/**
 * The side menu's browser panel: the storages a browser page can open (bound like the storage
 * panel), enabled only while browsing is possible.
 */
class StorageListViewHolder(
    activity: ComponentActivity,
    itemView: View,
    context: Context,
    onItemViewBind: (View?, SideCategory, StorageState?) -> Unit
) : RecyclerView.ViewHolder(itemView) {
    private val storagePanel = SideNavigationViewHolder(itemView, context, activity, onItemViewBind)
    var browserId: Long = -1L
        private set

    fun bind(storages: List<Any>, id: Long, editMode: Boolean, enabled: Boolean) {
        updateStorageList(storages)
        updateState(id, enabled && !editMode)
    }

    fun updateStorageList(storages: List<Any>) {
        storagePanel.bindStorages(itemView, storages.filterIsInstance<StorageState>())
    }

    fun updateState(id: Long, enabled: Boolean) {
        browserId = id
        itemView.isEnabled = enabled
        itemView.alpha = if (enabled) 1f else DISABLED_ALPHA
    }

    companion object {
        private const val DISABLED_ALPHA = 0.26f
    }
}
