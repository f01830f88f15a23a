/*
 * Receives item clicks and long clicks by view and position. Both CategoryItem callbacks have
 * empty default bodies.
 */
package app.loader

import android.view.View

import filemanager.category.CategoryItem

interface OnRecyclerItemClickListener {
    fun onItemClick(
        view: View,
        position: Int
    )

    fun onItemLongClick(
        view: View,
        position: Int
    )

    fun onSuperAppItemClick(data: CategoryItem) {
    }

    fun onSuperAppItemSwitchClick(dataList: List<CategoryItem>) {
    }
}
