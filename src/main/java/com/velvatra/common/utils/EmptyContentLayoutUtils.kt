/*
 * Sizes the empty-content image and decides whether to show it, based on the space it gets. Pixel
 * widths and heights are converted to dp and compared with fixed dp thresholds, and the resulting
 * scale factor is applied to the base image dimensions.
 */
package com.velvatra.common.utils

import android.content.Context
import android.view.View
import app.animation.DisplayUtils
import com.velvatra.common.DimenResources

object EmptyContentLayoutUtils {
    private const val EMPTY_MIN_WIDTH = 200
    private const val EMPTY_SMALL_WIDTH_DP = 320
    private const val EMPTY_LARGE_WIDTH_DP = 500
    private const val EMPTY_SMALL_SCREEN_WIDTH_DP = 360
    private const val EMPTY_SMALL_HEIGHT_DP = 420

    fun scaleEmptyImageByWidth(imageView: View?, scale: Int, availableWidth: Int) {
        val view = imageView ?: return
        // The scale grows linearly from 0.5 to 1 between 320 and 500 dp: at 410 dp it is
        // (410-320)/180*0.5+0.5 = 0.75, at 320 dp or less it is 0.5, and at 500 dp or more it is
        // 1.
        val scaleFactor = when (val widthDp = DisplayUtils.pxToDp(view.context, availableWidth)) {
            in (EMPTY_SMALL_WIDTH_DP + 1) until EMPTY_LARGE_WIDTH_DP -> (widthDp - EMPTY_SMALL_WIDTH_DP).toFloat() / (EMPTY_LARGE_WIDTH_DP - EMPTY_SMALL_WIDTH_DP).toFloat() * 0.5f + 0.5f
            in Int.MIN_VALUE..EMPTY_SMALL_WIDTH_DP -> 0.5f
            else -> 1f
        }
        // The view must already have layout params; they are changed and then set back so the new
        // size is applied.
        val layoutParams = view.layoutParams
        layoutParams.width = (view.resources.getDimensionPixelSize(DimenResources.empty_content_img_width) * scaleFactor).toInt()
        layoutParams.height = (view.resources.getDimensionPixelSize(DimenResources.empty_content_img_height) * scaleFactor).toInt()
        view.layoutParams = layoutParams
    }

    fun visibilityForWidth(context: Context, availableWidth: Int, textMarginHorizontal: Int = 0): Int {
        return if (textMarginHorizontal >= availableWidth || DisplayUtils.pxToDp(context, availableWidth) <= EMPTY_MIN_WIDTH) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    fun scaleEmptyImageByScreen(imageView: View?, screenWidthPx: Int, screenHeightPx: Int) {
        val view = imageView ?: return
        // Either dimension being small is enough for the 0.6 factor; for example, 340 dp wide by
        // 800 dp tall still gives 0.6.
        val scaleFactor = if (DisplayUtils.pxToDp(view.context, screenWidthPx) < EMPTY_SMALL_SCREEN_WIDTH_DP || DisplayUtils.pxToDp(view.context, screenHeightPx) < EMPTY_SMALL_HEIGHT_DP) 0.6f else 1.0f
        val layoutParams = view.layoutParams
        layoutParams.width = (view.resources.getDimensionPixelSize(DimenResources.empty_content_img_width) * scaleFactor).toInt()
        layoutParams.height = (view.resources.getDimensionPixelSize(DimenResources.empty_content_img_height) * scaleFactor).toInt()
        view.layoutParams = layoutParams
    }
}
