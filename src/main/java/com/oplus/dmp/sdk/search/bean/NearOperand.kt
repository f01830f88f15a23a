package com.oplus.dmp.sdk.search.bean

/**
 * 功能描述:同近询操作符
 *
 * @param searchTerms 检索项列表
 * @param distance 相邻关系
 * @param keepOrder 顺序校验, 开放同近询操作符时, 不填即满足顺序关系[keepOrder]=true
 */
data class NearOperand @JvmOverloads internal constructor (
    val searchTerms: List<SearchTerm>,
    val distance: Int = searchTerms.size,
    val keepOrder: Boolean = true
) : Operand
