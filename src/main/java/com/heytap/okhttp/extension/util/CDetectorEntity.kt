package com.heytap.okhttp.extension.util

import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/** One row of the "Detector" cloud config: the network detector's sampling settings. */
class CDetectorEntity {
    @FieldIndex(index = 1)
    @JvmField
    var maxRecordsNum = 0

    @FieldIndex(index = 2)
    @JvmField
    var updatePeriod = 0L

    @FieldIndex(index = 3)
    @JvmField
    var sampleRatio = 0
}
