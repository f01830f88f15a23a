/*
 * Turns the unit's result text into a list of FileLabelResult. It first removes escaping and
 * unwraps quoted JSON objects and arrays, then reads the "processedResult" array. Any failure
 * along the way yields null instead of an exception.
 */
package ai.text

import app.label2.FileLabelResult
import ai.unit.DocumentDownloadDispatcher
import ai.unit.DragStateDefaults
import org.json.JSONException
import org.json.JSONObject

class ProcessedResultParser(aiContext: DocumentDownloadDispatcher) : DragStateDefaults(aiContext) {
    /**
     * Each key is removed or replaced everywhere in the text. For example, "{\"a\":1}" loses its
     * backslashes to become "{"a":1}", and the quote-brace pairs then reduce it to {"a":1}.
     */
    private val replacements = HashMap<String, String>().also {
        it["\\"] = ""
        it["\\n"] = ""
        it["\"{"] = "{"
        it["}\""] = "}"
        it["\"["] = "["
        it["]\""] = "]"
    }

    companion object

    fun parseResults(): ArrayList<FileLabelResult>? {
        var jsonSourceText = getResultText()?.let {
            var text = it
            // 遍历替换字典中的每对键值对
            for ((key, value) in replacements) {
                text = text.replace(key, value, ignoreCase = false)
            }
            text
        }

        // No result text means nothing to parse.
        if (jsonSourceText == null) {
            return null
        }
        var jsonObject: JSONObject? = null
        // Malformed JSON is swallowed here and turned into a null result just below.
        try {
            jsonObject = JSONObject(jsonSourceText)
        } catch (e: JSONException) {

        }
        if (jsonObject == null) {
            return null
        }
        // Null if the key is absent or its value is not an array.
        val jsonItems = jsonObject.optJSONArray("processedResult")
        if (jsonItems == null) {
            return null
        }
        // 构建结果列表
        try {
            val resultList = ArrayList<FileLabelResult>()
            val length = jsonItems.length()
            if (length > 0) {
                for (i in 0 until length) {
                    // Entries that fromJson maps to null are skipped, so the list can be shorter
                    // than the array.
                    val jsonItem = jsonItems.optJSONObject(i)
                    val bean = FileLabelResult.fromJson(jsonItem)
                    if (bean != null) {
                        resultList.add(bean)
                    }
                }
            }
            // An empty array gives an empty list, not null.
            return resultList
        }catch (e: Exception) {
            // Any exception while building the list discards the entries already collected.
            return null
        }
    }
}
