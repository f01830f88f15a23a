package com.heytap.nearx.http.detector.config

/* Stand-in for the vendor network-detector SDK's sampling settings (how many records, how often, one in how many calls). */
class DetectorEntity {
    var maxRecordsNum = 0
    var updatePeriod = 0L
    var sampleRatio = 0

    fun copy(maxRecordsNum: Int, updatePeriod: Long, sampleRatio: Int) {
        this.maxRecordsNum = maxRecordsNum
        this.updatePeriod = updatePeriod
        this.sampleRatio = sampleRatio
    }
}
