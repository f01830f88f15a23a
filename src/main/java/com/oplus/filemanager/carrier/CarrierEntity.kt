/*
 * Holds one row of carrier configuration that setValue fills column by column. It maps each
 * zero-based column index to a field and converts list and boolean columns through toStringList
 * and toBooleanValue. tam, warZone and deliver are JVM-transient fields, so serializers that skip
 * transient fields leave them out, and setValue never sets line.
 */
package com.oplus.filemanager.carrier

import androidx.annotation.Keep
import kotlin.jvm.Transient
import util.toBooleanValue
import util.toStringList

@Keep
data class CarrierEntity(

    var line: Int = 0,

    @Transient
    var tam: String? = null,

    @Transient
    var warZone: String? = null,

    var region: String? = null,

    var regionCode: List<String> = emptyList(),

    var carrier: List<String> = emptyList(),

    var channelName: List<String> = emptyList(),

    @Transient
    var deliver: String? = null,

    var pipelineKey: List<String> = emptyList(),

    var isSupport: Boolean = false

){

    // Assigns the parsed value to the field belonging to the given column index
    fun setValue(index: Int, value: String){
        // Indexes without a matching constant hit no branch and are ignored, and a repeated index
        // overwrites the value set before it.
        when (index) {
            TAM_INDEX -> tam = value
            WAR_ZONE_INDEX -> warZone = value
            REGION_INDEX -> region = value
            REGION_CODE_INDEX -> regionCode = value.toStringList()
            CARRIER_INDEX -> carrier = value.toStringList()
            CHANNEL_NAME_INDEX -> channelName = value.toStringList()
            DELIVER_INDEX -> deliver = value
            PIPELINE_KEY_INDEX -> pipelineKey = value.toStringList()
            IS_SUPPORT_INDEX -> isSupport = value.toBooleanValue()
        }
    }

    companion object {
        /**
         * Index 0 is the first column, so reordering these constants changes which column fills
         * which field.
         */
        private const val TAM_INDEX = 0
        private const val WAR_ZONE_INDEX = 1
        private const val REGION_INDEX = 2
        private const val REGION_CODE_INDEX = 3
        private const val CARRIER_INDEX = 4
        private const val CHANNEL_NAME_INDEX = 5
        private const val DELIVER_INDEX = 6
        private const val PIPELINE_KEY_INDEX = 7
        private const val IS_SUPPORT_INDEX = 8
    }

}
