/*
 * Picks a label name that is not yet stored by adding a numeric suffix to a default name and
 * checking each candidate against the label database.
 */
package label

import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.provider.FileLabelDbHelper

internal class LabelNameGenerator {
    fun generateNewLabelName(defaultName: String): String {
        val stringBuilder = StringBuilder()
        // Tries "Name 1" to "Name 99" in order and returns the first with no stored label; for
        // example, if "Name 1" exists, "Name 2" is returned.
        for (suffix in 1..99) {
            // The one builder is cleared and refilled on each pass.
            val newLabelName = stringBuilder.clear().apply {
                append(defaultName)
                append(" $suffix")
            }.toString()
            if (FileLabelDbHelper.getLabelByName(newLabelName) == null) {
                FileLogger.infoWithTag(
                    LABEL_NAME_GENERATOR_TAG,
                    "fetch newLabelName:$newLabelName"
                )
                return newLabelName
            }
        }
        FileLogger.infoWithTag(
            LABEL_NAME_GENERATOR_TAG,
            "fetch defaultName:$defaultName"
        )
        // This is reached only when all 99 suffixed names are already taken.
        return defaultName
    }

    private companion object {
        private const val LABEL_NAME_GENERATOR_TAG = "LabelUtils"
    }
}
