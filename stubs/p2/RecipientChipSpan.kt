// Stand-in for the recipient-chips library's chip span: draws the chip's image in place of its
// text, shifted down by its offset.
package p2

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import o2.ContactEntry

open class RecipientChipSpan(drawable: Drawable, private val entry: ContactEntry) :
    ImageSpan(drawable, ALIGN_BOTTOM), ChipSpanInfo {

    private var deleteRect = Rect()
    private var offset = 0f

    override fun getEntry(): ContactEntry = entry

    override fun getChipRect(): Rect = drawable.bounds

    override fun getDeleteRect(): Rect = deleteRect

    override fun setDeleteRect(rect: Rect) {
        deleteRect = rect
    }

    override fun setOffset(offset: Float) {
        this.offset = offset
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        canvas.save()
        canvas.translate(0f, offset)
        super.draw(canvas, text, start, end, x, top, y, bottom, paint)
        canvas.restore()
    }
}
