/*
 * Holds one recorded user operation on a service, mapped to Room columns, with the operation kind
 * stored as an integer from the companion constants.
 */
package com.oplus.questionnaire.data.entity

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

data class UserOperationEntity(
    //用户操作记录数据表
    @PrimaryKey(autoGenerate = true)
    var id: Int?,

    @ColumnInfo(name = "service_id")
    var serviceId: Int,

    @ColumnInfo(name = "content_type")
    var contentType: Int,

    @ColumnInfo(name = "opration_type")
    var operationType: Int,

    @ColumnInfo(name = "timestamp")
    var timestamp: Long,

    @ColumnInfo(name = "timestamp_readable")
    var timestampReadable: String
){
    /**
     * Values for operationType: 0 records that the content was ignored, 1 that the user acted on
     * it.
     */
    companion object{
        const val OPERATION_TYPE_IGNORE = 0
        const val OPERATION_TYPE_DO_ACTION = 1
    }
}
