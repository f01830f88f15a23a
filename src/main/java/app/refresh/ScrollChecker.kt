package app.refresh

/**
 * The pull-to-refresh layouts' edge check, under the name the refresh package uses.
 */
typealias ScrollChecker = app.scroll.ScrollEdgeChecker
