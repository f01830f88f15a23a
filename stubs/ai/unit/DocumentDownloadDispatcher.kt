/*
 * Stand-in for the AI unit SDK's detector context (the code names it ai.unit.DocumentDownloadDispatcher):
 * it holds the unit's name, the input text an input slot sets and the result text the AI service
 * answers. The AI service is another program that this machine does not have, so no result ever
 * arrives: a submitted frame records kErrorServiceUnavailable and resultText stays null.
 */
package ai.unit

import android.content.Context
import com.oplus.aiunit.core.protocol.common.ErrorCode

open class DocumentDownloadDispatcher(val context: Context, val unitName: String) {
    var inputText: String? = null
        internal set
    var resultText: String? = null
        internal set
    var lastError: ErrorCode? = null
        internal set
}
