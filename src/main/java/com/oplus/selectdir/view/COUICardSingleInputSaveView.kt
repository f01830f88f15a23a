/*
 * Provides a card-style single-line input that shows a delete button only while its text field
 * holds text. The G override runs the superclass step, then wires the button to clear the text and
 * attaches a watcher that, after each edit, refreshes the button and resets the hint. Clearing the
 * text fires that watcher, so the button hides itself. The text field's vertical padding depends
 * on the mEditViewPadding flag, read through the overridden padding getters;
 * setEditVerticalPadding changes the flag and reapplies the padding.
 */
package com.oplus.selectdir.view

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.garberex.appcompat.edittext.COUICardSingleInputView
import com.velvatra.common.FileManagerStringIds
import com.oplus.selectdir.LayoutIds
import com.oplus.selectdir.ViewIds

/**
 * Input card view with a delete button that clears the entered text
 */
class COUICardSingleInputSaveView : COUICardSingleInputView {

    @JvmField
    var mDeleteButton: ImageButton? = null

    //控制是否设置EditView的边距
    @JvmField
    var mEditViewPadding: Boolean

    /**
     * Padding starts enabled, so the padding getters return the superclass values until
     * setEditVerticalPadding(false) is called.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mEditViewPadding = true
    }

    override fun G(context: Context?, attrs: AttributeSet?) {
        super.G(context, attrs)
        mDeleteButton = findViewById(ViewIds.input_delete)
        if (mDeleteButton != null) {
            mDeleteButton!!.setOnClickListener { view: View ->  clearText(view) }
        }
        val editText: TextView? = editText
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                refreshDeleteButton()
                this@COUICardSingleInputSaveView.editText?.setHint(com.velvatra.common.FileManagerStringIds.enter_file_name)
            }

        })
    }

    private fun clearText(view: View) {
        val editText: TextView? = editText
        editText?.setText("")

    }

    fun refreshDeleteButton() {
        val editText = editText
        if (editText != null && mDeleteButton != null) {
            // Empty or null text hides the button with GONE, so it takes no layout space.
            mDeleteButton!!.visibility = if (TextUtils.isEmpty(editText.text)) View.GONE else View.VISIBLE
        }
    }

    override fun getLayoutResId(): Int {
        return LayoutIds.coui_single_input_card_view_save
    }

    /**
     * 重写父类 getEdittextPaddingTop / getEdittextPaddingBottom,
     * 未启用边距时返回 0
     */
    override fun getEdittextPaddingTop(): Int {
        return if (mEditViewPadding) super.getEdittextPaddingTop() else 0
    }

    override fun getEdittextPaddingBottom(): Int {
        return if (mEditViewPadding) super.getEdittextPaddingBottom() else 0
    }

    fun setEditVerticalPadding(needPadding: Boolean) {
        mEditViewPadding = needPadding
        val editText: View? = editText
        // Left and right padding are kept as they are; top and bottom come from the overridden
        // getters, so false gives 0 and true gives the superclass values.
        editText?.setPadding(editText.paddingLeft, edittextPaddingTop,
                editText.paddingRight, edittextPaddingBottom)
    }
}
