/*
 * Wraps one mutable boolean, reachable as a property or through get and set.
 */
package app.dns2

class FlagHolder(
    var enabled: Boolean = false
) {
    fun get(): Boolean = enabled
    fun set(value: Boolean) {
        enabled = value
    }
}
