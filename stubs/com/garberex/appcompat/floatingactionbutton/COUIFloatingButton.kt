// Stand-in for the widget library's floating button: material's FloatingActionButton.
package com.garberex.appcompat.floatingactionbutton

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton

open class COUIFloatingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FloatingActionButton(context, attrs)
