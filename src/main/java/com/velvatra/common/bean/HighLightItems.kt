/*
 * Holds optional highlight data for the name and source name fields, parsed from a single JSON
 * object.
 */
package com.velvatra.common.bean

import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

data class HighLightItems(
    @SerializedName("name")
    var nameHighLight: HighLightItem?,
    @SerializedName("source_name")
    var sourceNameHight: HighLightItem?
) {
    companion object {
        const val TAG = "HighLightItems"

        fun parseFromJsonString(json: String): HighLightItems {
            Log.i(TAG, "parseFromJsonString input $json")
            // Pretty printing and serializeNulls affect only output, so parsing behaves as it
            // would with a default Gson, and missing keys leave the fields null.
            val build = GsonBuilder()
                .setPrettyPrinting()
                .serializeNulls().create()
            val fromJson =
                build.fromJson(json, HighLightItems::class.java)
            Log.i(TAG, "parseFromJsonString output $fromJson")
            return fromJson
        }
    }
}
