/*
 * Wraps a descriptor's elements as an Iterable. Each iterator() call makes a fresh iterator, so
 * the elements can be walked again.
 */
package app.serial

import kotlinx.serialization.descriptors.SerialDescriptor

public fun SerialDescriptor.asIterable(): Iterable<SerialDescriptor> = this.run {
    object : Iterable<SerialDescriptor> {
        override fun iterator(): Iterator<SerialDescriptor> {
            return DescriptorElementIterator(this@asIterable)
        }
    }
}
