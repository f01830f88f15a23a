/*
 * Wraps a parsed JSONObject so that reads of absent or null keys return null or 0 instead of
 * throwing. Only parse can throw.
 */
package json

import org.json.JSONException
import org.json.JSONObject

class SafeJsonObject(private val jsonObject: JSONObject) {
    fun getString(name: String): String? {
        if (isMissing(name)) {
            return null
        }
        return jsonObject.optString(name)
    }

    fun getInt(name: String): Int {
        try {
            return if (isMissing(name)) {
                0
            } else {
                // If the value cannot be read as an int, getInt throws JSONException, so the
                // caller gets 0, the same as for a missing key.
                jsonObject.getInt(name)
            }
        } catch (ignore: JSONException) {
            return 0
        }
    }

    fun isMissing(name: String): Boolean {
        return jsonObject.isNull(name) || jsonObject.opt(name) == null
    }

    override fun toString(): String {
        return jsonObject.toString()
    }

    companion object {
        @Throws(JSONException::class)
        fun parse(jsonString: String): SafeJsonObject {
            return SafeJsonObject(JSONObject(jsonString))
        }
    }
}
