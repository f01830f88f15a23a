package log

/** Configures the app's logging at start. */
interface LogController {
    fun configure(enable: Boolean, tag: String, writeToFile: Boolean)
}
