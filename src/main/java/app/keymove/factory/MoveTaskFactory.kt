/*
 * Builds tasks and fragments from three abstract hooks; the default createFragmentFor resolves a
 * type, creates the fragment and then opens the file in it.
 */
package app.keymove.factory

import android.content.Context
import app.base.BaseFileBean
import app.selection.SelectionItem

interface MoveTaskFactory {
    fun newTask(): SelectionHost
    fun resolveType(context: Context, fileBean: BaseFileBean): Int
    fun createFragment(type: Int): PathActions

    fun createTask(selection: List<Any>): SelectionHost {
        // Entries that are not SelectionItem are dropped before the task receives them.
        return newTask().apply { setSelectedFiles(selection.filterIsInstance<SelectionItem>()) }
    }

    fun createFragmentFor(context: Context, fileBean: BaseFileBean): PathActions {
        val type = resolveType(context, fileBean)
        val fragment = createFragment(type)
        fragment.handleFileOpen(context, fileBean)
        return fragment
    }
}
