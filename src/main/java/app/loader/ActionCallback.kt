package app.loader

/**
 * A page that lists folders: files dropped on one of its folders are announced with the folder's
 * path before the folder opens.
 */
interface ActionCallback {
    fun onPathSelected(path: String)
}
