/*
 * Returns a fresh, empty, insertion-ordered map with nullable keys on every call.
 */
package app.ui

internal object LinkedMapSupplier : () -> Map<Any?, Any?> {
    override fun invoke(): Map<Any?, Any?> = LinkedHashMap()
}
