/*
 * Runnable that renames the running thread to threadName, then runs delegate.
 */
package app.thread

open class NamedRunnable(
    var delegate: Runnable,
    var tag: String,
    var callback: ((String) -> Unit)? = {}
) : Runnable {

    var threadName: String = ""

    override fun run() {
        Thread.currentThread().name = threadName
        delegate.run()
    }
}
