/*
 * Stand-in for the AI unit SDK's output slot (the code names it ai.unit.DragStateDefaults): reads
 * the result text of its detector context, null while the AI service has not answered (always, on
 * this machine; see DocumentDownloadDispatcher).
 */
package ai.unit

open class DragStateDefaults(protected val aiContext: DocumentDownloadDispatcher) {
    fun getResultText(): String? = aiContext.resultText
}
