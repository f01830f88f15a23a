package loader

/**
 * A page that reloads what it shows for a path, for example after a file there was renamed.
 */
interface FileLoader {
    fun loadPath(path: String)
}
