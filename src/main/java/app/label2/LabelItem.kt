/*
 * Holds one label string with its score and parses it from JSON in fromJson.
 */
package app.label2

import org.json.JSONException
import org.json.JSONObject

class LabelItem(
    var label: String,
    var score: Float
) {
    companion object Parser2 {
        /**
         * Null input, or a label or score that is missing or cannot be converted, gives null; the
         * score is read as a double and narrowed to Float.
         */
        fun fromJson(json: JSONObject?): LabelItem? {
            if (json == null) {
                return null
            }
            try {
                return LabelItem(
                    json.getString("label"),
                    json.getDouble("score").toFloat()
                )
            } catch (ex: JSONException) {
                return null;
            }
        }
    }

    override fun toString(): String {
        return "LabelItem(label: $label, score: $score)"
    }
}
