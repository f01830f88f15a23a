package app.loader

import android.view.DragEvent

/**
 * An activity that takes part in dragging files: it sees each drag event first and answers
 * whether it handled it (null when it has no opinion).
 */
interface ActionListener {
    fun handleDragEvent(event: DragEvent?): Boolean?
}
