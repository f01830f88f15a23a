package app.search.result

/**
 * Event of the third-app file search switch, sent on "third_app_search_switch_change" when the switch
 * is turned on (status 1) or off (status 2); the app-switch listener rebuilds its config on it.
 */
data class SearchSwitchEvent(val status: Int)
