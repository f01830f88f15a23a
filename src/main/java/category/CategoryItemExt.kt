/*
 * Looks up the first category item, in list order, whose type matches the given type, and returns
 * null when none does.
 */
package category

import com.velvatra.common.utils.FileLogger
import filemanager.category.CategoryItem

internal fun obtainCategoryItem(
    categoryItems: List<CategoryItem>,
    type: Int,
    categoryName: String
): CategoryItem? {
    FileLogger.debugWithTag(
        "CategoryItemExt", "obtainCategoryItem -> = $type ; categoryName = $categoryName ; "
    )
    for (categoryInfo in categoryItems) {
        // Type 512 is matched by package name or name instead of by type
        if (type == 512) {
            FileLogger.debugWithTag(
                "CategoryItemExt", "obtainCategoryItem -> categoryInfo = $categoryInfo"
            )
            // An empty name can never match, so type 512 with an empty name always returns null.
            if (categoryName.isEmpty()) {
                continue
            }
            // A dotted name such as "a.b" must equal the package name exactly. Any other name is
            // compared to the item name, ignoring case.
            if (categoryName.contains(".")) {
                if (categoryInfo.packageName != categoryName) {
                    continue
                }
            } else {
                if (!categoryName.equals(categoryInfo.name, ignoreCase = true)) {
                    continue
                }
            }
            return categoryInfo
        } else if (type == categoryInfo.type) {
            return categoryInfo
        }
    }
    return null
}
