/*
 * Exposes the bottom margin of a set of weakly held views as one property, readable from the first
 * live view and written to every live view. @Keep protects the accessors from shrinking so
 * reflective lookups by the name propertyName returns can still reach them. Views whose params are
 * not MarginLayoutParams read as 0 and are skipped on write.
 */
package com.velvatra.common.controller.navigation

import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import java.lang.ref.WeakReference

class BottomMarginDecorator {

    /**
     * Stays null until the first addView; references whose views were collected stay in the list,
     * and both accessors skip them.
     */
    private var views: MutableList<WeakReference<View>>? = null

    fun addView(view: View): BottomMarginDecorator {
        if (views == null) {
            views = ArrayList()
        }
        views?.add(WeakReference(view))
        return this
    }

    private fun readBottomMargin(view: View): Int {
        val layoutParams = view.layoutParams
        return if (layoutParams != null && layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.bottomMargin
        } else {
            0
        }
    }

    private fun applyBottomMargin(view: View, bottom: Int) {
        val layoutParams = view.layoutParams
        if (layoutParams != null && layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.bottomMargin = bottom
            // Reassigning the params makes the view request a new layout, so the changed margin
            // gets drawn.
            view.layoutParams = layoutParams
        }
    }

    @get:Keep
    @set:Keep
    var bottomMargin: Int
        get() {
            if (views != null && !views.isNullOrEmpty()) {
                for (weakReference in views!!) {
                    if (weakReference.get() != null) {
                        return readBottomMargin(weakReference.get()!!)
                    }
                }
            }
            // Also 0 when no view was added or every referent is gone.
            return 0
        }
        set(value) {
            if (views != null && !views.isNullOrEmpty()) {
                for (weakReference in views!!) {
                    if (weakReference.get() != null) {
                        applyBottomMargin(weakReference.get()!!, value)
                    }
                }
            }
        }

    @get:Keep
    val propertyName: String
        get() = "bottomMargin"

    companion object
}
