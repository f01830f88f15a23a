package accessibility.selector

import com.google.gson.annotations.SerializedName

/**
 * One job a script can do in an app (for example "open_file"), as the steps that do it.
 */
data class Skill(
    @SerializedName("skill_name")
    val skillName: String? = null,
    @SerializedName("steps")
    val steps: List<Step>? = arrayListOf()
)
