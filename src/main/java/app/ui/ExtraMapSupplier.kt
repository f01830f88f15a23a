/*
 * Returns a fresh, empty, insertion-ordered map on every call.
 */
package app.ui

internal object ExtraMapSupplier : () -> Map<String, Any?> {
    override fun invoke(): Map<String, Any?> = LinkedHashMap()
}
