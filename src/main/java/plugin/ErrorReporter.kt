package plugin

/**
 * The host app's error reporter on a network client: the SDK looks it up when the cloud config
 * reports an unexpected exception (and [app.net.plugin.ErrorLogging] when it logs an error).
 */
interface ErrorReporter
