package viewstyle

import android.widget.Button
import android.widget.TextView
import accessibility.classname.AccessibilityClassNameUtils

/** A text used as a button is announced as one by accessibility services. */
fun TextView?.styleAsButton() {
    this ?: return
    AccessibilityClassNameUtils.setAccessibilityClassName(this, Button::class.java.name)
}
