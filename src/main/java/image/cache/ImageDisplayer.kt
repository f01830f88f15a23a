package image.cache

import android.content.Context
import android.widget.ImageView
import app.base.BaseFileBean

// Interface for displaying images in ImageViews
//
// Recursive Calls: None
interface ImageDisplayer {

    /**
     * Callers may leave out the last three arguments: displayPlaceHolder defaults to false,
     * transformType and emptyType to 0.
     */
    fun display(
        context: Context?,
        fileBean: BaseFileBean?,
        radius: Int,
        extraSignature: Int,
        view: ImageView?,
        displayPlaceHolder: Boolean = false,
        transformType: Int = 0,
        emptyType: Int = 0,
    )

    fun displayResId(context: Context?, resId: Int?, radius: Int, view: ImageView?)
}
