package ui.hooks

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.MenuItem
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import app.base.BaseFileBean

/**
 * Unified lifecycle and UI event interceptor.
 * Provides lifecycle callbacks to decouple custom logic from the main Activity.
 */

interface ActivityHook {

    // ==================== Lifecycle ====================

    /**
     * 恢复
     */
    fun onResume(activity: ComponentActivity): Boolean = false
    /**
     * Boolean hooks default to false, so an implementer overrides only the events it handles.
     */
    fun onPathChanged(activity: ComponentActivity, destPath: String): Boolean = false
    /**
     * windowBounds may be null, so implementations must handle a missing rectangle.
     */
    fun onWindowBoundsChanged(activity: ComponentActivity, windowBounds: Rect?): Boolean = false

    fun onCreateOptionsMenu(activity: ComponentActivity): Boolean = false

    /**
     * Customize the menu before it's displayed.
     */
    fun onPrepareMenu(activity: ComponentActivity): Boolean = false

    fun onDestroy2(activity: ComponentActivity): Boolean = false

    fun onStartSelection(activity: ComponentActivity): Boolean = false
    /**
     * Returns nothing, unlike the Boolean hooks, so there is no result to report.
     */
    fun onSelectionCleared(activity: ComponentActivity) { }

    // ==================== Navigation / Back ====================

    /**
     * Intercept navigation up action.
     */
    fun onNavigateUp(activity: ComponentActivity): Boolean = false


    fun onBackPressedHandled(activity: ComponentActivity): Boolean = false

    /**
     * Defaults to false unless an implementer overrides it.
     */
    fun isBackInterceptable(): Boolean { return false }

    /**
     * Provides information from the activity to the interceptor.
     */
    interface ActivityInfoProvider {
        fun getCurrentDirectory(): String
        fun getDisplayPath(): String
        fun getAppContext(): Context
        /**
         * Returns a star-projected list, so callers must check element types themselves.
         */
        fun getSelectedItems(): List<*>
    }

    /**
     * event may be null; mediaIds (the media ids of the files around the clicked one, as strings,
     * for the viewer to page through) defaults to null when none are passed.
     */
    fun onFileClick(
        activity: ComponentActivity,
        file: BaseFileBean,
        event: MotionEvent?,
        mediaIds: ArrayList<*>? = null
    ): Boolean = false

    fun onRefresh(activity: ComponentActivity): Boolean = false


    fun onFileOpened(
        activity: ComponentActivity,
        path: String?,
        mimeType: String?
    ): Boolean = false

    fun onFolderOpened(activity: ComponentActivity, destPath: String): Boolean = false

    fun onPermissionResult(
        activity: ComponentActivity,
        requestCode: Int,
        permissions: List<*>?
    ): Boolean = false

    fun onBottomBarShown(activity: ComponentActivity): Boolean = false

    /**
     * Adds no members of its own and is usable wherever a SelectionListener is expected.
     */
    interface ExtendedSelectionListener : SelectionListener

    interface SelectionListener {
        /**
         * Every callback defaults to a no-op, so listeners implement only the ones they need.
         */
        fun onSelectionChanged(size: Int) {}
        fun onItemChecked(position: Int, checked: Boolean, payload: Any?) {}
        fun onItemRemoved(position: Int) {}
    }

    /**
     * The default does nothing, so a listener is dropped unless an implementer stores it.
     */
    fun addSelectionListener(listener: SelectionListener){}

    fun onActionModeStarted(activity: ComponentActivity): Boolean  = false
    fun onMenuItemSelected(activity: ComponentActivity, item: MenuItem): Boolean = false

    /**
     * The default does nothing, so an interceptor is dropped unless an implementer keeps it.
     */
    fun addInterceptor(interceptor: ActivityHook) {}

    fun onRenameRequested(activity: ComponentActivity, destPath: String, fileName: String): Boolean =
        false

    fun onSearchOpened(activity: ComponentActivity): Boolean = false

    fun onSearchClosed(activity: ComponentActivity): Boolean = false

    fun onSearchQueryChanged(activity: ComponentActivity, currentPath: String): Boolean = false

}
