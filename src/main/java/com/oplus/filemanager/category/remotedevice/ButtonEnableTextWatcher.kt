/*
 * Keeps a button enabled only while the watched text field holds some text, updating it on each
 * text change.
 */
package com.oplus.filemanager.category.remotedevice

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

class ButtonEnableTextWatcher(
    private val button: Button?,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Both null and empty text give false, so the button is disabled; a null button is
        // skipped.
        button?.isEnabled = s?.isNotEmpty() == true
    }

    override fun afterTextChanged(s: Editable?) {}
}
