package app.label2

import org.json.JSONObject

/** The AI labelling request for a text: built as the JSON object the AI unit reads. */
class FileBean(private val text: String) {
    fun build(): JSONObject = JSONObject().put("text", text)
}
