package ui.hooks

/**
 * A running file action (delete, encrypt, ...) as its caller holds it. An action is started with
 * execute or show, whichever it implements; the other hands on to it.
 */
interface ActionHandle {
    fun execute(callback: ActionCallback): ActionHandle = show(callback)

    fun show(callback: ActionCallback): ActionHandle = execute(callback)

    fun isShowing(): Boolean = false

    fun isBusy(): Boolean = isShowing()

    fun hideDialog() {}

    fun cancel()
}
