/*
 * Holds one user operation on a service's content, with a nullable id.
 */
package com.oplus.questionnaire.data.entity.useroperation

data class UserOperation(
    // 主键
    var id: Int?,
    // 服务id
    var serviceId: Int,
    // 内容类型
    var contentType: Int,
    // 操作类型，0忽略，1执行动作
    var operationType: Int,
    // 操作时间戳
    var timestamp: Long,
    // 格式化的时间
    var timestampReadable: String
) {
    /**
     * Named values for operationType; nothing in the class limits the field to them.
     */
    companion object{
        const val OPERATION_TYPE_IGNORE: Int = 0

        const val OPERATION_TYPE_DO_ACTION: Int = 1
    }
}
