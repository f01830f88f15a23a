/*
 * Holds the immutable result that a scanner's scanData produces and the listener receives once the
 * scan finishes.
 */
package com.oplus.dropdrag.dragdrop

import android.content.ClipData
import android.graphics.drawable.Drawable
import androidx.annotation.Keep

@Keep
data class DragScanResult(
    val statusCode: Int,
    val clipData: ClipData?,
    val coverIcon: Drawable?,
    val folderName: String?,
    val itemCount: Int?,
    val details: String?
)
