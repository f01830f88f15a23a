package app.loader

import android.view.DragEvent
import android.view.View

/**
 * An activity that takes part in dragging files: it sees each drag event first and answers
 * whether it handled it (null when it has no opinion).
 */
interface ActionListener {
    fun handleDragEvent(event: DragEvent?): Boolean?

    /**
     * Reloads the page's list, for example after a drop into it. Activities take BaseVMActivity's
     * refreshData, so this has no body of its own.
     */
    fun refreshData()

    /** The item views being dragged, animated back when a drop is refused; null when none. */
    val dragItemViews: List<View>?
        get() = null

    /** The mime type the page's dragged files carry, or null. */
    val dragMimeType: String?
        get() = null

    /** Whether the page takes drops at the moment. */
    fun canHandleDrop(): Boolean = true

    /** The id of the page shown now, matched against the dragged files' mime type; null when any. */
    val currentPageId: String?
        get() = null

    /** Told when a drag starts or ends over the page. */
    fun onDragStateChanged() {}
}
