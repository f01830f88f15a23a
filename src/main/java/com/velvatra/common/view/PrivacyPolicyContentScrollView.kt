/*
 * Scroll view whose height is capped by the max_height attribute, read once in init. onMeasure
 * rewrites the height spec before the normal scroll view measurement.
 */
package com.velvatra.common.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.ScrollView
import com.oplus.filemanager.R.styleable as CloudRequestUtil
import kotlin.math.min

class PrivacyPolicyContentScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    ScrollView(context, attrs, defStyleAttr) {
    /**
     * Stays 0 when the attribute is absent, and every measure then caps the height at 0.
     */
    private var maxHeight = 0

    init {
        val a: TypedArray = context.obtainStyledAttributes(attrs, CloudRequestUtil.PrivacyPolicyContentScrollView)
        maxHeight = a.getDimensionPixelOffset(CloudRequestUtil.PrivacyPolicyContentScrollView_max_height, 0)
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Caps the height at maxHeight and keeps the parent's mode, except UNSPECIFIED which becomes
        // AT_MOST maxHeight. Example: AT_MOST 800 with maxHeight 600 becomes AT_MOST 600.
        var heightSpec = if (mode == MeasureSpec.UNSPECIFIED) {
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        } else {
            // An EXACTLY spec of 800 with maxHeight 600 becomes EXACTLY 600.
            MeasureSpec.makeMeasureSpec(min(heightSize, maxHeight), mode)
        }
        super.onMeasure(
            widthMeasureSpec, heightSpec
        )
    }
}
