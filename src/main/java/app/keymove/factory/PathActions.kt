package app.keymove.factory

import app.fold.FoldConfig
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import app.base.BaseFileBean
import ui.hooks.ActivityHook

/**
 * A preview page for one file, as MoveTaskFactory.createFragment makes it for the preview pane.
 */
interface PathActions {
    fun getFragment(): Fragment

    fun setListener(listener: ActivityHook.SelectionListener)

    fun setInterceptor(interceptor: ActivityHook)

    fun getOperationList(): List<BaseFileBean>

    fun onUIConfigChanged(configList: Collection<FoldConfig>)

    fun getSafeContext(): Context

    fun cacheSelectedPaths(opId: Int, selectedPaths: List<String>?)

    fun pressBack(): Boolean

    /** Shows the file in this page; false when the page can't show it. */
    fun handleFileOpen(context: Context, fileBean: BaseFileBean): Boolean

    fun getTitle(): String

    fun getSecondaryText(): String

    /** Told when the page leaves its host: a page that plays media lets go of its player. */
    fun unregisterFilePathListener() {}

    /** Told when the user clicks the path of the previewed file. */
    interface PathClickListener {
        fun onClickFilePath(view: View, fullPath: String?)
    }
}
