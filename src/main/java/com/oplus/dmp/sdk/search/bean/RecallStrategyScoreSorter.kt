package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

/**
 * 召回策略打分排序
 */
@Keep
class RecallStrategyScoreSorter(defaultRecallStrategy: DefaultRecallStrategy, allRecallStrategy: List<RecallStrategy?>) :
    Sorter() {
    // 排序字段：默认召回策略在全部召回策略中的下标
    val field = allRecallStrategy.indexOf(defaultRecallStrategy).toString()
}
