/*
 * Submits a text string for processing. The text is wrapped in a FileBean and set as input, the
 * unit is reset, and frame unit 0 is configured and submitted. If that frame unit is missing, an
 * invalid-parameter error is reported and nothing is submitted.
 */
package ai.text

import app.label2.FileBean
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.core.protocol.common.ImageFormat
import ai.unit.BaseRensaLia
import ai.unit.DocumentDownloadDispatcher

class TextUnit(aiContext: DocumentDownloadDispatcher) : BaseRensaLia(aiContext) {

    companion object

    fun processText(aiText: String) {
        setInput(FileBean(aiText).build().toString())
        // reset runs after setInput, so the input just set is in place when reset is called.
        reset()

        // 帧索引
        val frameIndex = 0
        val frameUnit = frameUnitManager
            .getFrameUnit(frameIndex)
        // A missing frame unit stops the call after the error report, so submitUnit never runs.
        if (frameUnit == null) {
            // 错误上报
            val errorCode = ErrorCode.kErrorInvalidParam
            reportError(errorCode)
            return
        }
        frameUnit.s(1)
        frameUnit.v(1)
        frameUnit.t(1)
        frameUnit.r(1)
        // The format is set to IGNORED because the input is a text string rather than an image.
        frameUnit.u(
            ImageFormat.IGNORED.value()
        )

        submitUnit(frameUnit)
    }
}
