/*
 * Finds the contextual serializer's descriptor for a descriptor's class. The result is null when
 * the descriptor is not an l_2 or when getContextual returns null for its class.
 */
package app.serial

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.l_2
import module.SerializersModule
import kotlin.reflect.KClass

internal val SerialDescriptor.serialClass: KClass<*>?
    get() = if (this !is l_2) null else g().serialClass

internal fun SerializersModule.getSerializerDescriptor(descriptor: SerialDescriptor): SerialDescriptor? {
    val innerClass = descriptor.serialClass
    val serializer = if (innerClass == null) null else getContextual(innerClass)

    return serializer?.descriptor
}
