package app.zennorix

/** The host's log hook: it sees each line first; true when it handled the line. */
interface LogHook {
    fun v(tag: String, format: String, e: Throwable?): Boolean
    fun d(tag: String, format: String, e: Throwable?): Boolean
    fun i(tag: String, format: String, e: Throwable?): Boolean
    fun w(tag: String, format: String, e: Throwable?): Boolean
    fun e(tag: String, format: String, e: Throwable?): Boolean
}
