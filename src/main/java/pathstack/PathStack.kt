package pathstack

import java.util.LinkedList

/**
 * The folders a picker went down through, the current one on top, each with the list position
 * and offset it was left at, so going back restores the scroll.
 */
open class PathStack {
    private val entries = LinkedList<PathInfo>()

    class PathInfo(val path: String?, val position: Int = 0, val offset: Int = 0)

    val size: Int
        get() = entries.size

    /** Bottom first: get(size - 1) is the current folder. */
    fun get(index: Int): PathInfo? = entries.getOrNull(index)

    /** A folder already on top is not pushed twice. */
    fun push(info: PathInfo) {
        if (entries.lastOrNull()?.path != info.path) {
            entries.addLast(info)
        }
    }

    /** Drops the current folder; null when only the first one is left. */
    fun pop(): PathInfo? = if (entries.size > 1) entries.removeLast() else null

    fun peek(): PathInfo? = entries.lastOrNull()

    /** Starts over from [path]. */
    fun reset(path: String) {
        entries.clear()
        entries.addLast(PathInfo(path))
    }
}
