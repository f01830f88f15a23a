package app.support2

import org.json.JSONObject

object JsonFormatter {
    @JvmStatic
    fun format(json: JSONObject): String = json.toString(2)
}
