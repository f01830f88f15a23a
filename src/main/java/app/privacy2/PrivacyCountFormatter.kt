/*
 * Turns a collected-item count into a localized plural string whose unit depends on the category's
 * group.
 */
package app.privacy2

import android.content.Context
import com.velvatra.common.StringResources

object PrivacyCountFormatter {
    /** 隐私收集项目数 */
    @JvmStatic
    fun formatCollectCount(context: Context, category: String, count: Int): String {
        // Groups are tested as file, then contact, then image, which matters only for keys in more
        // than one group. Every other key, device-info keys included, uses the "times" plural.
        // count serves as both the plural selector and the format argument.
        return when {
            PrivacyCategory.isFileCategory(category) -> context.resources.getQuantityString(
                StringResources.collect_count_piece,
                count,
                count
            )

            PrivacyCategory.isContactCategory(category) -> context.resources.getQuantityString(
                StringResources.collect_count_item,
                count,
                count
            )

            PrivacyCategory.isImageCategory(category) -> context.resources.getQuantityString(
                StringResources.collect_count_leaf,
                count,
                count
            )

            else -> context.resources.getQuantityString(
                StringResources.collect_count_times,
                count,
                count
            )
        }
    }
}
