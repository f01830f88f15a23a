/*
 * One script step read by Gson: the JSON keys actions, condition, step_id and isback_stop fill its
 * fields.
 */
package accessibility.selector

import com.google.gson.annotations.SerializedName

data class Step(
    @SerializedName("actions")
    val actions: List<UiAction>? = arrayListOf(),
    @SerializedName("condition")
    val condition: String? = null,
    @SerializedName("step_id")
    val stepId: Int = -0,
    @SerializedName("isback_stop")
    val isBackStop: String? = null
)
