/*
 * Returns the supplier's current value, asked afresh on every check.
 */
package app.backpress

import java.util.function.BooleanSupplier

class SelectorChecker(val selector: BooleanSupplier) : BackChecker {

    override fun check(): Boolean = selector.asBoolean
}
