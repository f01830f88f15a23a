package app.perf

/**
 * A platform performance service that file operations ask for a boost: one scene action while
 * copying or cutting, another while compressing or decompressing, released when they end.
 */
interface PerfActions {
    fun getZipUnzipAction(): String

    fun getCopyCutAction(): String

    /**
     * Asks for the boost of [action] for at most [durationMs] milliseconds.
     */
    fun setSceneAction(action: String, durationMs: Int)

    fun release()
}
