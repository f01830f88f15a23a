package app.refresh

/**
 * Told when a refresh of the recent files from the media store has finished.
 */
interface RecentRefreshListener {
    fun onRefreshed()
}
