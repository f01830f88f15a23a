package dmp

/** The search index service as the start uses it. */
interface DmpSearchApi {
    /** Starts the index service once the app switch state is loading. */
    fun start()
}
