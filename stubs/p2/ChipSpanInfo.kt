// Stand-in for the recipient-chips library's chip interface: the entry a chip stands for, the
// area it draws in and the area of its delete mark.
package p2

import android.graphics.Rect
import o2.ContactEntry

interface ChipSpanInfo {
    fun getEntry(): ContactEntry

    fun getChipRect(): Rect

    fun getDeleteRect(): Rect

    fun setDeleteRect(rect: Rect)

    fun setOffset(offset: Float)
}
