/*
 * Shows the label tip once, the first time this runs with at least one label.
 */
package com.oplus.filemanager.filelabel.ui

import com.velvatra.common.utils.PreferencesUtils

internal fun MainFileLabelFragment.showLabelTip(labelsCount: Int) {
    if (labelsCount > 0) {
        val hasEnter = PreferencesUtils.getBoolean(
            key = "keyShowLabelTipWhenFirstEnterLabel"
        )
        // The flag is set right after the tip shows, so later calls skip it; with zero labels the
        // flag is never read or set.
        if (!hasEnter) {
            this.showEnterTipStatic()
            PreferencesUtils.put(key = "keyShowLabelTipWhenFirstEnterLabel", value = true)
        }
    }
}
