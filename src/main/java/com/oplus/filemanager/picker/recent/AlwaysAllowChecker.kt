/*
 * A TouchChecker that accepts every gesture, whatever its start or current coordinates.
 */
package com.oplus.filemanager.picker.recent

import scroll.TouchChecker

class AlwaysAllowChecker : TouchChecker {
    override fun canHandle(startX: Float, startY: Float, currentX: Float, currentY: Float): Boolean {
        return true
    }
}
