/*
 * Parses a JSON object with a filepath string and a labels array into a FileLabelResult holding
 * the LabelItem entries that parse.
 */
package app.label2

import org.json.JSONException
import org.json.JSONObject

class FileLabelResult(
    val filePath: String,
    val labels: ArrayList<LabelItem>
) {
    companion object Parser2 {
        /**
         * Returns null for null input, for a missing labels array or filepath, or when a labels
         * element is not an object. An element that is an object but fails LabelItem.fromJson is
         * skipped, so labels [{label:a, score:1}, {label:b}] yields one item.
         */
        fun fromJson(json: JSONObject?): FileLabelResult? {
            if (json == null) {
                return null
            }
            try {
                var labels = ArrayList<LabelItem>()
                var arrayLabel = json.getJSONArray("labels")
                var labelCount = arrayLabel.length()
                if (labelCount > 0) {
                    for (i: Int in 0 until labelCount) {
                        val labelJsonObj = arrayLabel.getJSONObject(i);
                        val item = LabelItem.fromJson(labelJsonObj);
                        if (item != null) {
                            labels.add(item);
                        }
                    }
                }
                return FileLabelResult(
                    json.getString("filepath"),
                    labels
                )
            } catch (ex: JSONException) {
                return null;
            }
        }
    }

    override fun toString(): String {
        return "FileLabelResult(filePath: $filePath, labels: $labels)"
    }
}
