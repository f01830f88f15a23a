package serialization.extensions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.e_2

@Suppress("UNCHECKED_CAST")
public fun <T : Any> KSerializer<T>.nullable(): KSerializer<T?> =
    if (!descriptor.isNullable) e_2(this) else this as KSerializer<T?>
