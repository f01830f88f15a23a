package category

import android.content.Context

/** The file count and size of a category of the main screen, as the category cards read them. */
interface ICategoryDataApi {
    /** [0] the category's file count, [1] its total size in bytes; null when they cannot be read. */
    fun getCategoryCountAndSize(categoryType: Int, context: Context): LongArray?
}
