// Stand-in for the widget library's seek bar: an AppCompat SeekBar whose change listener is the
// library's own interface.
package com.garberex.appcompat.seekbar

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

open class COUISeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    /** Told as the user drags the bar. */
    interface OnSeekBarChangeListener {
        fun onProgressChanged(seekBar: COUISeekBar?, progress: Int, fromUser: Boolean)
        fun onStartTrackingTouch(seekBar: COUISeekBar?)
        fun onStopTrackingTouch(seekBar: COUISeekBar?)
    }

    /** The listener under its shortened names: a stop, b progress, c start. */
    interface l_2 {
        fun a(seekBar: COUISeekBar?)
        fun b(seekBar: COUISeekBar?, progress: Int, fromUser: Boolean)
        fun c(seekBar: COUISeekBar?)
    }

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        super.setOnSeekBarChangeListener(listener?.let {
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) =
                    it.onProgressChanged(this@COUISeekBar, progress, fromUser)

                override fun onStartTrackingTouch(seekBar: SeekBar?) = it.onStartTrackingTouch(this@COUISeekBar)
                override fun onStopTrackingTouch(seekBar: SeekBar?) = it.onStopTrackingTouch(this@COUISeekBar)
            }
        })
    }

    fun setOnSeekBarChangeListener(listener: l_2?) {
        setOnSeekBarChangeListener(listener?.let {
            object : OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: COUISeekBar?, progress: Int, fromUser: Boolean) =
                    it.b(seekBar, progress, fromUser)

                override fun onStartTrackingTouch(seekBar: COUISeekBar?) = it.c(seekBar)
                override fun onStopTrackingTouch(seekBar: COUISeekBar?) = it.a(seekBar)
            }
        })
    }
}
