package ui.hooks

/**
 * What an ActionHandle reports to its caller. A finished action reaches onDialogResult and a
 * cancelled one onDialogClosed, unless the caller overrides the first two.
 */
interface ActionCallback {
    fun isBusy(): Boolean = false

    fun interceptDismiss(): Boolean = false

    fun onDialogResult(success: Boolean, extra: Any?) {}

    fun onDialogClosed() {}

    fun onFinished(success: Boolean, result: Any? = null) = onDialogResult(success, result)

    fun onCancelled() = onDialogClosed()
}
