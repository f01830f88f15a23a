package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

/**
 * 召回策略
 */
@Keep
sealed class RecallStrategy(val priority: Int) {
    // 取其类名作为召回策略标识，与定义的子类一一对应
    val name = javaClass.simpleName
}
