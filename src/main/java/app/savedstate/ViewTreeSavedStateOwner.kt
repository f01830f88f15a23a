package app.savedstate

import androidx.savedstate.SavedStateRegistryOwner
import android.view.View

/**
 * 为给定的 View 设置 [SavedStateRegistryOwner]，保存在 View 的 tag 中。
 *
 * @param [owner] 在视图层次结构的树状中要设置的 [SavedStateRegistryOwner]
 */
fun View.setViewTreeSavedStateOwner(owner: SavedStateRegistryOwner) {
    // Replaces any owner stored earlier on this view under the same id.
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
