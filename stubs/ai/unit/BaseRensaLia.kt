/*
 * Stand-in for the AI unit SDK's input slot (the code names it ai.unit.BaseRensaLia): sets the
 * request text, resets the frames and submits a frame to the AI service, which this machine does
 * not have (see DocumentDownloadDispatcher).
 */
package ai.unit

import com.oplus.aiunit.core.protocol.common.ErrorCode

open class BaseRensaLia(protected val aiContext: DocumentDownloadDispatcher) {
    val frameUnitManager = FrameUnitManager()

    fun setInput(text: String) {
        aiContext.inputText = text
    }

    fun reset() {
        frameUnitManager.reset()
        aiContext.resultText = null
        aiContext.lastError = null
    }

    fun reportError(errorCode: ErrorCode) {
        aiContext.lastError = errorCode
    }

    fun submitUnit(frameUnit: FrameUnit) {
        reportError(ErrorCode.kErrorServiceUnavailable)
    }
}

/** The frames of one request, by index. */
class FrameUnitManager {
    private val units = HashMap<Int, FrameUnit>()

    fun getFrameUnit(index: Int): FrameUnit? = units.getOrPut(index) { FrameUnit(index) }

    fun reset() = units.clear()
}

/** One frame of a request: its parameters under the SDK's minified setter names. */
class FrameUnit(val index: Int) {
    val params = HashMap<String, Int>()

    fun r(value: Int) { params["r"] = value }

    fun s(value: Int) { params["s"] = value }

    fun t(value: Int) { params["t"] = value }

    fun u(value: Int) { params["u"] = value }

    fun v(value: Int) { params["v"] = value }
}
