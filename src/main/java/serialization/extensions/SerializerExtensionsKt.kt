/*
 * Makes a serializer accept null, returning it unchanged when its descriptor is already nullable.
 */
package serialization.extensions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable

@Suppress("UNCHECKED_CAST")
public fun <T : Any> KSerializer<T>.nullable(): KSerializer<T?> =
    if (!descriptor.isNullable) this.nullable else this as KSerializer<T?>
