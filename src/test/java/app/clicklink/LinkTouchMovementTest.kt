package app.clicklink

import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garberex.appcompat.statement.COUILinkMovementMethod
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Links in a text: a lift past the end of the line is no tap on the link that ends it. */
@RunWith(RobolectricTestRunner::class)
class LinkTouchMovementTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun clicksOf(method: LinkMovementMethod, x: (TextView) -> Float): Int {
        var clicks = 0
        val text = SpannableString("see terms").apply {
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) { clicks++ }
            }, 4, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val view = TextView(RuntimeEnvironment.getApplication()).apply {
            layoutParams = ViewGroup.LayoutParams(1000, 200)
            setText(text, TextView.BufferType.SPANNABLE)
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1000, 200)
        val time = SystemClock.uptimeMillis()
        val touchX = x(view)
        val touchY = view.totalPaddingTop + 1f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, touchX, touchY, 0)
            method.onTouchEvent(view, view.text as Spannable, event)
            event.recycle()
        }
        return clicks
    }

    @Test
    fun liftInTheBlankRightOfALinkThatEndsTheLineDoesNotClickIt() {
        for (method in listOf(LinkTouchMovement, COUILinkMovementMethod)) {
            // On the link's last letter: a click.
            assertEquals(1, clicksOf(method) { it.totalPaddingLeft + it.layout.getLineRight(0) - 1f })
            // Well right of the line's end, in blank space: none.
            assertEquals(0, clicksOf(method) { it.totalPaddingLeft + it.layout.getLineRight(0) + 200f })
        }
    }
}
