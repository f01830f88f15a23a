package com.oplus.filemanager.compat

/**
 * 机器等级
 */
enum class MachineLevel(var value: String){
    //高端机
    HIGH("G"),
    //中端机
    MIDDLE("D"),
    //低端机
    LOW("C"),
}
