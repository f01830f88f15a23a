/*
 * Walks a descriptor's element descriptors in index order, counting down the elements still to
 * return.
 */
package app.serial

import kotlinx.serialization.descriptors.SerialDescriptor

class DescriptorElementIterator(
    private val descriptor: SerialDescriptor,
) : Iterator<SerialDescriptor>
{
    private var index: Int = descriptor.elementsCount

    override fun next(): SerialDescriptor {
        // With 3 elements, index runs 3, 2, 1, so this yields elements 0, 1 and 2.
        val elementIndex = descriptor.elementsCount - index
        val elementDesc = descriptor.getElementDescriptor(elementIndex)
        index--
        return elementDesc
    }

    override fun hasNext(): Boolean {
        return index > 0
    }
}
