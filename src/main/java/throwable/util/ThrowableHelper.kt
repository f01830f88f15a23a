/*
 * Reaches Throwable.addSuppressed through reflection. The nested object looks up both methods once
 * among Throwable's public methods. addSuppressed does nothing when no matching method was found,
 * and otherwise attaches exception to cause. Both hooks are open, and defaultRandom returns
 * Random.Default.
 */
package throwable.util

import java.lang.reflect.Method
import kotlin.random.Random

abstract class ThrowableHelper {

    // addSuppressed/getSuppressed are looked up by reflection once
    object SuppressedMethods {

        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            addSuppressedMethod = methods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java }
            getSuppressedMethod = methods.firstOrNull { it.name == "getSuppressed" }
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun defaultRandom(): Random = Random.Default
}
