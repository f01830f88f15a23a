/*
 * Handler bound to the creating thread's looper; it turns message 1000, posted by the long-press
 * logic, into detector.dispatchDragPress() and only logs any other code.
 */
package com.oplus.dropdrag

import android.os.Handler
import android.os.Message
import com.oplus.dropdrag.recycleview.DragSelectionDetector

class DragMessageHandler(val detector: DragSelectionDetector<*>):Handler() {

    override fun handleMessage(msg: Message) {
        SdkLogger2.logDebug("DragSelectionDetector", "handleMessage what : " + msg.what)
        super.handleMessage(msg)
        // 1000: drag message
        if (msg.what == 1000) {
            detector.dispatchDragPress()
        }
    }
}
