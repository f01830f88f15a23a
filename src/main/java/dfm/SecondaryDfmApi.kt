package dfm

import android.content.Context

/**
 * The single-file picker as the storage pages reach it: whether a page is the picker, and going
 * back or into a folder inside it.
 */
interface SecondaryDfmApi {
    fun isSinglePickerActivity(context: Context?): Boolean

    fun goBack(context: Context?)

    fun openPath(context: Context?, path: String)
}
